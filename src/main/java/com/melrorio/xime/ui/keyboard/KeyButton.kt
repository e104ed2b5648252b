package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import com.melrorio.xime.ui.theme.KeyShapes
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import com.melrorio.xime.settings.FrostedGlassConfig
import androidx.compose.ui.unit.sp
import kotlin.math.floor
import kotlin.math.roundToInt

/** Corner radius of the keys, as the key configuration sets it. */
val LocalKeyCornerRadius = compositionLocalOf { 8.dp }

/** Sizes shared by the keys. */
object KeyboardKeyMetrics {
    /** Label size of a letter key when its caller gives none. */
    val LabelSize: TextUnit = 20.sp

    /** The margin a key keeps around its long-press menu, also an icon key's default icon size. */
    val LongPressMenuMargin: Dp = 24.dp

    /** The menu item under a finger [dx] (px) from where the menu opened on [startIndex], [step] per item. */
    fun longPressMenuStep(dx: Float, step: Float, startIndex: Int, count: Int): Int =
        (startIndex + (dx / step).roundToInt()).coerceIn(0, count - 1)

    /** The menu cell of [cells] under a finger at [x] (px). */
    fun longPressMenuIndex(x: Float, cells: LongPressMenuCells, count: Int): Int =
        floor((x - cells.left) / cells.cellWidth).toInt().coerceIn(0, count - 1)
}

/** The solid shadow drawn under a key face of [background]: the face darkened, at the face's alpha. */
fun crispShadowColor(background: Color): Color =
    Color.Black.copy(alpha = 0.28f).compositeOver(background.copy(alpha = 1f)).copy(alpha = background.alpha)

/**
 * The fill of a key face of [color] ([pressedColor] while [pressed]) at [opacity]; under frosted
 * glass the face lets the blurred background through at the glass's key opacity. [textColor] is
 * the label drawn on it.
 */
fun frostedKeyColor(
    color: Color,
    textColor: Color,
    frostedGlass: FrostedGlassConfig,
    pressedColor: Color = color,
    pressed: Boolean = false,
    opacity: Float = 1f,
): Color {
    val face = if (pressed) pressedColor else color
    val glass = if (frostedGlass.enabled) frostedGlass.keyOpacity else 1f
    return face.copy(alpha = (face.alpha * glass * opacity).coerceIn(0f, 1f))
}

/**
 * Draws [face] (the key's clipped, filled face) and, when key glow is on and [enabled], a soft
 * halo of the label colour round it while a finger is down on the key; [glowSize] and [glowOffset]
 * size and move the halo (an icon key's icon), else it follows the whole face.
 */
@Composable
fun Modifier.keyGlow(
    face: Modifier,
    glowSize: DpSize? = null,
    glowOffset: DpOffset = DpOffset.Zero,
    enabled: Boolean = true,
): Modifier {
    if (!enabled || !LocalKeyboardInputPreferences.current.keyGlowEnabled) return this.then(face)
    var down by remember { mutableStateOf(false) }
    return this
        .pointerInput(Unit) {
            awaitPointerEventScope {
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    down = event.changes.any { it.pressed }
                }
            }
        }
        .drawBehind {
            if (!down) return@drawBehind
            val w = glowSize?.width?.toPx() ?: size.width
            val h = glowSize?.height?.toPx() ?: size.height
            val center = Offset(size.width / 2f + glowOffset.x.toPx(), size.height / 2f + glowOffset.y.toPx())
            drawCircle(
                Brush.radialGradient(listOf(Color.White.copy(alpha = 0.45f), Color.Transparent), center, maxOf(w, h) * 0.75f),
                radius = maxOf(w, h) * 0.75f,
                center = center,
            )
        }
        .then(face)
}

/** Gap around each key's face inside its cell. */
private val KeyFacePaddingH = 3.dp
private val KeyFacePaddingV = 4.dp

/**
 * The face every key draws: a rounded card of [backgroundColor] with [cornerRadius] (dp) and
 * [shadowElevation] (dp), darkened while pressed. A tap calls [onClick]; a long press calls
 * [onLongClick] when there is one, else nothing; a key with a [pointerHandler] of its own takes its
 * touches through it instead. A disabled key takes no touches and draws faded.
 */
@Composable
private fun KeyFace(
    onClick: () -> Unit,
    backgroundColor: Color,
    modifier: Modifier,
    onLongClick: (() -> Unit)?,
    isEnabled: Boolean,
    cornerRadius: Float,
    shadowElevation: Float,
    description: String,
    onDoubleClick: (() -> Unit)? = null,
    onPress: (() -> Unit)? = null,
    onRelease: (() -> Unit)? = null,
    pointerHandler: PointerInputEventHandler? = null,
    gapLightKind: GapLightKind = GapLightKind.PRESS,
    content: @Composable () -> Unit,
) {
    var pressed by remember { mutableStateOf(false) }
    val press by rememberUpdatedState(onPress)
    val release by rememberUpdatedState(onRelease)
    val click by rememberUpdatedState(onClick)
    val longClick by rememberUpdatedState(onLongClick)
    val doubleClick by rememberUpdatedState(onDoubleClick)
    // The key shape chosen in the settings (直角 … 更圆) scales the corner.
    val shape = RoundedCornerShape(KeyShapes.current.radius(cornerRadius.coerceAtLeast(0f).dp))
    // Pressing darkens the face by a fifth.
    val face = if (pressed) Color.Black.copy(alpha = 0.2f).compositeOver(backgroundColor) else backgroundColor
    val touch = if (!isEnabled) {
        Modifier
    } else {
        Modifier
            .semantics {
                role = Role.Button
                contentDescription = description
                onClick { click(); true }
            }
            .pointerInput(onLongClick != null, onDoubleClick != null, pointerHandler) {
                if (pointerHandler != null) return@pointerInput with(pointerHandler) { invoke() }
                detectTapGestures(
                    onPress = {
                        pressed = true
                        press?.invoke()
                        try {
                            tryAwaitRelease()
                        } finally {
                            pressed = false
                            release?.invoke()
                        }
                    },
                    onLongPress = if (onLongClick != null) ({ longClick?.invoke() }) else null,
                    onDoubleTap = if (onDoubleClick != null) ({ doubleClick?.invoke() }) else null,
                    onTap = { click() },
                )
            }
    }
    Box(
        modifier = modifier.then(touch),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = KeyFacePaddingH, vertical = KeyFacePaddingV)
                // The face is a key of the light between the keys, where the keyboard draws it (LocalKeyGapLight).
                .then(keyGapLightSource(gapLightKind))
                .shadow(shadowElevation.coerceAtLeast(0f).dp, shape, clip = false)
                .background(face, shape)
                .alpha(if (isEnabled) 1f else 0.4f),
            contentAlignment = Alignment.Center,
        ) {
            content()
        }
    }
}

/** A key labelled with [text]. */
@Composable
fun KeyButton(
    text: String,
    onClick: () -> Unit,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = TextUnit.Unspecified,
    onLongClick: (() -> Unit)? = null,
    isEnabled: Boolean = true,
    cornerRadius: Float = LocalKeyCornerRadius.current.value,
    shadowElevation: Float = 0f,
    tabularFigures: Boolean = false,
    onPress: (() -> Unit)? = null,
    pointerHandler: PointerInputEventHandler? = null,
) {
    KeyFace(onClick, backgroundColor, modifier, onLongClick, isEnabled, cornerRadius, shadowElevation, text, onPress = onPress, pointerHandler = pointerHandler) {
        androidx.compose.material3.Text(
            text = text,
            color = textColor,
            fontSize = if (fontSize != TextUnit.Unspecified) fontSize else KeyboardKeyMetrics.LabelSize,
            fontFamily = AppFonts.keyFontFamily,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = if (tabularFigures) TextStyle(fontFeatureSettings = "tnum") else TextStyle.Default,
        )
        // A letter's long-press menu while it is open.
        (pointerHandler as? LongPressMenuHolder)?.takeIf { it.longPressMenu.isLongPress }?.let { holder ->
            val menu = holder.longPressMenu
            // Drawn over the cells a slide picks (the face is inset from the key's edge).
            val left = holder.longPressMenuCells?.let { with(LocalDensity.current) { it.left.toDp() } - KeyFacePaddingH }
            Box(Modifier.fillMaxSize()) { LongPressMenu(menu.longPressItems, menu.selectedLongPressIndex, backgroundColor, textColor, left) }
        }
    }
}

/**
 * A key that shows [painter]; [label] names it for accessibility. [gapLightKind] is how the key
 * starts the light between the keys (KeyGapLight).
 */
@Composable
fun IconKeyButton(
    painter: Painter,
    onClick: () -> Unit,
    backgroundColor: Color,
    contentColor: Color,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    onSwipe: (() -> Unit)? = null,
    enabled: Boolean = true,
    iconAlpha: Float = 1f,
    cornerRadius: Float = LocalKeyCornerRadius.current.value,
    label: String = "",
    gapLightKind: GapLightKind = GapLightKind.PRESS,
    onDoubleClick: (() -> Unit)? = null,
    pointerHandler: PointerInputEventHandler? = null,
) {
    // A swipe on an icon key does what its long press would when it has no long press of its own.
    val longClick = onLongClick ?: onSwipe
    KeyFace(
        onClick, backgroundColor, modifier, longClick, enabled,
        cornerRadius, 0f, label, onDoubleClick, pointerHandler = pointerHandler, gapLightKind = gapLightKind,
    ) {
        Icon(painter, contentDescription = label, tint = contentColor.copy(alpha = contentColor.alpha * iconAlpha))
    }
}

/** The space bar: [label] (the input language or "空格") in a smaller type. */
@Composable
fun SpaceKeyButton(
    onClick: () -> Unit,
    isEnabled: Boolean = true,
    backgroundColor: Color,
    textColor: Color,
    label: String,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    cornerRadius: Float = LocalKeyCornerRadius.current.value,
    shadowElevation: Float = 0f,
    labelFontSize: TextUnit = 13.sp,
    onPress: (() -> Unit)? = null,
    onRelease: (() -> Unit)? = null,
    pointerHandler: PointerInputEventHandler? = null,
) {
    KeyFace(onClick, backgroundColor, modifier, onLongClick, isEnabled, cornerRadius, shadowElevation, label, onPress = onPress, onRelease = onRelease, pointerHandler = pointerHandler) {
        Text(
            text = label,
            color = textColor.copy(alpha = 0.7f),
            fontSize = labelFontSize,
            fontFamily = AppFonts.keyFontFamily,
            maxLines = 1,
        )
    }
}

/**
 * The nine-key pad's space bar: [label] with a swipe up ([onSwipeUp], hinted by [swipeUpHint]
 * when [showSwipeHint]). [sttEnabled], [voiceSticky] and [onVoiceModeChange] are the voice state
 * the bar reflects.
 */
@Composable
fun SpaceKeyButton(
    onClick: () -> Unit,
    backgroundColor: Color,
    textColor: Color,
    label: String,
    modifier: Modifier,
    onPress: (() -> Unit)?,
    voiceSticky: Boolean,
    sttEnabled: Boolean,
    onVoiceModeChange: ((Boolean) -> Unit)?,
    keyShadow: Boolean,
    shadowElevation: Dp,
    cornerRadius: Dp,
    onSwipeUp: (() -> Unit)?,
    swipeUpHint: String?,
    showSwipeHint: Boolean,
    swipeUpLabel: String?,
) {
    SwipeableKeyButton(
        text = label,
        onClick = onClick,
        backgroundColor = backgroundColor,
        textColor = textColor,
        modifier = modifier.testTag("space-key"),
        swipeUpLabel = swipeUpHint,
        showHint = showSwipeHint,
        onSwipeUp = onSwipeUp,
        onPress = onPress,
        labelSize = 13.sp,
        keyShadow = keyShadow,
        shadowElevation = shadowElevation,
    )
}
