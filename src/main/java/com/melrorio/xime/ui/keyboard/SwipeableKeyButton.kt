package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.ui.layout.findRootCoordinates
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.ui.i18n.tr
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.SideEffect
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.keyboard.CtrlShortcuts
import com.melrorio.xime.ui.theme.KeyShapes
import com.melrorio.xime.keyboard.KeyboardModeTarget
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/** How far (dp) a finger must travel up or down for a key to take it as a swipe. */
private const val KEY_SWIPE_DP = 20f

/** What one touch on a swipeable key turned out to be. */
private enum class KeyTouch { TAP, SWIPE_UP, SWIPE_DOWN, SWIPE_LEFT, SWIPE_RIGHT, HELD }

/**
 * Follows one touch at a time on a key: [onPress] as the finger lands; a vertical travel past
 * [KEY_SWIPE_DP] is a swipe up or down; a finger kept down past the long-press timeout is held
 * ([onHold] once, then [onRepeat] every 50 ms until it lifts, when there is one; [onHeldMove] hears
 * how far it has moved across since the down); else a tap.
 */
private suspend fun PointerInputScope.detectKeyTouches(
    onPress: () -> Unit,
    onHold: (() -> Unit)?,
    onRepeat: (() -> Unit)?,
    onTouch: (KeyTouch) -> Unit,
    pressed: (Boolean) -> Unit,
    onHeldMove: ((Float) -> Unit)? = null,
) = coroutineScope {
    val swipePx = KEY_SWIPE_DP.dp.toPx()
    awaitEachGesture {
        awaitFirstDown(requireUnconsumed = false)
        pressed(true)
        onPress()
        var dx = 0f
        var dy = 0f
        var held = false
        // A touch taken by a gesture above the key (a glide) is no touch of the key's.
        var taken = false
        val holdJob = launch {
            delay(viewConfiguration.longPressTimeoutMillis)
            held = true
            onHold?.invoke()
            while (onRepeat != null) {
                onRepeat()
                delay(50)
            }
        }
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull() ?: break
            if (change.isConsumed) taken = true
            dx += change.positionChange().x
            dy += change.positionChange().y
            if (!change.pressed) break
            if (held) onHeldMove?.invoke(dx)
            if (!held && (abs(dy) > swipePx || abs(dx) > swipePx)) holdJob.cancel()
        }
        holdJob.cancel()
        pressed(false)
        val touch = when {
            abs(dx) > abs(dy) && dx <= -swipePx -> KeyTouch.SWIPE_LEFT
            abs(dx) > abs(dy) && dx >= swipePx -> KeyTouch.SWIPE_RIGHT
            dy <= -swipePx -> KeyTouch.SWIPE_UP
            dy >= swipePx -> KeyTouch.SWIPE_DOWN
            held -> KeyTouch.HELD
            else -> KeyTouch.TAP
        }
        if (!taken) onTouch(touch)
    }
}

/** A key face: the cell's face padding, a rounded card that darkens while pressed, a shadow when asked. */
@Composable
private fun SwipeKeyFace(
    backgroundColor: Color,
    modifier: Modifier,
    pressed: Boolean,
    keyShadow: Boolean,
    shadowElevation: Dp,
    content: @Composable BoxScope.() -> Unit,
) {
    val shape = RoundedCornerShape(KeyShapes.current.radius(LocalKeyCornerRadius.current))
    val face = if (pressed) Color.Black.copy(alpha = 0.2f).compositeOver(backgroundColor) else backgroundColor
    Box(modifier, contentAlignment = Alignment.Center) {
        Box(
            Modifier
                .fillMaxSize()
                .padding(scaledKeyVisualPadding())
                .shadow(if (keyShadow) shadowElevation else 0.dp, shape, clip = false)
                .background(frostedKeyColor(face, Color.Unspecified, LocalKeyboardInputPreferences.current.frostedGlass), shape),
            contentAlignment = Alignment.Center,
        ) { content() }
    }
}

/** [text], when there is one, small in the key's [corner] (top end or bottom end), in a faded [color]. */
@Composable
private fun BoxScope.CornerLabel(text: String?, color: Color, corner: Alignment) {
    if (text.isNullOrEmpty()) return
    Text(
        text = text,
        color = color.copy(alpha = 0.55f),
        fontSize = 10.sp,
        maxLines = 1,
        modifier = Modifier.align(corner).padding(top = 2.dp, bottom = 2.dp, end = 4.dp),
    )
}

/**
 * A key labelled [text] that also takes a swipe up ([onSwipeUp], or [swipeUpText] handed to
 * [onSwipeText]; only while [swipeUpEnabled]) and a swipe down ([onSwipeDown] or [swipeDownText]).
 * [swipeUpLabel] shows small in the corner when [showHint]. [onPress] reports the finger landing;
 * [onKeyPreview] reports the key's label while pressed (true) and on release (false).
 */
@Composable
fun SwipeableKeyButton(
    text: String,
    onClick: () -> Unit,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
    swipeUpLabel: String? = null,
    showHint: Boolean = true,
    swipeUpEnabled: Boolean = true,
    swipeUpText: String? = null,
    swipeDownText: String? = null,
    onSwipeText: ((String) -> Unit)? = null,
    onSwipeUp: (() -> Unit)? = null,
    onSwipeDown: (() -> Unit)? = null,
    onKeyPreview: ((String, Boolean) -> Unit)? = null,
    onPress: (() -> Unit)? = null,
    labelSize: TextUnit = TextUnit.Unspecified,
    keyShadow: Boolean = false,
    shadowElevation: Dp = 0.dp,
) {
    var pressed by remember { mutableStateOf(false) }
    val click by rememberUpdatedState(onClick)
    val up by rememberUpdatedState(if (!swipeUpEnabled) null else onSwipeUp ?: swipeUpText?.let { t -> { onSwipeText?.invoke(t) } })
    val down by rememberUpdatedState(onSwipeDown ?: swipeDownText?.let { t -> { onSwipeText?.invoke(t) } })
    val press by rememberUpdatedState(onPress)
    val preview by rememberUpdatedState(onKeyPreview)
    val label by rememberUpdatedState(text)
    SwipeKeyFace(
        backgroundColor,
        modifier
            .semantics {
                role = Role.Button
                contentDescription = text
                onClick { click(); true }
            }
            .pointerInput(Unit) {
                detectKeyTouches(
                    onPress = { press?.invoke() },
                    onHold = null,
                    onRepeat = null,
                    onTouch = { touch ->
                        when (touch) {
                            KeyTouch.SWIPE_UP -> (up ?: click)()
                            KeyTouch.SWIPE_DOWN -> (down ?: click)()
                            else -> click()
                        }
                    },
                    pressed = { p ->
                        pressed = p
                        preview?.invoke(label, p)
                    },
                )
            },
        pressed,
        keyShadow,
        shadowElevation,
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = if (labelSize != TextUnit.Unspecified) labelSize else KeyboardKeyMetrics.LabelSize,
            fontFamily = AppFonts.keyFontFamily,
            maxLines = 1,
        )
        if (showHint) CornerLabel(swipeUpLabel, textColor, Alignment.TopEnd)
    }
}

/**
 * An icon key ([painter], named [contentDescription]) that takes swipes up and down as
 * [SwipeableKeyButton] does, with [swipeUpLabel]/[swipeDownLabel] as their spoken names. Held, it
 * calls [onLongPress] once and, with [repeatOnHold], [onRepeat] every 50 ms until released.
 */
@Composable
fun SwipeableIconKeyButton(
    painter: Painter,
    onClick: () -> Unit,
    backgroundColor: Color,
    contentColor: Color,
    modifier: Modifier = Modifier,
    contentDescription: String = "",
    onLongPress: (() -> Unit)? = null,
    onRepeat: (() -> Unit)? = null,
    onPress: (() -> Unit)? = null,
    swipeUpLabel: String? = null,
    swipeDownLabel: String? = null,
    onSwipeUp: (() -> Unit)? = null,
    onSwipeDown: (() -> Unit)? = null,
    repeatOnHold: Boolean = false,
    keyShadow: Boolean = false,
    shadowElevation: Dp = 0.dp,
    hintText: String? = null,
    onHintAction: (() -> Unit)? = null,
    onSwipeStateChange: ((SwipeState, Rect) -> Unit)? = null,
    cornerRadius: Dp? = null,
    swipeUpActionCode: Int = 0,
    swipeDownActionCode: Int = 0,
    isSpecialKey: Boolean = false,
    gapLightKind: GapLightKind? = null,
) {
    var pressed by remember { mutableStateOf(false) }
    val click by rememberUpdatedState(onClick)
    val up by rememberUpdatedState(onSwipeUp ?: onHintAction)
    val down by rememberUpdatedState(onSwipeDown)
    val press by rememberUpdatedState(onPress)
    val hold by rememberUpdatedState(onLongPress)
    val repeat by rememberUpdatedState(onRepeat)
    SwipeKeyFace(
        backgroundColor,
        modifier
            .semantics {
                role = Role.Button
                this.contentDescription = listOfNotNull(contentDescription, swipeUpLabel, swipeDownLabel)
                    .filter { it.isNotEmpty() }.joinToString("，")
                onClick { click(); true }
            }
            .pointerInput(repeatOnHold) {
                detectKeyTouches(
                    onPress = { press?.invoke() },
                    onHold = { if (!repeatOnHold) hold?.invoke() },
                    onRepeat = if (repeatOnHold) ({ repeat?.invoke() }) else null,
                    onTouch = { touch ->
                        when (touch) {
                            KeyTouch.SWIPE_UP -> (up ?: click)()
                            KeyTouch.SWIPE_DOWN -> (down ?: click)()
                            KeyTouch.HELD -> if ((if (repeatOnHold) repeat else hold) == null) click()
                            KeyTouch.TAP, KeyTouch.SWIPE_LEFT, KeyTouch.SWIPE_RIGHT -> click()
                        }
                    },
                    pressed = { pressed = it },
                )
            },
        pressed,
        keyShadow,
        shadowElevation,
    ) {
        Icon(painter, contentDescription = null, tint = contentColor)
        CornerLabel(hintText, contentColor, Alignment.TopEnd)
    }
}

/**
 * A nine-key pad key: [text] (or [painter] at [iconSize]) with swipes in four directions. Up and
 * down run [onSwipeUp]/[onSwipeDown] (labelled in the corners by [swipeUpKeyLabel] and
 * [swipeDownKeyLabel]), left and right [onSwipeLeft]/[onSwipeRight]. In flick mode ([flickItems])
 * a swipe picks a letter through [onFlickSelect] (left, up, right, down in the list's order; up
 * goes to [onFlickUp] when set). Held still, it picks the menu's centre item ([centerItems]) or
 * its only item ([longPressItems]) through [onLongPressSelect]. [onSwipeStateChange] hears the
 * swipe text for the bubble. The key is tagged "t9-key-[keyId]".
 */
@Composable
fun SwipeableKeyButton(
    text: String,
    onClick: () -> Unit,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier,
    keyId: String,
    painter: Painter? = null,
    iconSize: Dp = KeyboardKeyMetrics.LongPressMenuMargin,
    swipeUpText: String? = null,
    swipeDownText: String? = null,
    swipeDownKeyLabel: String? = null,
    swipeUpKeyLabel: String? = null,
    symbolInputText: String? = null,
    symbolInputDownText: String? = null,
    onSwipeUp: ((Any?) -> Unit)? = null,
    onSwipeDown: ((Any?) -> Unit)? = null,
    onSwipeLeft: (() -> Unit)? = null,
    swipeLeftText: String? = null,
    swipeLeftPainter: Painter? = null,
    onSwipeRight: (() -> Unit)? = null,
    swipeRightText: String? = null,
    swipeRightPainter: Painter? = null,
    onSwipeStateChange: ((SwipeState, Rect) -> Unit)? = null,
    onPress: (() -> Unit)? = null,
    onLongPressSelect: ((String) -> Unit)? = null,
    longPressItems: List<String>? = null,
    longPressDelayMillis: Long? = null,
    centerItems: List<String> = emptyList(),
    showLongPressMenu: Boolean = true,
    flickItems: List<String>? = null,
    onFlickSelect: ((String) -> Unit)? = null,
    onFlickUp: (() -> Unit)? = null,
    flickDistance: Float = 24f,
    fontSize: TextUnit = TextUnit.Unspecified,
    keyShadow: Boolean = false,
    shadowElevation: Dp = 0.dp,
    cornerRadius: Dp? = null,
    ctrlLetter: Char? = null,
) {
    var pressed by remember { mutableStateOf(false) }
    val click by rememberUpdatedState(onClick)
    val press by rememberUpdatedState(onPress)
    val up by rememberUpdatedState(onSwipeUp)
    val down by rememberUpdatedState(onSwipeDown)
    val left by rememberUpdatedState(onSwipeLeft)
    val right by rememberUpdatedState(onSwipeRight)
    val flick by rememberUpdatedState(flickItems)
    val flickUp by rememberUpdatedState(onFlickUp)
    val flickSelect by rememberUpdatedState(onFlickSelect)
    val select by rememberUpdatedState(onLongPressSelect)
    val heldItem by rememberUpdatedState(centerItems.firstOrNull() ?: longPressItems?.singleOrNull())
    val swipeState by rememberUpdatedState(onSwipeStateChange)
    val pressedLabel by rememberUpdatedState(text)
    val upText by rememberUpdatedState(swipeUpText ?: symbolInputText)
    val downText by rememberUpdatedState(swipeDownText ?: symbolInputDownText)
    val menuItems by rememberUpdatedState(longPressItems?.takeIf { showLongPressMenu && it.size > 1 })
    // The long-press menu while it is open, and the item under the finger.
    var menu by remember { mutableStateOf<List<String>?>(null) }
    var menuIndex by remember { mutableIntStateOf(0) }
    var bounds by remember { mutableStateOf(Rect.Zero) }
    val dragSpace = LocalKeyDragSpace.current
    // A key with a Ctrl letter is a slide target of the pad's held Ctrl; while Ctrl shows its
    // faces, the key reads as its shortcut (8 -> 复制).
    val ctrlTargets = LocalShiftSlideTargets.current?.takeIf { ctrlLetter != null }
    if (ctrlTargets != null) DisposableEffect(ctrlTargets, keyId) { onDispose { ctrlTargets.remove(keyId) } }
    val ctrlFace = ctrlLetter?.takeIf { ctrlTargets?.ctrlFaces == true }?.let { CtrlShortcuts.labels[it] as String? }
    SwipeKeyFace(
        backgroundColor,
        modifier
            .testTag("t9-key-$keyId")
            .onGloballyPositioned {
                bounds = dragSpace.bounds(it)
                if (ctrlLetter != null) ctrlTargets?.putCtrl(keyId, ctrlLetter, bounds)
            }
            .semantics {
                role = Role.Button
                contentDescription = text
                onClick { click(); true }
            }
            .pointerInput(Unit) {
                val cellPx = LongPressMenuCell.toPx()
                var menuStart = 0
                detectKeyTouches(
                    onPress = { press?.invoke() },
                    // Held, a key with several choices opens its menu on the centre item (else the first).
                    onHold = {
                        menuItems?.let { items ->
                            menuStart = items.indexOf(heldItem ?: "").coerceAtLeast(0)
                            menuIndex = menuStart
                            menu = items
                            swipeState?.invoke(SwipeState(isLongPress = true, longPressItems = items, selectedLongPressIndex = menuIndex), bounds)
                        }
                    },
                    onRepeat = null,
                    // Moving across the open menu picks the item a cell away per cell moved.
                    onHeldMove = { dx ->
                        menu?.let { items -> menuIndex = (menuStart + (dx / cellPx).roundToInt()).coerceIn(0, items.lastIndex) }
                    },
                    onTouch = { touch ->
                        // Lifted over the open menu, the finger picks the item under it.
                        val open = menu
                        menu = null
                        if (open != null) {
                            select?.invoke(open[menuIndex])
                            return@detectKeyTouches
                        }
                        val letters = flick
                        if (letters != null) {
                            val index = listOf(KeyTouch.SWIPE_LEFT, KeyTouch.SWIPE_UP, KeyTouch.SWIPE_RIGHT, KeyTouch.SWIPE_DOWN).indexOf(touch)
                            val upAction = flickUp
                            when {
                                touch == KeyTouch.SWIPE_UP && upAction != null -> upAction()
                                index >= 0 && index < letters.size -> flickSelect?.invoke(letters[index])
                                touch == KeyTouch.HELD -> heldItem?.let { select?.invoke(it) } ?: click()
                                else -> click()
                            }
                        } else {
                            when (touch) {
                                KeyTouch.SWIPE_UP -> up?.invoke(null) ?: click()
                                KeyTouch.SWIPE_DOWN -> down?.invoke(null) ?: click()
                                KeyTouch.SWIPE_LEFT -> left?.invoke() ?: click()
                                KeyTouch.SWIPE_RIGHT -> right?.invoke() ?: click()
                                KeyTouch.HELD -> heldItem?.let { select?.invoke(it) } ?: click()
                                KeyTouch.TAP -> click()
                            }
                        }
                    },
                    pressed = { p ->
                        pressed = p
                        swipeState?.invoke(if (p) SwipeState(isPressed = true, pressedText = pressedLabel) else SwipeState(), bounds)
                    },
                )
            },
        pressed,
        keyShadow,
        shadowElevation,
    ) {
        if (painter != null && ctrlFace == null) {
            Icon(painter, contentDescription = null, tint = textColor, modifier = Modifier.size(iconSize))
        } else {
            Text(
                text = ctrlFace ?: text,
                color = textColor,
                fontSize = if (fontSize != TextUnit.Unspecified) fontSize else KeyboardKeyMetrics.LabelSize,
                fontFamily = AppFonts.keyFontFamily,
                maxLines = 1,
            )
        }
        CornerLabel(swipeUpKeyLabel, textColor, Alignment.TopEnd)
        CornerLabel(swipeDownKeyLabel, textColor, Alignment.BottomEnd)
        menu?.let { LongPressMenu(it, menuIndex, backgroundColor, textColor) }
    }
}

/** Width of one item of a key's long-press menu. */
internal val LongPressMenuCell = 32.dp

/**
 * A key's long-press menu: [items] in a row above the key (centred, or from [left] of its left edge),
 * the one at [selected] marked.
 */
@Composable
internal fun BoxScope.LongPressMenu(items: List<String>, selected: Int, backgroundColor: Color, textColor: Color, left: Dp? = null) {
    val shape = RoundedCornerShape(LocalKeyCornerRadius.current)
    Row(
        Modifier
            .align(if (left == null) Alignment.TopCenter else Alignment.TopStart)
            .wrapContentSize(if (left == null) Alignment.Center else Alignment.CenterStart, unbounded = true)
            .offset(x = left ?: 0.dp, y = -KeyboardKeyMetrics.LongPressMenuMargin * 2)
            .zIndex(1f)
            .shadow(4.dp, shape)
            .background(backgroundColor, shape),
    ) {
        items.forEachIndexed { index, item ->
            Box(
                Modifier
                    .size(LongPressMenuCell, KeyboardKeyMetrics.LongPressMenuMargin * 2)
                    .background(if (index == selected) textColor.copy(alpha = 0.2f) else Color.Transparent, shape)
                    .testTag("long-press-item:$item"),
                contentAlignment = Alignment.Center,
            ) {
                Text(item, color = textColor, fontSize = 18.sp, fontFamily = AppFonts.keyFontFamily, maxLines = 1)
            }
        }
    }
}

/** The order of the two mode slots of a keypad's bottom row; [swap] puts the symbol slot first. */
fun modeSlotOrder(swap: Boolean): List<Int> = if (swap) listOf(1, 0) else listOf(0, 1)

/**
 * What mode slot [slotIndex] of a keyboard of [mode] offers: slot 1 the symbols; slot 0 the
 * number panel on a text keyboard (mode 1 or 2), and on the number panel (mode 3) the way back
 * to the text keyboard, named [textModeLabel].
 */
internal fun modeSlotTarget(mode: Int, slotIndex: Int, textModeLabel: String): KeyboardModeTarget = when {
    slotIndex == 1 -> KeyboardModeTarget("符", "symbol")
    mode == 3 -> KeyboardModeTarget(textModeLabel, "abc")
    else -> KeyboardModeTarget("123", "number")
}

/**
 * One mode slot ([slotIndex] of a keyboard of [mode]): a key labelled by [modeSlotTarget] that
 * hands its action to [onAction], with [onPress] as the finger lands.
 */
@Composable
internal fun KeyboardModeKey(
    slotIndex: Int,
    mode: Int,
    onAction: (String) -> Unit,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier,
    onPress: (String) -> Unit,
    keyShadow: Boolean,
    shadowElevation: Dp,
    targets: ShiftSlideTargets? = null,
    onShiftSlide: ((Char) -> Unit)? = null,
) {
    val target = modeSlotTarget(mode, slotIndex, LocalTextModeLabel.current)
    // The symbol slot of a pad with slide targets is also its Ctrl: held for the symbol-key time
    // and slid onto a key with a Ctrl letter, it gives that shortcut to [onShiftSlide].
    if (targets != null && onShiftSlide != null && target.action == "symbol") {
        val holdMillis = (normalizeSymbolKeyHoldSeconds(LocalKeyboardInputPreferences.current.symbolKeyHoldSeconds) * 1000f).roundToInt().toLong()
        CtrlSymbolKeyButton(
            tr(target.label), targets, holdMillis, { onAction(target.action) }, onShiftSlide, { onPress(target.action) },
            backgroundColor, textColor, modifier.testTag("mode-slot-$slotIndex"), keyShadow, shadowElevation,
        )
        return
    }
    KeyButton(
        text = tr(target.label),
        onClick = { onAction(target.action) },
        backgroundColor = backgroundColor,
        textColor = textColor,
        modifier = modifier.testTag("mode-slot-$slotIndex"),
        fontSize = 16.sp,
        shadowElevation = if (keyShadow) shadowElevation.value else 0f,
        onPress = { onPress(target.action) },
    )
}

/**
 * A nine-key pad's mode key: [mode] 1 is the left rail's symbol key, 2 the bottom row's number
 * key; its action goes to [onKeyAction], with [onKeyPress] as the finger lands. A Ctrl held in
 * [targets] is let go when the pad changes.
 */
@Composable
internal fun KeyboardModeKey(
    mode: Int,
    onKeyAction: (String) -> Unit,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier,
    onKeyPress: (String) -> Unit,
    keyShadow: Boolean,
    shadowElevation: Dp,
    cornerRadius: Dp,
    targets: ShiftSlideTargets,
    onGesture: ((String) -> Unit)?,
) {
    KeyboardModeKey(
        slotIndex = if (mode == 1) 1 else 0,
        mode = mode,
        onAction = { action ->
            targets.consumeCtrl()
            onKeyAction(action)
        },
        backgroundColor = backgroundColor,
        textColor = textColor,
        modifier = modifier,
        onPress = onKeyPress,
        keyShadow = keyShadow,
        shadowElevation = shadowElevation,
        targets = targets,
        onShiftSlide = onGesture?.let { gesture -> { letter: Char -> gesture(CtrlShortcuts.command(letter)) } },
    )
}

/** The pad's slide targets: the keys with a Ctrl letter put their bounds there. */
internal val LocalShiftSlideTargets = staticCompositionLocalOf<ShiftSlideTargets?> { null }

/**
 * The symbol key that is also Ctrl ([ctrlSymbolKeyGestureBody]): a quick tap runs [onClick]; held,
 * it arms Ctrl in [targets] and shows the keys' shortcut faces after [holdMillis]; lifted over a
 * key with a Ctrl letter it gives that letter to [onSlide].
 */
@Composable
internal fun CtrlSymbolKeyButton(
    label: String,
    targets: ShiftSlideTargets,
    holdMillis: Long,
    onClick: () -> Unit,
    onSlide: (Char) -> Unit,
    onPress: () -> Unit,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier,
    keyShadow: Boolean,
    shadowElevation: Dp,
) {
    var pressed by remember { mutableStateOf(false) }
    val setPressed = rememberUpdatedState<(Boolean) -> Unit> { pressed = it }
    val down = rememberUpdatedState(onPress)
    val shortcut = rememberUpdatedState(onSlide)
    val hold = rememberUpdatedState(holdMillis)
    val open = rememberUpdatedState(onClick)
    val bounds = remember { mutableStateOf(Rect.Zero) }
    val scope = rememberCoroutineScope()
    val dragSpace = LocalKeyDragSpace.current
    SwipeKeyFace(
        backgroundColor,
        modifier
            .onGloballyPositioned { bounds.value = dragSpace.bounds(it) }
            .semantics {
                role = Role.Button
                contentDescription = label
                onClick { open.value(); true }
            }
            .pointerInput(targets) {
                awaitEachGesture { ctrlSymbolKeyGestureBody(targets, scope, setPressed, down, shortcut, hold, bounds, open) }
            },
        pressed,
        keyShadow,
        shadowElevation,
    ) {
        Text(label, color = textColor, fontSize = 16.sp, fontFamily = AppFonts.keyFontFamily, maxLines = 1)
    }
}

/**
 * The language key: [painter] on a function key that switches the input language. Held for the
 * language-menu time (or, with the input-method picker chosen for it, the picker's), it opens the
 * menu of [schemas] above the key; sliding onto a row and lifting the finger switches to that
 * schema through [onSwitchSchema], lifting elsewhere leaves the menu open for a tap.
 */
@Composable
fun LanguageKeyButton(
    onClick: () -> Unit,
    backgroundColor: Color,
    modifier: Modifier,
    painter: Painter,
    contentColor: Color,
    onPress: (() -> Unit)?,
    keyShadow: Boolean,
    shadowElevation: Dp,
    cornerRadius: Dp,
    schemas: List<SchemaInfo> = emptyList(),
    onSwitchSchema: ((String) -> Unit)? = null,
) {
    val preferences = LocalKeyboardInputPreferences.current
    val density = LocalDensity.current
    val scroll = rememberScrollState()
    val scope = rememberCoroutineScope()
    val view = LocalView.current
    val context = LocalContext.current
    val menu = remember { LanguageMenuStates() }
    SideEffect {
        menu.imePicker.value = preferences.languageKeyImePicker
        menu.holdSeconds.value = preferences.languageMenuHoldSeconds
        menu.schemas.value = schemas
        menu.switchSchema.value = onSwitchSchema
        menu.rowHeight.value = with(density) { LanguageMenuRowHeight.toPx() }
    }
    val hasMenu = schemas.size > 1
    val gesture = remember(hasMenu) {
        with(menu) {
            LanguageGestureScope(
                suppressCursorMove, scope, hasMenu, scroll, imePicker, view, context, holdSeconds, this.schemas,
                menuSchemas, selectedId, viewport, pointer, menuSticky, edgeScrollArmed, menuOpen, keyScreenPosition,
                rowHeight, switchSchema,
            )
        }
    }
    SwipeableIconKeyButton(
        painter = painter,
        onClick = onClick,
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        modifier = modifier
            .onGloballyPositioned {
                menu.keyScreenPosition.value = it.positionInWindow()
                menu.keyBounds.value = it.boundsInRoot()
                menu.root.value = Rect(Offset.Zero, it.findRootCoordinates().size.toSize())
            }
            .pointerInput(gesture) { with(gesture) { invoke() } },
        contentDescription = "切换语言",
        onPress = onPress,
        keyShadow = keyShadow,
        shadowElevation = shadowElevation,
        cornerRadius = cornerRadius,
    )
    if (menu.menuOpen.value) LanguageMenuPopup(menu, scroll, LocalKeyboardInputActions.current)
}
