/*
 * Builds the nine-key pinyin keyboard in Jetpack Compose. T9KeyboardLayout sets up key spacing and
 * hands off to T9KeyboardSwipeOverlay, which owns the swipe bubble, the glide-typing key map, the
 * gap light and the ShiftSlideTargets, provides them through composition locals, and then draws
 * T9KeyboardContent. The content lays out three parts: a left rail of syllables or side symbols, a
 * central grid of digit keys, and a right column of delete, reset, zero and enter keys. Each key's
 * swipes are resolved by a local swipesFor helper from the gesture config and the letter-swipe
 * bindings. Key actions leave through KeyboardCallbacks and onKeyAction, while swipe states travel
 * back up through processSwipeState to the bubble.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.glide.GlideLexicon
import com.melrorio.xime.gloss.CandidateGlossary
import com.melrorio.xime.keyboard.CtrlShortcuts
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.settings.DisplayMode
import com.melrorio.xime.settings.DoublePinyinSchemes
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputScheme
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.LetterSwipeBindings
import com.melrorio.xime.settings.swipeHandlerFor
import com.melrorio.xime.ui.theme.KeyShapes
import com.melrorio.xime.ui.theme.KeyboardThemes
import com.melrorio.xime.util.SubcharHelper
import com.melrorio.xime.viewmodel.KeyboardUiState
import java.util.Locale
import kotlin.math.min

/** 按可用宽度缩小字号的单行文字 */
@Composable
fun FittedRailText(
    text: String,
    color: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight?,
    underline: Boolean,
    maxWidth: Dp?,
    modifier: Modifier = Modifier,
    measureTexts: List<String>,
) {
    val style = TextStyle(fontSize = fontSize, fontWeight = fontWeight, fontFamily = AppFonts.candidateFontFamily)
    val fittedFontSize = if (maxWidth == null) {
        fontSize
    } else {
        val measurer = rememberTextMeasurer()
        // Measuring with one fixed weight makes the shrink ratio independent of the bold flag, so
        // a bold or highlighted item gets the same size as its plain neighbours.
        val measureStyle = style.copy(fontWeight = FontWeight.Medium)
        // 以最宽的一项为准，保证同列文字字号一致
        val widest = remember(text, measureTexts, measureStyle) {
            // An empty measureTexts list falls back to measuring this item alone, so maxOf always
            // has at least one element to work on.
            measureTexts.ifEmpty { listOf(text) }.maxOf { measurer.measure(it, measureStyle).size.width }
        }
        val density = LocalDensity.current
        val availablePx = with(density) { maxWidth.toPx() }
        // The ratio is available width over widest width, capped at 1 so text only ever shrinks.
        // For example, 100px available and a widest item of 150px give 0.667, turning 16sp into
        // about 10.7sp; a widest item of 80px gives 1 and keeps 16sp. Both operands are floored at
        // 1 so a zero width cannot divide by zero.
        val ratio = min(1f, availablePx.coerceAtLeast(1f) / widest.coerceAtLeast(1))
        fontSize * ratio
    }
    // Line height follows the fitted size at 1.2x. softWrap false with maxLines 1 keeps the label
    // on one line, so anything still too wide is cut off instead of wrapping.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fittedFontSize,
        fontWeight = fontWeight,
        fontFamily = AppFonts.candidateFontFamily,
        textDecoration = if (underline) TextDecoration.Underline else null,
        textAlign = TextAlign.Center,
        lineHeight = fittedFontSize * 1.2f,
        softWrap = false,
        maxLines = 1,
    )
}

/** 九宫格上的普通按键（数字 1、0 键等） */
@Composable
fun NineKeyButton(
    digit: String,
    label: String,
    onClick: () -> Unit,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier,
    onPress: () -> Unit,
    onSwipeStateChange: (SwipeState, Rect) -> Unit,
    keyShadow: Boolean,
    shadowElevation: Dp,
    cornerRadius: Dp,
    fontSize: TextUnit = TextUnit.Unspecified,
    swipes: T9KeySwipes = T9KeySwipes(),
    painter: Painter? = null,
    iconSize: Dp = KeyboardKeyMetrics.LongPressMenuMargin,
    onPrevious: (() -> Unit)? = null,
    onNext: (() -> Unit)? = null,
    flickLetters: Boolean = false,
    ctrlLetter: Char? = null,
) {
    // Letter flicks need the caller to opt in and the digit to be non-empty, and then they follow
    // the user preference. Only the "1" key opts in here; the zero key passes an empty digit and
    // the default false.
    val flickEnabled = if (flickLetters && digit.isNotEmpty()) {
        LocalKeyboardInputPreferences.current.t9FlickLetters
    } else {
        false
    }
    // 开启字母滑动输入时，上滑改由长按菜单中的数字项触发
    val flickSwipeUp = if (flickEnabled) swipes.onSwipeUp else null
    val longPressItems = if (flickSwipeUp != null) listOf(digit) else null
    val onLongPressSelect = flickSwipeUp?.let { swipeUp -> { _: Any? -> swipeUp() } }
    val longPressDelayMillis = if (flickSwipeUp != null) 300L else null
    // Left and right swipe labels appear only when navigation handlers are given. Arrow painters
    // are created only when the key itself shows an icon (painter non-null), so text-faced keys
    // get text hints without icons.
    val previousText = if (onPrevious != null) "\u4e0a\u4e00\u9879" else null
    val previousPainter = if (onPrevious != null && painter != null) {
        rememberVectorPainter(Icons.AutoMirrored.Filled.KeyboardArrowLeft)
    } else {
        null
    }
    val nextText = if (onNext != null) "\u4e0b\u4e00\u9879" else null
    val nextPainter = if (onNext != null && painter != null) {
        rememberVectorPainter(Icons.AutoMirrored.Filled.KeyboardArrowRight)
    } else {
        null
    }
    // The button expects one-argument swipe callbacks, so the no-argument handlers are wrapped in
    // lambdas that ignore the argument. A null handler stays null, which turns that swipe off.
    val onSwipeUp = swipes.onSwipeUp?.let { swipeUp -> { _: Any? -> swipeUp() } }
    val onSwipeDown = swipes.onSwipeDown?.let { swipeDown -> { _: Any? -> swipeDown() } }

    // Previous and next handlers are mapped to left and right swipes. keyId carries the digit so
    // the button can identify which key produced a swipe or long-press.
    SwipeableKeyButton(
        text = label,
        onClick = onClick,
        backgroundColor = backgroundColor,
        textColor = textColor,
        modifier = modifier,
        painter = painter,
        iconSize = iconSize,
        swipeUpText = swipes.swipeUpText,
        swipeDownText = swipes.swipeDownText,
        swipeDownKeyLabel = swipes.swipeDownKeyLabel,
        swipeUpKeyLabel = swipes.swipeUpKeyLabel,
        symbolInputText = swipes.symbolInputText,
        symbolInputDownText = swipes.symbolInputDownText,
        onSwipeUp = onSwipeUp,
        onSwipeDown = onSwipeDown,
        onSwipeLeft = onPrevious,
        swipeLeftText = previousText,
        swipeLeftPainter = previousPainter,
        onSwipeRight = onNext,
        swipeRightText = nextText,
        swipeRightPainter = nextPainter,
        onSwipeStateChange = onSwipeStateChange,
        onPress = onPress,
        onLongPressSelect = onLongPressSelect,
        longPressItems = longPressItems,
        longPressDelayMillis = longPressDelayMillis,
        keyId = digit,
        fontSize = fontSize,
        keyShadow = keyShadow,
        shadowElevation = shadowElevation,
        cornerRadius = cornerRadius,
        ctrlLetter = ctrlLetter,
    )
}

/** 重输键 */
@Composable
fun ResetKey(
    onReset: () -> Unit,
    onPress: (() -> Unit)?,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier,
    keyShadow: Boolean,
    shadowElevation: Dp,
    cornerRadius: Dp,
    compact: Boolean,
) {
    // pressed is local UI state that only dims the background while the finger is down.
    var pressed by remember { mutableStateOf(false) }
    // pointerInput(Unit) starts its gesture coroutine once and never restarts it. Reading the
    // handlers through rememberUpdatedState lets that coroutine always call the latest lambdas
    // passed by the parent.
    val currentOnReset by rememberUpdatedState(onReset)
    val currentOnPress by rememberUpdatedState(onPress)
    // The release callback comes from keyReleaseOrShared, given whether a press handler exists. It
    // runs after every release or cancel.
    val currentOnRelease by rememberUpdatedState(keyReleaseOrShared(null, onPress != null))
    val density = LocalDensity.current
    val shape = RoundedCornerShape(KeyShapes.current.radius(cornerRadius))
    val frostedGlass = LocalKeyboardInputPreferences.current.frostedGlass
    val keyShape = KeyShapes.current
    // The shadow modifier is cached on every input that changes its look. keyShape.ordinal is
    // included because the radius is read from KeyShapes.current inside the block.
    val shadowModifier = remember(
        keyShadow,
        shadowElevation,
        cornerRadius,
        keyShape.ordinal,
        density,
        backgroundColor,
        frostedGlass.enabled,
    ) {
        var shadow: Modifier = Modifier
        // 毛玻璃模式下不画实体阴影
        if (keyShadow && !frostedGlass.enabled) {
            val shadowPx = with(density) { shadowElevation.toPx() }
            val radiusPx = with(density) { KeyShapes.current.radius(cornerRadius).toPx() }
            val shadowColor = crispShadowColor(backgroundColor)
            shadow = shadow.drawBehind {
                drawRoundRect(
                    color = shadowColor,
                    topLeft = Offset(0f, shadowPx),
                    size = size,
                    cornerRadius = CornerRadius(radiusPx),
                )
            }
        }
        shadow
    }
    // pointerInput is applied before padding, so the whole cell, including the visual gap,
    // responds to touch while the drawn key is inset.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // The sequence is: mark pressed, fire the press callback, then wait. pressed is
                // cleared and the release callback fires whether the finger lifts or the gesture
                // is cancelled, but reset runs only when tryAwaitRelease returns true, meaning a
                // real lift inside the key.
                detectTapGestures(
                    onPress = {
                        pressed = true
                        currentOnPress?.invoke()
                        val released = tryAwaitRelease()
                        pressed = false
                        currentOnRelease?.invoke()
                        if (released) currentOnReset()
                    },
                )
            }
            .padding(scaledKeyVisualPadding())
            .keyGlow(
                shadowModifier
                    .clip(shape)
                    .background(
                        frostedKeyColor(
                            backgroundColor,
                            textColor,
                            frostedGlass,
                            if (pressed) backgroundColor.copy(alpha = 0.7f) else backgroundColor,
                            pressed,
                        ),
                    ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The label shrinks from 16sp to 13sp in compact mode, matching the font size used by the
        // rest of the pad.
        Text(
            text = "\u91cd\u8f93",
            color = textColor,
            fontSize = if (compact) 13.sp else 16.sp,
        )
    }
}

/** 左侧拼音栏中的一项 */
@Composable
fun T9CandidateItem(
    text: String,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    textColor: Color,
    pressedColor: Color,
    highlightColor: Color,
    modifier: Modifier,
    fontSize: TextUnit,
    highlighted: Boolean,
    fitToWidth: Boolean = false,
    bold: Boolean,
    underline: Boolean,
    measureTexts: List<String>,
) {
    // Handlers are read through rememberUpdatedState because the pointerInput(Unit) coroutine
    // outlives recompositions and would otherwise keep the lambdas from the first composition.
    var pressed by remember { mutableStateOf(false) }
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongClick by rememberUpdatedState(onLongClick)
    val currentOnRelease by rememberUpdatedState(keyReleaseOrShared(null, onLongClick != null))
    // Only a held item gets a background: the pressed colour at 70% alpha, run through
    // frostedKeyColor. Idle items are transparent, so the rail's own background shows through.
    val background = if (pressed) {
        frostedKeyColor(
            pressedColor,
            textColor,
            LocalKeyboardInputPreferences.current.frostedGlass,
            pressedColor.copy(alpha = 0.7f),
            true,
        )
    } else {
        Color.Transparent
    }
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .background(background)
            .pointerInput(Unit) {
                // onPress only drives the pressed visual. Tap and long-press each fire the release
                // callback before their action. Because an onLongPress lambda is always supplied,
                // a long hold never also counts as a tap, even when onLongClick is null and the
                // hold therefore does nothing.
                detectTapGestures(
                    onPress = {
                        pressed = true
                        tryAwaitRelease()
                        pressed = false
                    },
                    onLongPress = {
                        currentOnRelease?.invoke()
                        currentOnLongClick?.invoke()
                    },
                    onTap = {
                        currentOnRelease?.invoke()
                        currentOnClick()
                    },
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        // When fitToWidth is set, the constraint width from BoxWithConstraints becomes maxWidth,
        // and the whole column's texts serve as measureTexts, so every item shrinks to the same
        // size. Otherwise the given font size is used as is.
        FittedRailText(
            text = text,
            color = if (highlighted) highlightColor else textColor,
            fontSize = fontSize,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            underline = underline,
            maxWidth = if (fitToWidth) maxWidth else null,
            measureTexts = measureTexts,
        )
    }
}

/** 九宫格数字键（2-9），带字母长按菜单与字母滑动输入 */
@Composable
fun T9DigitKey(
    digit: String,
    letters: String,
    letterList: List<String>,
    onClick: () -> Unit,
    onLetterInput: ((String) -> Unit)?,
    onSwipeStateChange: (SwipeState, Rect) -> Unit,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier,
    onPress: () -> Unit,
    keyShadow: Boolean,
    shadowElevation: Dp,
    cornerRadius: Dp,
    fontSize: TextUnit,
    swipes: T9KeySwipes,
    uppercase: Boolean,
    onCommitText: (String) -> Unit,
) {
    val currentOnClick by rememberUpdatedState(onClick)
    // flickLabels are the letters cased for display. letterForLabel maps a shown label back to the
    // entry in letterList at the same index, and falls back to the label itself when it is not
    // found. For example, with uppercase off, [A, B, C] shows [a, b, c], and picking "b" sends
    // "B".
    val flickLabels = remember(uppercase, letterList) { t9LetterLabels(letterList, uppercase) }
    val letterForLabel = { label: String ->
        letterList.getOrElse(flickLabels.indexOf(label)) { label }
    }
    val currentOnLetterInput by rememberUpdatedState(onLetterInput)
    // The menu lists upper-case letters, then the digit, then lower-case letters; for "2" that is
    // A, B, C, 2, a, b, c. The result is cached on the letters and the digit only, so the
    // uppercase setting does not affect it.
    val menuLabels = remember(letterList, digit) {
        t9LetterLabels(letterList, true) + digit + t9LetterLabels(letterList, false)
    }
    val lowerLabels = remember(letterList) { t9LetterLabels(letterList, false) }
    val currentOnCommitText by rememberUpdatedState(onCommitText)
    // A pick is lower-cased and looked up in the lower-case labels, so "A" and "a" both resolve to
    // letterList[0] and go to letter input. The digit, any label that does not match, or a missing
    // letter handler sends the picked text as is through commitText.
    val onMenuPick = { picked: String ->
        val index = lowerLabels.indexOf(picked.lowercase(Locale.ROOT))
        val letterInput = currentOnLetterInput
        if (picked != digit && index >= 0 && letterInput != null) {
            letterInput(letterList[index])
        } else {
            currentOnCommitText(picked)
        }
    }
    val currentOnPress by rememberUpdatedState(onPress)
    val currentSwipes by rememberUpdatedState(swipes)
    val preferences = LocalKeyboardInputPreferences.current
    // Flicking needs both the preference and a letter handler; without a handler the key falls
    // back to the long-press menu or no menu at all.
    val flickEnabled = preferences.t9FlickLetters && currentOnLetterInput != null
    val glideKeys = LocalT9GlideKeys.current
    val dragSpace = LocalKeyDragSpace.current
    val keyLabel = t9LetterLabel(letters, uppercase)
    // When glide typing is active, every layout pass writes this key's bounds, in drag-space
    // coordinates, into the shared map under its digit. The glide gesture on the keyboard box
    // reads that map to tell which key a drag crosses.
    val keyModifier = if (glideKeys == null) {
        modifier
    } else {
        // 记录按键位置供滑行输入使用
        modifier.onGloballyPositioned { coordinates ->
            glideKeys[digit] = dragSpace.bounds(coordinates)
        }
    }
    // Long-press items are the flick letters in flick mode, the full case-doubled menu when the
    // letter menu preference is on, and nothing otherwise.
    val longPressItems = if (flickEnabled) {
        flickLabels
    } else if (preferences.letterLongPressMenu) {
        menuLabels
    } else {
        emptyList()
    }
    // The digit appears as the centre item only in menu mode. In flick mode the centre is left
    // empty and the letters go to the flick directions.
    val centerItems = if (!flickEnabled) listOf(digit) else emptyList()
    // 四个字母时调换后两个的方向顺序
    val flickItems = if (!flickEnabled) {
        null
    } else if (flickLabels.size == 4) {
        // For example, [P, Q, R, S] is handed over as [P, Q, S, R].
        listOf(flickLabels[0], flickLabels[1], flickLabels[3], flickLabels[2])
    } else {
        flickLabels
    }
    // Swipes are read from the updated-state copy, so a new gesture config takes effect without
    // rebuilding the key's callbacks.
    val onSwipeUp = currentSwipes.onSwipeUp?.let { swipeUp -> { _: Any? -> swipeUp() } }
    val onSwipeDown = currentSwipes.onSwipeDown?.let { swipeDown -> { _: Any? -> swipeDown() } }
    // Only single-character digits are looked up in the Ctrl shortcut table; a missing entry
    // yields null.
    val ctrlLetter = digit.singleOrNull()?.let { CtrlShortcuts.t9Letters[it] }

    SwipeableKeyButton(
        text = keyLabel,
        onClick = { currentOnClick() },
        backgroundColor = backgroundColor,
        textColor = textColor,
        modifier = keyModifier,
        swipeUpText = currentSwipes.swipeUpText,
        swipeDownText = currentSwipes.swipeDownText,
        swipeDownKeyLabel = currentSwipes.swipeDownKeyLabel,
        swipeUpKeyLabel = currentSwipes.swipeUpKeyLabel,
        symbolInputText = currentSwipes.symbolInputText,
        symbolInputDownText = currentSwipes.symbolInputDownText,
        onSwipeUp = onSwipeUp,
        onSwipeDown = onSwipeDown,
        onSwipeStateChange = onSwipeStateChange,
        onPress = { currentOnPress() },
        onLongPressSelect = { label: String ->
            if (flickEnabled) {
                currentOnLetterInput?.invoke(letterForLabel(label))
            } else {
                onMenuPick(label)
            }
        },
        longPressItems = longPressItems,
        centerItems = centerItems,
        showLongPressMenu = !flickEnabled,
        flickItems = flickItems,
        onFlickSelect = { label: String -> currentOnLetterInput?.invoke(letterForLabel(label)) },
        onFlickUp = currentSwipes.onSwipeUp,
        flickDistance = normalizeLetterSwipeDistance(preferences.fourteenLetterSwipeDp),
        keyId = digit,
        fontSize = fontSize,
        keyShadow = keyShadow,
        shadowElevation = shadowElevation,
        cornerRadius = cornerRadius,
        ctrlLetter = ctrlLetter,
    )
}

/** 九宫拼音键盘主体：左侧拼音栏、中间数字键、右侧功能列 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun T9KeyboardContent(
    onKeyAction: (String) -> Unit,
    callbacks: KeyboardCallbacks,
    uiState: KeyboardUiState,
    controller: T9InputController,
    keyBackground: Color,
    keyTextColor: Color,
    specialKeyBackground: Color,
    accentColor: Color,
    keyShadow: Boolean,
    shadowElevation: Dp,
    cornerRadius: Dp,
    onKeyPress: (String) -> Unit,
    onSwipeStateChange: (SwipeState, Rect) -> Unit,
    onDelete: () -> Unit,
    compact: Boolean,
    composingState: State<String>,
    onGestureAction: ((String, String?) -> Unit)?,
    onDragToCandidate: () -> Unit,
    targets: ShiftSlideTargets,
) {
    // One size serves every text key and rail item: 13sp in compact mode, 16sp otherwise.
    val fontSize = if (compact) 13.sp else 16.sp
    val specialKeyTextColor = if (uiState.isDarkTheme) {
        Color.White
    } else {
        KeyboardThemes.getSpecialKeyTextColor(uiState.themeId)
    }
    // The config version is collected as state. swipesFor reads its value, so reloading key config
    // recomposes the pad and rebuilds every key's swipes.
    val configVersion = KeysConfigHelper.configVersion.collectAsState()
    val swipeHints = rememberSwipeHintsEnabled()
    // Key-face swipe labels are dropped in compact mode; bubble texts are governed separately by
    // the swipe hint settings.
    val showSwipeHints = !compact
    // Every literal insertion on this pad goes through callbacks.commitText with onKeyAction, so
    // rail symbols, long-press picks and zero presses share one commit path.
    val commitText = { text: String -> callbacks.commitText(text, onKeyAction) }
    // The mode keys take a one-argument gesture handler, so the two-argument handler is wrapped
    // with null as its second argument. With no handler, there is no mode-key gesture.
    val modeKeyGesture = onGestureAction?.let { handler -> { action: String -> handler(action, null) } }
    val t9Swipes = LocalKeyboardInputPreferences.current.t9Swipes
    val onLetterSwipeAction = LocalKeyboardInputActions.current.onLetterSwipeAction
    val preferences = LocalKeyboardInputPreferences.current
    val asciiMode = uiState.isAsciiMode
    val inputProfile = uiState.inputProfile
    // Upper-case labels are used either by global preference, or by the Chinese-only preference
    // when Chinese input is active and not in ASCII mode.
    val uppercaseLabels = preferences.uppercaseKeyLabels ||
        (preferences.chineseUppercaseKeyLabels && !asciiMode && inputProfile.language == InputLanguage.CHINESE)
    val density = LocalDensity.current
    val dragSpace = LocalKeyDragSpace.current
    val frostedGlass = LocalKeyboardInputPreferences.current.frostedGlass
    val keyShape = KeyShapes.current
    // This is the same offset-rectangle shadow as the reset key, cached for the left rail box and
    // keyed on keyBackground.
    val shadowModifier = remember(
        keyShadow,
        shadowElevation,
        cornerRadius,
        keyShape.ordinal,
        density,
        keyBackground,
        frostedGlass.enabled,
    ) {
        if (keyShadow && !frostedGlass.enabled) {
            val shadowPx = with(density) { shadowElevation.toPx() }
            val radiusPx = with(density) { KeyShapes.current.radius(cornerRadius).toPx() }
            val shadowColor = crispShadowColor(keyBackground)
            Modifier.drawBehind {
                drawRoundRect(
                    color = shadowColor,
                    topLeft = Offset(0f, shadowPx),
                    size = size,
                    cornerRadius = CornerRadius(radiusPx),
                )
            }
        } else {
            Modifier
        }
    }

    // 按键的滑动配置：先取按键手势配置，再用字母下滑绑定覆盖下滑
    fun swipesFor(key: String): T9KeySwipes {
        val showDown = swipeHints.down
        val showUp = swipeHints.up
        // A negative config version yields empty swipes; reading configVersion.value here also
        // subscribes the composition to config reloads.
        val swipes = if (configVersion.value < 0) {
            T9KeySwipes()
        } else {
            val config = KeysConfigHelper.t9GestureConfigs[key]
            if (config == null) {
                T9KeySwipes()
            } else {
                val swipeDown = config.swipeDown
                val swipeUp = config.swipeUp
                // Display labels prefer label and fall back to value, while the symbol-input texts
                // prefer value and fall back to label.
                val upLabel = swipeUp?.let { it.label.ifEmpty { it.value } }
                val downLabel = swipeDown?.let { it.label.ifEmpty { it.value } }
                T9KeySwipes(
                    symbolInputText = swipeUp?.let { symbolInputValue(it.value.ifEmpty { it.label }, it.action) },
                    symbolInputDownText = swipeDown?.let {
                        symbolInputValue(it.value.ifEmpty { it.label }, it.action)
                    },
                    onSwipeUp = swipeHandlerFor(swipeUp, commitText, onGestureAction),
                    onSwipeDown = swipeHandlerFor(swipeDown, commitText, onGestureAction),
                    swipeUpText = if (showUp && swipeUp?.display != DisplayMode.KEY) upLabel else null,
                    swipeDownText = if (showDown && swipeDown?.display != DisplayMode.KEY) downLabel else null,
                    swipeUpKeyLabel = if (showUp && showSwipeHints && swipeUp?.display != DisplayMode.BUBBLE) upLabel else "",
                    swipeDownKeyLabel = if (showDown && showSwipeHints && swipeDown?.display != DisplayMode.BUBBLE) downLabel else null,
                )
            }
        }
        // A letter binding stored under the key plus ".lower", such as "2.lower", replaces only
        // the down swipe. It applies only when a letter-swipe action handler exists and the
        // binding has a label. The up swipe is kept, and the down symbol-input text is cleared.
        val binding = t9Swipes[key + ".lower"]
        val showDownLabel = showDown && showSwipeHints
        if (binding != null && onLetterSwipeAction != null) {
            val label = LetterSwipeBindings.label(binding)
            if (label != null) {
                return T9KeySwipes(
                    symbolInputText = swipes.symbolInputText,
                    symbolInputDownText = null,
                    onSwipeUp = swipes.onSwipeUp,
                    onSwipeDown = { onLetterSwipeAction(binding) },
                    swipeUpText = swipes.swipeUpText,
                    swipeDownText = label,
                    swipeUpKeyLabel = swipes.swipeUpKeyLabel,
                    swipeDownKeyLabel = if (showDownLabel) label else null,
                )
            }
        }
        return swipes
    }

    // The row's bounds in drag space are stored on targets on every layout, so shift-slide
    // handling knows the keyboard's area.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { coordinates ->
                targets.keyboardBounds = dragSpace.bounds(coordinates)
            },
        horizontalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        // Column weights are 0.8, 3.4 and 0.8 out of 5, so each rail takes 16% of the width and
        // the digit grid takes 68%.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(0.8f)
                .testTag("t9-left-rail"),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            // The rail box has weight 3 against the mode key's 1, so it fills three quarters of
            // the column height. Its content scrolls vertically when there are more syllables than
            // fit.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(3f)
                    .padding(scaledKeyVisualPadding())
                    .then(keyGapLightSource(GapLightKind.NONE))
                    .then(shadowModifier)
                    .clip(RoundedCornerShape(LocalKeyCornerRadius.current))
                    .background(frostedKeyColor(keyBackground, keyTextColor, frostedGlass)),
            ) {
                // Syllable options are asked from the controller on every recomposition for the
                // current composing text, with no caching.
                val syllables = controller.pinyinOptions(composingState.value)
                // With no syllables to offer the rail holds the side symbols: those set for the pad,
                // else the configured ones, else the defaults; a tap types one.
                val customSymbols = preferences.symbolsFor(SideSymbolTarget.T9)
                // Symbols set for the T9 pad skip the config entirely. The config-or-default
                // lookup is cached per config version, so a reload refreshes it.
                val sideSymbols = customSymbols ?: remember(configVersion.value) {
                    KeysConfigHelper.keyboardT9Config.sideSymbols ?: KeysConfigHelper.DEFAULT_T9_SIDE_SYMBOLS
                }
                // The syllable chosen (while still offered) is lit, else the one the highlighted
                // candidate's reading starts with.
                val highlightedSyllable = LocalCandidateState.current?.let { highlightedT9Syllable(it, uiState)() }
                // A chosen option counts only while the left panel is in SELECTION state and the
                // option is still among the current candidates; otherwise the highlight falls back
                // to the candidate's reading.
                val chosen = controller.selectedOption.takeIf {
                    controller.leftPanelState == T9InputController.LeftPanelState.SELECTION &&
                        controller.isSelectedOptionInCurrentCandidates
                }
                Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    // Side symbols appear only when there are no syllables. A tap commits the
                    // symbol, and there is no long-press action.
                    if (syllables.isEmpty()) sideSymbols.forEach { symbol ->
                        T9CandidateItem(
                            text = symbol, onClick = { commitText(symbol) }, onLongClick = null, textColor = keyTextColor,
                            pressedColor = keyBackground, highlightColor = accentColor, modifier = Modifier, fontSize = fontSize,
                            highlighted = false, bold = false, underline = false, measureTexts = sideSymbols,
                        )
                    }
                    // A tap hands the syllable to onT9Syllable, while a long press commits it as
                    // literal text. With a chosen option, highlighting compares
                    // controller.firstOptions at the same index, which relies on that list lining
                    // up with syllables index for index.
                    syllables.forEachIndexed { index, syllable ->
                        T9CandidateItem(
                            text = syllable,
                            onClick = { callbacks.onT9Syllable(controller, syllable, onKeyAction) },
                            onLongClick = { commitText(syllable) },
                            textColor = keyTextColor,
                            pressedColor = keyBackground,
                            highlightColor = accentColor,
                            modifier = Modifier,
                            fontSize = fontSize,
                            highlighted = if (chosen != null) controller.firstOptions.getOrNull(index) == chosen else syllable == highlightedSyllable,
                            bold = false,
                            underline = false,
                            measureTexts = syllables,
                        )
                    }
                }
            }
            // Mode key 1 takes the bottom quarter of the left rail.
            KeyboardModeKey(
                mode = 1,
                onKeyAction = onKeyAction,
                backgroundColor = specialKeyBackground,
                textColor = specialKeyTextColor,
                modifier = Modifier.fillMaxWidth().weight(1f),
                onKeyPress = onKeyPress,
                keyShadow = keyShadow,
                shadowElevation = shadowElevation,
                cornerRadius = cornerRadius,
                targets = targets,
                onGesture = modeKeyGesture,
            )
        }

        // The digit grid has four rows of equal weight; each of the first three holds three equal
        // keys.
        Column(modifier = Modifier.fillMaxHeight().weight(3.4f)) {
            Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // Key "1" is the only NineKeyButton here that asks for letter flicks, so when
                // flicks are on its up swipe also moves into the long-press menu. A tap sends
                // digit "1" to the T9 input.
                NineKeyButton(
                    digit = "1",
                    label = "\u5206\u8bcd",
                    onClick = { callbacks.onT9Digit(controller, "1") },
                    backgroundColor = keyBackground,
                    textColor = keyTextColor,
                    modifier = Modifier.weight(1f),
                    onPress = { onKeyPress("1") },
                    onSwipeStateChange = onSwipeStateChange,
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                    fontSize = fontSize,
                    swipes = swipesFor("1"),
                    flickLetters = true,
                    ctrlLetter = CtrlShortcuts.t9Letters['1'],
                )
                // Each digit key sends its digit to onT9Digit on tap, and routes single letters
                // from flicks or the menu to onT9Letter. letterList must match letters in order,
                // since labels are mapped back by index.
                T9DigitKey(
                    digit = "2",
                    letters = "ABC",
                    letterList = listOf("A", "B", "C"),
                    onClick = { callbacks.onT9Digit(controller, "2") },
                    onLetterInput = { letter -> callbacks.onT9Letter(controller, letter, onKeyAction) },
                    onSwipeStateChange = onSwipeStateChange,
                    backgroundColor = keyBackground,
                    textColor = keyTextColor,
                    modifier = Modifier.weight(1f),
                    onPress = { onKeyPress("2") },
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                    fontSize = fontSize,
                    swipes = swipesFor("2"),
                    uppercase = uppercaseLabels,
                    onCommitText = commitText,
                )
                T9DigitKey(
                    digit = "3",
                    letters = "DEF",
                    letterList = listOf("D", "E", "F"),
                    onClick = { callbacks.onT9Digit(controller, "3") },
                    onLetterInput = { letter -> callbacks.onT9Letter(controller, letter, onKeyAction) },
                    onSwipeStateChange = onSwipeStateChange,
                    backgroundColor = keyBackground,
                    textColor = keyTextColor,
                    modifier = Modifier.weight(1f),
                    onPress = { onKeyPress("3") },
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                    fontSize = fontSize,
                    swipes = swipesFor("3"),
                    uppercase = uppercaseLabels,
                    onCommitText = commitText,
                )
            }
            Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
                T9DigitKey(
                    digit = "4",
                    letters = "GHI",
                    letterList = listOf("G", "H", "I"),
                    onClick = { callbacks.onT9Digit(controller, "4") },
                    onLetterInput = { letter -> callbacks.onT9Letter(controller, letter, onKeyAction) },
                    onSwipeStateChange = onSwipeStateChange,
                    backgroundColor = keyBackground,
                    textColor = keyTextColor,
                    modifier = Modifier.weight(1f),
                    onPress = { onKeyPress("4") },
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                    fontSize = fontSize,
                    swipes = swipesFor("4"),
                    uppercase = uppercaseLabels,
                    onCommitText = commitText,
                )
                T9DigitKey(
                    digit = "5",
                    letters = "JKL",
                    letterList = listOf("J", "K", "L"),
                    onClick = { callbacks.onT9Digit(controller, "5") },
                    onLetterInput = { letter -> callbacks.onT9Letter(controller, letter, onKeyAction) },
                    onSwipeStateChange = onSwipeStateChange,
                    backgroundColor = keyBackground,
                    textColor = keyTextColor,
                    modifier = Modifier.weight(1f),
                    onPress = { onKeyPress("5") },
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                    fontSize = fontSize,
                    swipes = swipesFor("5"),
                    uppercase = uppercaseLabels,
                    onCommitText = commitText,
                )
                T9DigitKey(
                    digit = "6",
                    letters = "MNO",
                    letterList = listOf("M", "N", "O"),
                    onClick = { callbacks.onT9Digit(controller, "6") },
                    onLetterInput = { letter -> callbacks.onT9Letter(controller, letter, onKeyAction) },
                    onSwipeStateChange = onSwipeStateChange,
                    backgroundColor = keyBackground,
                    textColor = keyTextColor,
                    modifier = Modifier.weight(1f),
                    onPress = { onKeyPress("6") },
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                    fontSize = fontSize,
                    swipes = swipesFor("6"),
                    uppercase = uppercaseLabels,
                    onCommitText = commitText,
                )
            }
            Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // Keys 7 and 9 carry four letters, which triggers the flick order swap inside
                // T9DigitKey.
                T9DigitKey(
                    digit = "7",
                    letters = "PQRS",
                    letterList = listOf("P", "Q", "R", "S"),
                    onClick = { callbacks.onT9Digit(controller, "7") },
                    onLetterInput = { letter -> callbacks.onT9Letter(controller, letter, onKeyAction) },
                    onSwipeStateChange = onSwipeStateChange,
                    backgroundColor = keyBackground,
                    textColor = keyTextColor,
                    modifier = Modifier.weight(1f),
                    onPress = { onKeyPress("7") },
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                    fontSize = fontSize,
                    swipes = swipesFor("7"),
                    uppercase = uppercaseLabels,
                    onCommitText = commitText,
                )
                T9DigitKey(
                    digit = "8",
                    letters = "TUV",
                    letterList = listOf("T", "U", "V"),
                    onClick = { callbacks.onT9Digit(controller, "8") },
                    onLetterInput = { letter -> callbacks.onT9Letter(controller, letter, onKeyAction) },
                    onSwipeStateChange = onSwipeStateChange,
                    backgroundColor = keyBackground,
                    textColor = keyTextColor,
                    modifier = Modifier.weight(1f),
                    onPress = { onKeyPress("8") },
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                    fontSize = fontSize,
                    swipes = swipesFor("8"),
                    uppercase = uppercaseLabels,
                    onCommitText = commitText,
                )
                T9DigitKey(
                    digit = "9",
                    letters = "WXYZ",
                    letterList = listOf("W", "X", "Y", "Z"),
                    onClick = { callbacks.onT9Digit(controller, "9") },
                    onLetterInput = { letter -> callbacks.onT9Letter(controller, letter, onKeyAction) },
                    onSwipeStateChange = onSwipeStateChange,
                    backgroundColor = keyBackground,
                    textColor = keyTextColor,
                    modifier = Modifier.weight(1f),
                    onPress = { onKeyPress("9") },
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                    fontSize = fontSize,
                    swipes = swipesFor("9"),
                    uppercase = uppercaseLabels,
                    onCommitText = commitText,
                )
            }
            // Bottom row weights are 0.8, 1.8 and 0.8, giving the space key about 53% of the grid
            // width.
            Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
                KeyboardModeKey(
                    mode = 2,
                    onKeyAction = onKeyAction,
                    backgroundColor = specialKeyBackground,
                    textColor = specialKeyTextColor,
                    modifier = Modifier.weight(0.8f),
                    onKeyPress = onKeyPress,
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                    targets = targets,
                    onGesture = modeKeyGesture,
                )
                // The zero-on-space preference is read once and shapes the space key below.
                val t9SpaceSwipeUpZero = LocalKeyboardInputPreferences.current.t9SpaceSwipeUpZero
                // The derived state changes only when the composing text switches between empty
                // and non-empty, so typing more letters does not recompose this part.
                val spaceComposing = remember(composingState) {
                    derivedStateOf { composingState.value.isNotEmpty() }
                }
                // 空格上滑输入 0，仅在没有输入码时生效
                val spaceSwipeUp = if (t9SpaceSwipeUpZero && !spaceComposing.value) {
                    { commitText("0") }
                } else {
                    null
                }
                val spaceSwipeUpLabel = if (t9SpaceSwipeUpZero) "0" else null
                val spacePreferences = LocalKeyboardInputPreferences.current
                // The space swipe hint is hidden when the bottom punctuation swipe-up or the
                // reversed symbol swipe preference is on.
                val showSpaceSwipeHint = !spacePreferences.bottomPunctuationSwipeUp && !spacePreferences.reverseSymbolSwipe
                T9SpaceKey(
                    sttEnabled = uiState.isSttEnabled,
                    voiceSticky = uiState.voiceSticky,
                    onKeyAction = onKeyAction,
                    onKeyPress = onKeyPress,
                    onVoiceModeChange = callbacks.onVoiceModeChange,
                    backgroundColor = keyBackground,
                    textColor = keyTextColor,
                    modifier = Modifier.weight(1.8f),
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                    onSwipeUp = spaceSwipeUp,
                    swipeUpLabel = spaceSwipeUpLabel,
                    showSwipeHint = showSpaceSwipeHint,
                )
                // A tap sends SwitchLanguage. The schema list offered for switching is filtered by
                // InputModes.available from the current schemas.
                LanguageKeyButton(
                    onClick = { onKeyAction(KeyboardAction.SwitchLanguage) },
                    backgroundColor = specialKeyBackground,
                    modifier = Modifier.weight(0.8f),
                    painter = rememberVectorPainter(Icons.Filled.Language),
                    contentColor = specialKeyTextColor,
                    onPress = { onKeyPress("language") },
                    schemas = com.melrorio.xime.settings.InputModes.available(uiState.schemas),
                    onSwitchSchema = callbacks.onSwitchSchema,
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                )
            }
        }

        // The right column stacks delete, reset, an optional zero key and enter; all have weight
        // 1, except that enter takes 2 when zero is merged into it.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(0.8f)
                .testTag("t9-right-rail"),
        ) {
            // targets is told first whether composing text exists, and only then is the delete
            // sent. The same lambda is the repeat action while the key is held.
            val onDeleteClick = {
                targets.onDelete(composingState.value.isNotEmpty())
                onDelete()
            }
            // Up swipe clears and down swipe undoes; the action codes 2 and 3 are passed through
            // to the button with those swipes. The clear hint is hidden in compact mode.
            SwipeableIconKeyButton(
                painter = rememberVectorPainter(Icons.AutoMirrored.Filled.Backspace),
                onClick = onDeleteClick,
                backgroundColor = specialKeyBackground,
                contentColor = specialKeyTextColor,
                modifier = Modifier
                    .weight(1f)
                    .testTag("t9-delete-key")
                    .semantics { testTagsAsResourceId = true },
                hintText = if (compact) null else "\u6e05\u7a7a",
                onHintAction = { onKeyAction(KeyboardAction.Clear) },
                onRepeat = onDeleteClick,
                onPress = { onKeyPress("delete") },
                swipeUpLabel = "\u4e0a\u6ed1\u6e05\u7a7a",
                swipeDownLabel = "\u4e0b\u6ed1\u64a4\u56de",
                onSwipeUp = { onKeyAction(KeyboardAction.Clear) },
                onSwipeDown = { onKeyAction(KeyboardAction.Undo) },
                onSwipeStateChange = { swipeState, keyRect -> onSwipeStateChange(swipeState, keyRect) },
                keyShadow = keyShadow,
                shadowElevation = shadowElevation,
                cornerRadius = cornerRadius,
                swipeUpActionCode = 2,
                swipeDownActionCode = 3,
                isSpecialKey = true,
                repeatOnHold = true,
            )
            // Reset clears the controller's own state first, then asks the host to clear the
            // composition, so the rail and the composing text are cleared together.
            ResetKey(
                onReset = {
                    controller.reset()
                    onKeyAction(KeyboardAction.ClearComposition)
                },
                onPress = { onKeyPress("reset") },
                backgroundColor = specialKeyBackground,
                textColor = specialKeyTextColor,
                modifier = Modifier.weight(1f),
                keyShadow = keyShadow,
                shadowElevation = shadowElevation,
                cornerRadius = cornerRadius,
                compact = compact,
            )
            // Composing counts as active only with non-empty composing text and a Chinese profile.
            // The derived state is rebuilt when the profile or the state object changes.
            val composingActive = remember(uiState.inputProfile, composingState) {
                derivedStateOf {
                    composingState.value.isNotEmpty() && uiState.inputProfile.language == InputLanguage.CHINESE
                }
            }
            val nextShiftHeld = remember { mutableStateOf(false) }
            val candidateState = LocalCandidateState.current
            val mergeZeroIntoEnter = LocalKeyboardInputPreferences.current.t9MergeZeroIntoEnter
            // The glossary is loaded only when the zero key is shown and composing is active; the
            // effect restarts when either input changes.
            LaunchedEffect(composingActive.value, mergeZeroIntoEnter) {
                if (!mergeZeroIntoEnter && composingActive.value) CandidateGlossary.ensureLoaded()
            }
            // Reading revisionState.intValue subscribes to glossary changes, so once loading sets
            // the table, this recomposes and glossaryReady turns true. Outside composing it is
            // always false.
            val glossaryReady = if (composingActive.value) {
                CandidateGlossary.revisionState.intValue
                CandidateGlossary.table != null
            } else {
                false
            }
            // Cursor mode on the zero key reuses the zero-on-space preference, which frees the
            // zero key from typing "0" but only when nothing is being composed.
            val cursorRight = LocalKeyboardInputPreferences.current.t9SpaceSwipeUpZero && !composingActive.value
            val onCursorMove = LocalKeyboardInputActions.current.onCursorMove
            if (!mergeZeroIntoEnter) {
                // 有输入码时 0 键切换下一项，否则可右移光标
                val zeroLabel = if (composingActive.value) {
                    "\u4e0b\u4e00\u9879"
                } else if (cursorRight) {
                    "\u5149\u6807\u53f3\u79fb"
                } else {
                    "0"
                }
                // The arrow icon is used in next-candidate and cursor modes; plain "0" keeps a
                // text face.
                val zeroPainter = if (!composingActive.value && !cursorRight) {
                    null
                } else {
                    rememberVectorPainter(Icons.AutoMirrored.Filled.KeyboardArrowRight)
                }
                // Dragging the zero key toward the candidates works only while composing, with the
                // preference percentage turned into a fraction (for example 30 becomes 0.3). The
                // hold gesture that sets nextShiftHeld is enabled only when the glossary is ready.
                val zeroModifier = Modifier
                    .weight(1f)
                    .testTag("t9-zero-key")
                    .dragToCandidate(
                        composingActive.value,
                        onDragToCandidate,
                        LocalKeyboardInputPreferences.current.candidateDragPercent / 100f,
                    )
                    .t9NextShiftHold(
                        glossaryReady,
                        { nextShiftHeld.value = true },
                        { nextShiftHeld.value = false },
                    )
                // Left and right swipes move candidate focus by -1 and +1 while composing. With
                // cursor mode and a cursor handler they move the cursor instead. Otherwise they
                // are null and turned off.
                val onPrevious = if (composingActive.value) {
                    { if (candidateState != null) callbacks.onCandidateFocus(candidateState.value, -1) }
                } else if (cursorRight && onCursorMove != null) {
                    { onCursorMove(-1) }
                } else {
                    null
                }
                val onNext = if (composingActive.value) {
                    { if (candidateState != null) callbacks.onCandidateFocus(candidateState.value, 1) }
                } else if (cursorRight && onCursorMove != null) {
                    { onCursorMove(1) }
                } else {
                    null
                }
                // A tap follows the same three modes: next candidate, cursor one step right, or
                // committing "0". The empty digit keeps letter flicks off for this key.
                NineKeyButton(
                    digit = "",
                    label = zeroLabel,
                    onClick = {
                        if (composingActive.value) {
                            if (candidateState != null) callbacks.onNextCandidate(candidateState.value)
                        } else if (cursorRight && onCursorMove != null) {
                            onCursorMove(1)
                        } else {
                            commitText("0")
                        }
                    },
                    backgroundColor = keyBackground,
                    textColor = keyTextColor,
                    modifier = zeroModifier,
                    onPress = { onKeyPress("0") },
                    onSwipeStateChange = onSwipeStateChange,
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                    swipes = swipesFor("0"),
                    painter = zeroPainter,
                    iconSize = 32.dp,
                    onPrevious = onPrevious,
                    onNext = onNext,
                )
            }
            // A fresh object serves as this enter key's identity in targets. Its entry is removed
            // when the composable leaves or when targets is replaced.
            val enterKeyMarker = remember { Any() }
            val enterKeyBounds = remember { mutableStateOf(Rect.Zero) }
            DisposableEffect(targets) {
                onDispose { targets.remove(enterKeyMarker) }
            }
            // Bounds are pushed again after every composition as well as on layout. Until the
            // first layout the stored rectangle is Rect.Zero.
            SideEffect {
                targets.putEnter(enterKeyMarker, enterKeyBounds.value)
            }
            // Ctrl 组合状态下回车显示为发送
            val enterKeyText = if (targets.ctrlFaces) "\u53d1\u9001" else uiState.enterKeyText
            // Any pending Ctrl state is consumed before Enter is sent, so Ctrl applies to this one
            // key press only.
            val onEnter = {
                targets.consumeCtrl()
                onKeyAction(KeyboardAction.Enter)
            }
            // Weight 2 in merged mode fills the zero key's slot, so the column's four units still
            // add up to 4: delete 1, reset 1, enter 2.
            val enterModifier = Modifier
                .weight(if (mergeZeroIntoEnter) 2f else 1f)
                .testTag("t9-enter-key")
                .onGloballyPositioned { coordinates ->
                    enterKeyBounds.value = dragSpace.bounds(coordinates)
                    targets.putEnter(enterKeyMarker, enterKeyBounds.value)
                }
            if (mergeZeroIntoEnter) {
                // The up swipe that types "0" is offered only when the preference is on and
                // nothing is being composed.
                val cornerSymbolInput = if (!composingActive.value) {
                    LocalKeyboardInputPreferences.current.cornerSymbolInput
                } else {
                    false
                }
                val onCornerSymbol = if (cornerSymbolInput) {
                    { commitText("0") }
                } else {
                    null
                }
                // The corner hint depends on the preference, on up-swipe hints and on a
                // non-compact layout, but not on composing. The hint can therefore show while the
                // swipe itself is off.
                val showCornerHint = if (!compact && swipeHints.up) {
                    LocalKeyboardInputPreferences.current.cornerSymbolInput
                } else {
                    false
                }
                T9MergedEnterKey(
                    enterText = enterKeyText,
                    onClick = onEnter,
                    onCornerSymbol = onCornerSymbol,
                    showCornerHint = showCornerHint,
                    backgroundColor = specialKeyBackground,
                    contentColor = specialKeyTextColor,
                    modifier = enterModifier,
                    onPress = { onKeyPress("enter") },
                    onSwipeStateChange = onSwipeStateChange,
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                )
            } else {
                val onEnterPress = { onKeyPress("enter") }
                val plainEnterKeyText = uiState.enterKeyText
                // A long press sends the "send" gesture, after consuming Ctrl, only when a gesture
                // handler exists. The check uses the plain enter text from uiState, so the Ctrl
                // override label alone never enables it.
                val onSendLongPress = onGestureAction?.let { handler ->
                    {
                        targets.consumeCtrl()
                        handler("send", null)
                    }
                }
                ActionKeyButton(
                    text = enterKeyText,
                    onClick = onEnter,
                    backgroundColor = specialKeyBackground,
                    contentColor = specialKeyTextColor,
                    modifier = enterModifier,
                    onPress = onEnterPress,
                    keyShadow = keyShadow,
                    shadowElevation = shadowElevation,
                    cornerRadius = cornerRadius,
                    onLongPress = if (onSendLongPress == null || plainEnterKeyText != "\u53d1\u9001") null else onSendLongPress,
                )
            }
        }
    }
}

/** 九宫拼音键盘 */
@Composable
fun T9KeyboardLayout(
    onKeyAction: (String) -> Unit,
    callbacks: KeyboardCallbacks,
    uiState: KeyboardUiState,
    controller: T9InputController,
    keyBackground: Color,
    keyTextColor: Color,
    specialKeyBackground: Color,
    accentColor: Color,
    panelBackground: Color,
    bubbleColor: Color,
    keyShadow: Boolean,
    shadowElevation: Dp,
    cornerRadius: Dp,
    keyCornerRadius: Dp,
    keyWidth: Dp?,
    keyHeight: Dp?,
    modifier: Modifier,
    onKeyPress: (String) -> Unit,
    compact: Boolean,
    trailColor: Color,
    composingState: State<String>,
    onGestureAction: ((String, String?) -> Unit)?,
) {
    // Explicit key sizes are passed as raw dp floats; null in either slot leaves that dimension to
    // the spacing scope.
    val fixedKeySize = Pair(keyWidth?.value, keyHeight?.value)
    // The spacing scope wraps the whole pad with the T9 visual policy and scaled text, so key
    // padding and font sizes inside follow it.
    KeyboardKeySpacingScope(
        modifier = modifier,
        baseSpacing = 4.4117646f,
        visualPolicy = KeyVisualPolicy.T9,
        compact = compact,
        scaleText = true,
        fixedKeySize = fixedKeySize,
    ) {
        // The bubble is shown only outside compact mode. Dragging toward the candidates is
        // forwarded to callbacks.onDragToCandidate.
        T9KeyboardSwipeOverlay(
            modifier = Modifier.fillMaxSize(),
            panelBackground = panelBackground,
            keyCornerRadius = keyCornerRadius,
            bubbleColor = bubbleColor,
            compact = compact,
            showBubble = !compact,
            onKeyAction = onKeyAction,
            callbacks = callbacks,
            uiState = uiState,
            controller = controller,
            keyBackground = keyBackground,
            keyTextColor = keyTextColor,
            specialKeyBackground = specialKeyBackground,
            accentColor = accentColor,
            keyShadow = keyShadow,
            shadowElevation = shadowElevation,
            cornerRadius = cornerRadius,
            onKeyPress = onKeyPress,
            onDragToCandidate = { callbacks.onDragToCandidate() },
            trailColor = trailColor,
            composingState = composingState,
            keyWidth = keyWidth,
            keyHeight = keyHeight,
            onGestureAction = onGestureAction,
        )
    }
}

/** 滑动气泡、滑行输入与按键间隙光效的外层容器 */
@Composable
fun T9KeyboardSwipeOverlay(
    modifier: Modifier,
    panelBackground: Color,
    keyCornerRadius: Dp,
    bubbleColor: Color,
    compact: Boolean,
    showBubble: Boolean,
    onKeyAction: (String) -> Unit,
    callbacks: KeyboardCallbacks,
    uiState: KeyboardUiState,
    controller: T9InputController,
    keyBackground: Color,
    keyTextColor: Color,
    specialKeyBackground: Color,
    accentColor: Color,
    keyShadow: Boolean,
    shadowElevation: Dp,
    cornerRadius: Dp,
    onKeyPress: (String) -> Unit,
    onDragToCandidate: () -> Unit,
    trailColor: Color,
    composingState: State<String>,
    keyWidth: Dp?,
    keyHeight: Dp?,
    onGestureAction: ((String, String?) -> Unit)?,
) {
    // The bubble controller is fed by processSwipeState and drawn by SwipeBubble over the keys.
    val bubbleController = rememberSwipeBubbleController()
    // Keyboard bounds start as an empty rectangle and are set on each layout of the outer box.
    val keyboardBounds = remember { mutableStateOf(Rect(0f, 0f, 0f, 0f)) }
    val liveBounds = remember { LiveBounds() }
    // The long-press menu gets a lambda rather than a value, so it reads the live bounds at the
    // moment the menu opens.
    val longPressMenuKeyboard = { liveBounds.current(keyboardBounds.value, "keyboard") }
    val dragSpace = LocalKeyDragSpace.current
    val enterKeyBounds = remember { mutableStateOf(Rect.Zero) }
    val preferences = LocalKeyboardInputPreferences.current
    // Glide typing needs its preference on and is turned off whenever the cursor gesture mode
    // takes over the keyboard area.
    val glideEnabled = preferences.t9GlideTyping && preferences.cursorGesture != CursorGestureMode.KEYBOARD
    val inputProfile = uiState.inputProfile
    // A null map tells the digit keys not to record their positions. A new empty map is made when
    // glide is toggled or the controller or profile changes, dropping stale key bounds.
    // LinkedHashMap keeps the order in which keys were registered.
    val glideKeys = remember(glideEnabled, controller, inputProfile) {
        if (glideEnabled) LinkedHashMap<String, Rect>() else null
    }
    val glideTrail = remember(glideKeys, controller) { GlideTrail() }
    val scope = rememberCoroutineScope()
    val appContext = LocalContext.current.applicationContext
    val profile = uiState.inputProfile
    val scheme = profile.scheme
    // The double-pinyin scheme is looked up only for the double-pinyin input scheme; a failed
    // lookup also turns glide support off.
    val doublePinyinScheme = if (scheme == InputScheme.DOUBLE_PINYIN) {
        DoublePinyinSchemes.find(uiState.currentSchemaId)
    } else {
        null
    }
    // 滑行输入只支持中文全拼与双拼
    val glideSupported = profile.language == InputLanguage.CHINESE &&
        (scheme == InputScheme.PINYIN || doublePinyinScheme != null)
    // The glide lexicon is preloaded with the application context once glide is both on and
    // supported.
    LaunchedEffect(glideEnabled, glideSupported) {
        if (glideEnabled && glideSupported) GlideLexicon.preload(appContext)
    }
    // New targets are made when the profile or controller changes; the enter key's
    // DisposableEffect, keyed on targets, then removes its entry from the old object.
    val targets = remember(uiState.inputProfile, controller) { ShiftSlideTargets() }
    val gapLight = rememberKeyGapLight()
    // The gap light is driven by Ctrl state and, separately, by the ASCII mode and profile pair,
    // and can be uncovered.
    KeyGapLightMode(gapLight, targets.ctrlFaces, targets.ctrlFaces)
    KeyGapLightMode(gapLight, Pair(uiState.isAsciiMode, uiState.inputProfile))
    KeyGapLightUncover(gapLight)

    // 把按键的滑动状态换算到键盘坐标后交给气泡
    fun processSwipeState(swipeState: SwipeState, keyRect: Rect) {
        // The key rectangle arrives in drag-space coordinates and is shifted by the keyboard's
        // top-left corner. For example, a key left of 120 with the keyboard left at 20 becomes 100
        // in the bubble's frame.
        val keyboard = liveBounds.current(keyboardBounds.value, "keyboard")
        var resolved = swipeState
        // Only down swipes with text get their text run through SubcharHelper.parseSwipeDownText
        // before reaching the bubble.
        if (resolved.isSwipeDown) {
            val swipeText = resolved.swipeText
            if (swipeText != null) {
                resolved = resolved.copy(swipeText = SubcharHelper.parseSwipeDownText(swipeText))
            }
        }
        val left = keyboard.left
        val top = keyboard.top
        bubbleController.update(
            resolved,
            Rect(keyRect.left - left, keyRect.top - top, keyRect.right - left, keyRect.bottom - top),
        )
    }

    // Keys deep in the tree read the corner radius, menu bounds, glide map, gap light and shift
    // targets from these locals, so they must be provided before the content is drawn.
    CompositionLocalProvider(
        LocalKeyCornerRadius provides keyCornerRadius,
        LocalLongPressMenuKeyboard provides longPressMenuKeyboard,
        LocalT9GlideKeys provides glideKeys,
        LocalKeyGapLight provides gapLight,
        LocalShiftSlideTargets provides targets,
    ) {
        Box(
            modifier = modifier
                .background(panelBackground)
                .onGloballyPositioned { coordinates ->
                    keyboardBounds.value = dragSpace.bounds(coordinates)
                }
                .then(
                    if (glideKeys != null) {
                        // The glide gesture is attached to the whole keyboard box so one drag can
                        // be traced across many keys, using the bounds the digit keys record in
                        // glideKeys.
                        Modifier.t9GlideTyping(
                            glideKeys,
                            glideTrail,
                            callbacks,
                            glideSupported,
                            doublePinyinScheme,
                            scope,
                            appContext,
                            controller,
                            trailColor,
                            preferences.glideHoldMs,
                        )
                    } else {
                        Modifier
                    },
                ),
        ) {
            // Swipe states from every key are routed into processSwipeState, and delete is sent as
            // the Delete action.
            T9KeyboardContent(
                onKeyAction = onKeyAction,
                callbacks = callbacks,
                uiState = uiState,
                controller = controller,
                keyBackground = keyBackground,
                keyTextColor = keyTextColor,
                specialKeyBackground = specialKeyBackground,
                accentColor = accentColor,
                keyShadow = keyShadow,
                shadowElevation = shadowElevation,
                cornerRadius = cornerRadius,
                onKeyPress = onKeyPress,
                onSwipeStateChange = { swipeState, keyRect -> processSwipeState(swipeState, keyRect) },
                onDelete = { onKeyAction(KeyboardAction.Delete) },
                compact = compact,
                composingState = composingState,
                onGestureAction = onGestureAction,
                onDragToCandidate = onDragToCandidate,
                targets = targets,
            )
            // The bubble is drawn after the content, so it sits on top of the keys.
            if (showBubble) {
                SwipeBubble(controller = bubbleController, color = bubbleColor)
            }
        }
    }
}

/** 合并了 0 键的回车键，上滑可输入 0 */
@Composable
fun T9MergedEnterKey(
    enterText: String,
    onClick: () -> Unit,
    onCornerSymbol: (() -> Unit)?,
    showCornerHint: Boolean,
    backgroundColor: Color,
    contentColor: Color,
    modifier: Modifier,
    onPress: () -> Unit,
    onSwipeStateChange: (SwipeState, Rect) -> Unit,
    keyShadow: Boolean,
    shadowElevation: Dp,
    cornerRadius: Dp,
) {
    // Enter colours from the composition local, when present, override the passed colours for both
    // background and icon.
    val enterColors = LocalEnterKeyColors.current
    // The icon is picked from the enter text, and the text becomes the content description because
    // the key shows no text of its own.
    val painter = rememberVectorPainter(actionKeyIcon(enterText))
    val keyBackground = if (enterColors != null) enterColors.background else backgroundColor
    val keyForeground = if (enterColors != null) enterColors.foreground else contentColor
    val semanticsModifier = modifier.semantics { contentDescription = enterText }
    // The "0" hint needs both a swipe handler and showCornerHint, while the swipe label needs only
    // the handler.
    val hintText = if (onCornerSymbol != null && showCornerHint) "0" else null
    val swipeUpLabel = if (onCornerSymbol == null) null else "0"
    SwipeableIconKeyButton(
        painter = painter,
        onClick = onClick,
        backgroundColor = keyBackground,
        contentColor = keyForeground,
        modifier = semanticsModifier,
        hintText = hintText,
        onPress = onPress,
        swipeUpLabel = swipeUpLabel,
        onSwipeUp = onCornerSymbol,
        onSwipeStateChange = onSwipeStateChange,
        keyShadow = keyShadow,
        shadowElevation = shadowElevation,
        cornerRadius = cornerRadius,
        isSpecialKey = true,
        gapLightKind = GapLightKind.SWEEP,
    )
}

/** 九宫空格键 */
@Composable
fun T9SpaceKey(
    sttEnabled: Boolean,
    voiceSticky: Boolean,
    onKeyAction: (String) -> Unit,
    onKeyPress: (String) -> Unit,
    onVoiceModeChange: ((Boolean) -> Unit)?,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier,
    keyShadow: Boolean,
    shadowElevation: Dp,
    cornerRadius: Dp,
    onSwipeUp: (() -> Unit)?,
    swipeUpLabel: String?,
    showSwipeHint: Boolean,
) {
    // The "0" hint appears only when an up-swipe handler exists; the label is passed separately
    // and can be set even when the handler is null.
    val swipeUpHint = if (onSwipeUp != null) "0" else null
    // A tap sends Space; the press, voice and swipe settings are passed straight to the shared
    // space button.
    SpaceKeyButton(
        onClick = { onKeyAction(KeyboardAction.Space) },
        backgroundColor = backgroundColor,
        textColor = textColor,
        label = "\u62fc\u97f3",
        modifier = modifier,
        onPress = { onKeyPress("space") },
        voiceSticky = voiceSticky,
        sttEnabled = sttEnabled,
        onVoiceModeChange = onVoiceModeChange,
        keyShadow = keyShadow,
        shadowElevation = shadowElevation,
        cornerRadius = cornerRadius,
        onSwipeUp = onSwipeUp,
        swipeUpHint = swipeUpHint,
        showSwipeHint = showSwipeHint,
        swipeUpLabel = swipeUpLabel,
    )
}

/** 纯 ASCII 字母标签按大小写设置转换，其余原样返回 */
fun t9LetterLabel(label: String, uppercase: Boolean): String {
    // An empty label is returned unchanged.
    if (label.isEmpty()) {
        return label
    }
    // A single character outside A–Z or a–z, such as a digit or a Chinese character, returns the
    // whole label unchanged. "a1" therefore stays "a1", while "abc" becomes "ABC" when uppercase
    // is set.
    for (char in label) {
        if (char !in 'a'..'z' && char !in 'A'..'Z') {
            return label
        }
    }
    // Locale.ROOT keeps the case mapping independent of the device locale, avoiding special rules
    // such as the Turkish dotted and dotless i.
    return if (uppercase) label.uppercase(Locale.ROOT) else label.lowercase(Locale.ROOT)
}

/**
 * Each label is converted in order into a new list sized to the input, so the result lines up
 * index for index with labels; callers rely on this when mapping a shown label back to its letter.
 */
fun t9LetterLabels(labels: List<String>, uppercase: Boolean): ArrayList<String> =
    labels.mapTo(ArrayList(labels.size)) { t9LetterLabel(it, uppercase) }
