/*
 * Turns an action key's label into an icon, colours and a gap-light kind, then draws it through
 * IconKeyButton. The first ActionKeyButton takes colours from LocalFunctionKeyColors for the "删除"
 * label and from LocalEnterKeyColors for every other label, using the caller's colours when that
 * local is null. Both locals default to null, so without a provider the passed colours are used.
 * The nine-key overload adds an optional shadow and a touch-down listener to the modifier, then
 * delegates to the first overload.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.automirrored.filled.KeyboardReturn
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.NavigateNext
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.TextUnit

/** 动作键（删除键以外）专用颜色，为 null 时回退到传入的颜色 */
val LocalEnterKeyColors = staticCompositionLocalOf<KeyboardKeyColors?> { null }

/** 功能键专用颜色（此处用于删除键），为 null 时回退到传入的颜色 */
val LocalFunctionKeyColors = staticCompositionLocalOf<KeyboardKeyColors?> { null }

/**
 * 动作键按钮（删除、回车等）
 * 使用 ImageVector 图标
 */
@Composable
fun ActionKeyButton(
    text: String,
    onClick: () -> Unit,
    backgroundColor: Color,
    contentColor: Color,
    modifier: Modifier,
    onLongClick: (() -> Unit)? = null,
    onSwipe: (() -> Unit)? = null,
    fontSize: TextUnit = TextUnit.Unspecified,
    enabled: Boolean = true,
    iconAlpha: Float = 1.0f,
    cornerRadius: Float = 8f,
    onDoubleClick: (() -> Unit)? = null,
    pointerHandler: PointerInputEventHandler? = null,
) {
    val imageVector = actionKeyIcon(text)
    // The match is exact string equality, and this one flag selects both the colour source and the
    // gap-light kind.
    val isDelete = text == "删除"
    val keyColors = if (isDelete) LocalFunctionKeyColors.current else LocalEnterKeyColors.current
    // Foreground and background come from the same provided object, so a provider replaces both
    // colours together and cannot override only one.
    val resolvedFgColor = if (keyColors != null) keyColors.foreground else contentColor
    val resolvedBgColor = if (keyColors != null) keyColors.background else backgroundColor
    // 删除键用 PULL，其他动作键用 SWEEP
    val gapLightKind = if (isDelete) GapLightKind.PULL else GapLightKind.SWEEP

    IconKeyButton(
        painter = rememberVectorPainter(imageVector),
        onClick = onClick,
        backgroundColor = resolvedBgColor,
        contentColor = resolvedFgColor,
        modifier = modifier,
        onLongClick = onLongClick,
        onSwipe = onSwipe,
        enabled = enabled,
        iconAlpha = iconAlpha,
        cornerRadius = cornerRadius,
        label = text,
        gapLightKind = gapLightKind,
        onDoubleClick = onDoubleClick,
        pointerHandler = pointerHandler,
    )
}

/**
 * 获取动作键对应的 ImageVector 图标
 */
fun actionKeyIcon(text: String): ImageVector {
    // Labels are matched exactly; "前往" shares the Check icon with "完成" and "确定", and any unlisted
    // label falls back to the return icon.
    return when (text) {
        "发送" -> Icons.AutoMirrored.Filled.Send
        "搜索" -> Icons.Filled.Search
        "删除" -> Icons.AutoMirrored.Filled.Backspace
        "完成", "确定" -> Icons.Filled.Check
        "前往" -> Icons.Filled.Check
        "下一个", "下一步" -> Icons.Filled.NavigateNext
        else -> Icons.AutoMirrored.Filled.KeyboardReturn
    }
}

/** An action key (enter) as the nine-key pad draws it: [onPress] as the finger lands, [onLongPress] when held. */
@Composable
fun ActionKeyButton(
    text: String,
    onClick: () -> Unit,
    backgroundColor: Color,
    contentColor: Color,
    modifier: Modifier,
    onPress: (() -> Unit)?,
    keyShadow: Boolean,
    shadowElevation: Dp,
    cornerRadius: Dp,
    onLongPress: (() -> Unit)?,
) {
    // pointerInput below is keyed on Unit, so its block is not restarted on recomposition; reading
    // onPress through this state lets it call the latest callback instead of the one captured at
    // first composition.
    val press by rememberUpdatedState(onPress)
    // The shadow elevation drops to 0.dp when keyShadow is false, and clip = false leaves the
    // content unclipped. awaitFirstDown with requireUnconsumed = false fires onPress even if
    // another handler already consumed the down, and it consumes nothing itself.
    // cornerRadius.value passes the dp number as a Float, so 8.dp becomes 8f.
    ActionKeyButton(
        text = text,
        onClick = onClick,
        backgroundColor = backgroundColor,
        contentColor = contentColor,
        modifier = modifier
            .shadow(if (keyShadow) shadowElevation else 0.dp, RoundedCornerShape(cornerRadius), clip = false)
            .pointerInput(Unit) { awaitEachGesture { awaitFirstDown(requireUnconsumed = false); press?.invoke() } },
        onLongClick = onLongPress,
        cornerRadius = cornerRadius.value,
    )
}
