package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Corner radius of the keys, as the key configuration sets it. */
val LocalKeyCornerRadius = compositionLocalOf { 8.dp }

/** Sizes shared by the keys. */
object KeyboardKeyMetrics {
    /** Label size of a letter key when its caller gives none. */
    val LabelSize: TextUnit = 20.sp
}

/** Gap around each key's face inside its cell. */
private val KeyFacePaddingH = 3.dp
private val KeyFacePaddingV = 4.dp

/**
 * The face every key draws: a rounded card of [backgroundColor] with [cornerRadius] (dp) and
 * [shadowElevation] (dp), darkened while pressed. A tap calls [onClick]; a long press calls
 * [onLongClick] when there is one, else nothing. A disabled key takes no touches and draws faded.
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
    content: @Composable () -> Unit,
) {
    var pressed by remember { mutableStateOf(false) }
    val click by rememberUpdatedState(onClick)
    val longClick by rememberUpdatedState(onLongClick)
    val doubleClick by rememberUpdatedState(onDoubleClick)
    val shape = RoundedCornerShape(cornerRadius.coerceAtLeast(0f).dp)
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
            .pointerInput(onLongClick != null, onDoubleClick != null) {
                detectTapGestures(
                    onPress = {
                        pressed = true
                        try {
                            tryAwaitRelease()
                        } finally {
                            pressed = false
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
) {
    KeyFace(onClick, backgroundColor, modifier, onLongClick, isEnabled, cornerRadius, shadowElevation, text) {
        Text(
            text = text,
            color = textColor,
            fontSize = if (fontSize != TextUnit.Unspecified) fontSize else KeyboardKeyMetrics.LabelSize,
            fontFamily = AppFonts.keyFontFamily,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = if (tabularFigures) TextStyle(fontFeatureSettings = "tnum") else TextStyle.Default,
        )
    }
}

/**
 * A key that shows [painter]; [label] names it for accessibility. [gapLightKind] is how the key
 * starts the light between the keys once that light is drawn (KeyGapLight).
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
) {
    // A swipe on an icon key does what its long press would when it has no long press of its own.
    val longClick = onLongClick ?: onSwipe
    KeyFace(
        onClick, backgroundColor, modifier, longClick, enabled,
        cornerRadius, 0f, label, onDoubleClick,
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
) {
    KeyFace(onClick, backgroundColor, modifier, onLongClick, isEnabled, cornerRadius, shadowElevation, label) {
        Text(
            text = label,
            color = textColor.copy(alpha = 0.7f),
            fontSize = labelFontSize,
            fontFamily = AppFonts.keyFontFamily,
            maxLines = 1,
        )
    }
}
