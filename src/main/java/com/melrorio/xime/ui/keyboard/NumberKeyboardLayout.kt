/*
 * Builds a Compose numeric keypad with a three-by-three digit grid. A symbol rail sits on its
 * left, a column with backspace, space and "@" sits on its right, and a bottom row holds mode
 * keys, zero, dot and an action key. NumberKeyboardLayout can re-enter itself under a fresh
 * punctuation provider, then wraps NumberRows in a spacing scope. NumberRows reads
 * LocalKeyboardInputPreferences to pick the digit order, rail symbols, mode-key order and the
 * dot's swipe. Keys send their text or command string to onKey, most also report presses to
 * onSwipeAction, and numberKeyboardSpacingSection separately maps a profile to a spacing section
 * name.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Backspace
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.melrorio.xime.settings.InputProfile
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.ui.theme.KeyShapes

/**
 * Digit rows from top to bottom in phone order, 1-2-3 first; each inner list becomes one row of
 * equal-width keys in NumberRows.
 */
val NUMBER_PAD_ROWS = listOf(
    listOf("1", "2", "3"),
    listOf("4", "5", "6"),
    listOf("7", "8", "9")
)

/**
 * The same rows with 7-8-9 on top; reversed() flips only the row order, so each row still reads as
 * ascending digits left to right.
 */
val NUMBER_PAD_ROWS_789 = NUMBER_PAD_ROWS.reversed()

/**
 * When showPopup is true it composes itself once more with showPopup = false inside a new
 * punctuation provider, so the body below runs once per call, on the non-popup path. labelSize,
 * shadowColor and actionLabelSize are accepted but not passed to NumberRows, which sets its own
 * label sizes.
 */
@Composable
fun NumberKeyboardLayout(
    onKey: (String) -> Unit,
    backgroundColor: Color,
    keyColor: Color,
    textColor: Color,
    pressedColor: Color,
    shadowColor: Color,
    enabled: Boolean,
    keyRadius: Dp,
    keyHeight: Dp,
    labelSize: Float,
    keySpacingHorizontal: Dp?,
    keySpacingVertical: Dp?,
    modifier: Modifier,
    onSwipeAction: (String) -> Unit,
    showPunctuation: Boolean,
    actionLabelSize: TextUnit,
    showPopup: Boolean,
    actionLabel: String
) {
    // Recursion is at most one level deep because the nested call passes showPopup = false.
    if (showPopup) {
        // Null when no punctuation is provided above; the safe call then skips copy() and null is
        // provided again.
        val punctuation = LocalKeyboardPunctuation.current

        // Re-render the layout with its own copy of the punctuation settings
        CompositionLocalProvider(LocalKeyboardPunctuation provides punctuation?.copy()) {
            NumberKeyboardLayout(
                onKey = onKey,
                backgroundColor = backgroundColor,
                keyColor = keyColor,
                textColor = textColor,
                pressedColor = pressedColor,
                shadowColor = shadowColor,
                enabled = enabled,
                keyRadius = keyRadius,
                keyHeight = keyHeight,
                labelSize = labelSize,
                keySpacingHorizontal = keySpacingHorizontal,
                keySpacingVertical = keySpacingVertical,
                modifier = modifier,
                onSwipeAction = onSwipeAction,
                showPunctuation = showPunctuation,
                actionLabelSize = actionLabelSize,
                showPopup = false,
                actionLabel = actionLabel
            )
        }
        // Returning here keeps the spacing scope below from also being composed next to the nested
        // call.
        return
    }
    // The spacing overrides go in as raw dp floats; a null Dp stays null inside the Pair instead
    // of becoming zero.
    KeyboardKeySpacingScope(
        modifier,
        4.4117646f,
        KeyVisualPolicy.T9,
        showPunctuation,
        true,
        Pair(keySpacingHorizontal?.value, keySpacingVertical?.value)
    ) {
        // onKeyPreview is a no-op from this entry point, so the dot key's previews do nothing
        // here.
        NumberRows(
            onKey = onKey,
            backgroundColor = backgroundColor,
            keyColor = keyColor,
            textColor = textColor,
            enabled = enabled,
            keyRadius = keyRadius,
            keyHeight = keyHeight,
            onSwipeAction = onSwipeAction,
            onKeyPreview = { _, _ -> },
            pressedColor = pressedColor,
            actionLabel = actionLabel
        )
    }
}

/**
 * Splits the height 3:1 between the upper band and the bottom row, so the bottom row gets a
 * quarter. Across the upper band the rail, digit grid and action column weigh 0.8, 3.4 and 0.8 out
 * of 5.0, which gives 16%, 68% and 16% of the width.
 */
@Composable
fun NumberRows(
    onKey: (String) -> Unit,
    backgroundColor: Color,
    keyColor: Color,
    textColor: Color,
    enabled: Boolean,
    keyRadius: Dp,
    keyHeight: Dp,
    onSwipeAction: (String) -> Unit,
    onKeyPreview: (String, Boolean) -> Unit,
    pressedColor: Color,
    actionLabel: String
) {
    // The rail's label size comes from the shared key metrics, not from any caller-supplied
    // labelSize.
    val labelSize = KeyboardKeyMetrics.LabelSize
    // Used as the size for the digit keys, the "@" key, the dot key and the action key's fontSize.
    val actionLabelSize = TextUnit.Unspecified
    // The stored NUMBER preference is resolved into the concrete list the rail shows; that list's
    // length sets how many rail cells there are.
    val sideSymbols = SideSymbolTarget.NUMBER.resolve(
        LocalKeyboardInputPreferences.current.symbolsFor(SideSymbolTarget.NUMBER)
    )
    // numberPadTop789 only chooses between the two row lists above; the keys and their outputs are
    // the same either way.
    val numberRows = if (LocalKeyboardInputPreferences.current.numberPadTop789) NUMBER_PAD_ROWS_789 else NUMBER_PAD_ROWS

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(3f)
        ) {
            NumberSymbolRail(
                symbols = sideSymbols,
                onKey = onKey,
                onSwipeAction = onSwipeAction,
                backgroundColor = backgroundColor,
                keyColor = keyColor,
                labelSize = labelSize,
                enabled = enabled,
                keyRadius = keyRadius,
                keyHeight = keyHeight,
                modifier = Modifier
                    .weight(0.8f)
                    .fillMaxHeight()
                    .testTag("number-operators")
                    .padding(scaledKeyVisualPadding())
                // The rail joins the key-gap light (keyGapLightSource(GapLightKind.NONE)) once
                // KeyGapLight is in the build.
            )

            Column(
                modifier = Modifier
                    .weight(3.4f)
                    .fillMaxHeight()
            ) {
                // Each of the three rows weighs 1, so the grid height splits equally; each digit
                // key also weighs 1, so every row splits into thirds.
                numberRows.forEach { rowKeys ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                    ) {
                        // The digit string is the label, the text sent to onKey and the test-tag
                        // suffix, e.g. "number-digit:5".
                        rowKeys.forEach { numberKey ->
                            KeyButton(
                                numberKey,
                                { onKey(numberKey) },
                                backgroundColor,
                                keyColor,
                                Modifier
                                    .weight(1f)
                                    .fillMaxHeight()
                                    .testTag("number-digit:$numberKey"),
                                actionLabelSize,
                                shadowElevation = shadowOf(enabled, keyRadius),
                                onPress = { onSwipeAction(numberKey) },
                            )
                        }
                    }
                }
            }

            // Each of the three keys weighs 1, so backspace, space and "@" each take a third of
            // the column height.
            Column(modifier = Modifier
                .weight(0.8f)
                .fillMaxHeight()
                .testTag("number-actions")) {
                // Tap, long press and hold-repeat all send "backspace", so holding keeps deleting;
                // swipe up sends "clear" and swipe down sends "undo". Its shadow is set through
                // keyShadow and keyRadius directly instead of through shadowOf.
                SwipeableIconKeyButton(
                    rememberVectorPainter(Icons.Rounded.Backspace),
                    { onKey("backspace") },
                    textColor,
                    pressedColor,
                    Modifier
                        .weight(1f)
                        .testTag("number-delete-key"),
                    contentDescription = "清空",
                    onLongPress = { onKey("backspace") },
                    onRepeat = { onKey("backspace") },
                    onPress = { onSwipeAction("backspace") },
                    swipeUpLabel = "上滑清空",
                    swipeDownLabel = "下滑撤回",
                    onSwipeUp = { onKey("clear") },
                    onSwipeDown = { onKey("undo") },
                    repeatOnHold = true,
                    keyShadow = enabled,
                    shadowElevation = keyRadius,
                )
                // Sends a single space character, with its label drawn in keyColor.
                SpaceKeyButton(
                    { onKey(" ") },
                    backgroundColor = backgroundColor,
                    textColor = keyColor,
                    label = "空格",
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    shadowElevation = shadowOf(enabled, keyRadius),
                    onPress = { onSwipeAction(" ") },
                )
                // Sends "@", taking the last third of the action column.
                KeyButton(
                    "@",
                    { onKey("@") },
                    backgroundColor,
                    keyColor,
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .testTag("number-at-key"),
                    actionLabelSize,
                    shadowElevation = shadowOf(enabled, keyRadius),
                    onPress = { onSwipeAction("@") },
                )
            }
        }
        // With weight 1 against the upper band's 3, this row takes the bottom quarter of the pad.
        Row(modifier = Modifier
            .fillMaxWidth()
            .weight(1f)) {
            // Mode keys come first, in an order that swapModeKeys can flip, and each weighs 0.8.
            // If two keys come back, the row totals 0.8 + 0.8 + 1.8000001 + 0.8 + 0.8, which is
            // about 5.0, the same as the upper band.
            modeSlotOrder(LocalKeyboardInputPreferences.current.swapModeKeys).forEach { keyboardMode ->
                KeyboardModeKey(
                    keyboardMode,
                    3,
                    onKey,
                    textColor,
                    pressedColor,
                    Modifier.weight(0.8f).fillMaxHeight(),
                    onSwipeAction,
                    enabled,
                    keyRadius,
                )
            }
            // Zero is the widest key in the row and sends "0".
            KeyButton(
                "0",
                { onKey("0") },
                backgroundColor,
                keyColor,
                Modifier
                    .weight(1.8000001f)
                    .fillMaxHeight()
                    .testTag("number-zero"),
                actionLabelSize,
                shadowElevation = shadowOf(enabled, keyRadius),
                onPress = { onSwipeAction("0") },
            )
            // Read during composition, so a changed preference applies on the next recomposition.
            val bottomPunctuationSwipeUp = LocalKeyboardInputPreferences.current.bottomPunctuationSwipeUp
            // The swipe-up to ":" works only when bottomPunctuationSwipeUp is on. The hint shows
            // only when that swipe is on.
            SwipeableKeyButton(
                ".",
                { onKey(".") },
                backgroundColor,
                keyColor,
                Modifier
                    .weight(0.8f)
                    .fillMaxHeight()
                    .testTag("number-dot-key"),
                swipeUpLabel = ":",
                showHint = bottomPunctuationSwipeUp,
                swipeUpEnabled = bottomPunctuationSwipeUp,
                swipeUpText = ":",
                onSwipeText = { text -> onKey(text) },
                onKeyPreview = onKeyPreview,
                onPress = { onSwipeAction(".") },
                labelSize = actionLabelSize,
                keyShadow = enabled,
                shadowElevation = keyRadius,
            )
            // Shows the caller's actionLabel but always sends "enter"; it has no onPress, so it
            // reports nothing to onSwipeAction.
            ActionKeyButton(
                actionLabel,
                { onKey("enter") },
                textColor,
                pressedColor,
                Modifier.weight(0.8f).fillMaxHeight(),
                fontSize = actionLabelSize,
            )
        }
    }
}

/**
 * One flat rail cell that is transparent until pressed, so the rail's background shows through. A
 * tap calls onClick and a long press calls onLongPress; detectTapGestures does not also report a
 * tap once the long press has fired.
 */
@Composable
fun NumberSymbolKey(
    label: String,
    onClick: () -> Unit,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier,
    onLongPress: (() -> Unit)?,
    labelSize: TextUnit
) {
    var isPressed by remember { mutableStateOf(false) }
    // pointerInput(Unit) never restarts its gesture coroutine, so the handlers read these updated
    // holders to reach the latest lambdas rather than those from the first composition.
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongPress by rememberUpdatedState(onLongPress)
    // The release feedback depends only on whether a long-press handler exists; it can be null, in
    // which case nothing runs on release.
    val currentReleaseFeedback by rememberUpdatedState(keyReleaseOrShared(null, onLongPress != null))

    val frosted = LocalKeyboardInputPreferences.current.frostedGlass

    // The pressed tint goes through frostedKeyColor, with backgroundColor at 70% alpha as one of
    // its inputs.
    val fillBrush = if (isPressed)
        frostedKeyColor(backgroundColor, textColor, frosted, backgroundColor.copy(alpha = 0.7f), true)
    else
        Color.Transparent

    val backgroundModifier = modifier.background(fillBrush, RectangleShape)

    BoxWithConstraints(
        modifier = backgroundModifier.pointerInput(Unit) {
            // onPress fires at touch-down; tryAwaitRelease suspends until lift or cancel, so
            // isPressed is cleared and the feedback runs in both cases.
            detectTapGestures(
                onPress = {
                    isPressed = true
                    tryAwaitRelease()
                    isPressed = false
                    currentReleaseFeedback?.invoke()
                },
                onLongPress = { currentOnLongPress?.invoke() },
                onTap = { currentOnClick() }
            )
        },
        contentAlignment = Alignment.Center
    ) {
        BasicText(
            text = label,
            maxLines = 1,
            style = TextStyle(
                fontSize = labelSize,
                color = textColor
            )
        )
    }
}

/**
 * Draws the symbol cells on one shared rounded background, with an optional shadow underneath.
 */
@Composable
fun NumberSymbolRail(
    symbols: List<String>,
    onKey: (String) -> Unit,
    onSwipeAction: (String) -> Unit,
    backgroundColor: Color,
    keyColor: Color,
    labelSize: TextUnit,
    enabled: Boolean,
    keyRadius: Dp,
    keyHeight: Dp,
    modifier: Modifier
) {
    val density = LocalDensity.current
    val frosted = LocalKeyboardInputPreferences.current.frostedGlass
    val keyShape = KeyShapes.current
    // Crisp shadow drawn behind the rail; skipped when frosted glass is on
    val shadowModifier = remember(enabled, keyRadius, keyHeight, keyShape.ordinal, density, backgroundColor, frosted.enabled) {
        if (enabled && !frosted.enabled) {
            // The shadow is shifted down by keyRadius in pixels, e.g. 2dp at density 3 gives 6px.
            val shadowOffsetPx = with(density) { keyRadius.toPx() }
            // Shadow corners follow the key shape's radius for keyHeight.
            val cornerRadiusPx = with(density) { keyShape.radius(keyHeight).toPx() }
            val shadowColor = crispShadowColor(backgroundColor)
            // drawBehind sits before clip in the chain, so the shadow is not clipped and can show
            // below the rail's bottom edge.
            Modifier.drawBehind {
                // Same size as the rail, only shifted down, so under an opaque rail just a strip
                // below the bottom edge stays visible.
                drawRoundRect(
                    color = shadowColor,
                    topLeft = Offset(0f, shadowOffsetPx),
                    size = size,
                    cornerRadius = CornerRadius(cornerRadiusPx, cornerRadiusPx)
                )
            }
        } else Modifier
    }

    // The rail clips with LocalKeyCornerRadius, a different source from the key-shape radius used
    // for the shadow corners.
    val railShape = RoundedCornerShape(LocalKeyCornerRadius.current)

    BoxWithConstraints(
        modifier = modifier
            .then(shadowModifier)
            .clip(railShape)
            .background(
                frostedKeyColor(backgroundColor, keyColor, frosted),
                RectangleShape
            )
    ) {
        // Full cell grid: the rail height is split equally by symbols.size
        Column(modifier = Modifier.fillMaxSize()) {
            // With an empty list no cells are made, but the rail's background and shadow still
            // draw.
            repeat(symbols.size) { index ->
                val numberKey = symbols[index]
                // A tap sends the symbol through onKey, and a long press reports it to
                // onSwipeAction.
                NumberSymbolKey(
                    label = numberKey,
                    onClick = { onKey(numberKey) },
                    backgroundColor = backgroundColor,
                    textColor = keyColor,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    onLongPress = { onSwipeAction(numberKey) },
                    labelSize = labelSize
                )
            }
        }
    }
}

/** A key's shadow elevation (dp): [elevation] while [shadow] is on, else none. */
private fun shadowOf(shadow: Boolean, elevation: Dp): Float = if (shadow) elevation.value else 0f

/**
 * Maps the current input to the name of the spacing settings section used for the number pad.
 */
fun numberKeyboardSpacingSection(profile: InputProfile, isNineKey: Boolean): String = when {
    // Checked first, so it overrides the layout kind: a T9 profile with isNineKey true still
    // yields "number".
    isNineKey -> "number"
    // A kana keypad with isNineKey false yields "japanese_kana".
    profile.layout.kind == LayoutKind.KANA_KEYPAD -> "japanese_kana"
    // A T9 layout with isNineKey false yields "t9"; every other kind falls through to "number".
    profile.layout.kind == LayoutKind.T9 -> "t9"
    else -> "number"
}
