/*
 * Draws an editing keypad of four rows of navigation and editing keys. The first three rows hold
 * five keys each and the last holds two, and every key reports its string id through onKey. A
 * local selecting flag is flipped by the select key and cleared by other non-arrow keys, and it
 * drives that key's label and highlight. EditorActionKey turns each key into a touch target with
 * tap, long-press repeat and accessibility actions, drawing a shadow from the LocalEditorKeyShadow
 * value the layout provides. A last helper tests whether a point lies at least a clearance away
 * from a rectangle.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.FirstPage
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.KeyboardDoubleArrowLeft
import androidx.compose.material.icons.filled.KeyboardDoubleArrowRight
import androidx.compose.material.icons.filled.LastPage
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.Icon
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Keys composed outside a provider get this default, so they draw no shadow; being a static local,
 * a new provided value recomposes the whole subtree below the provider.
 */
val LocalEditorKeyShadow = staticCompositionLocalOf {
    EditorKeyShadow(enabled = false, elevation = 0.dp, shapeRadius = 0.dp)
}

/**
 * 编辑键盘布局组件
 *
 * 支持撤销、重做、剪切、复制、粘贴、全选等编辑操作。
 */
@Composable
fun EditKeyboardLayout(
    onKey: (String) -> Unit,
    onClose: () -> Unit,
    selectedBackground: Color,
    keyBackground: Color,
    keyForeground: Color,
    panelBackground: Color,
    gapLevel: Int,
    isFloating: Boolean,
    keySize: Dp,
    shadowEnabled: Boolean,
    shadowElevation: Dp,
    shadowRadius: Dp,
    modifier: Modifier,
    enterKeyLabel: String
) {
    // gapLevel is the bottom inset (dp) the panel keeps clear, as the other overlay panels do.
    KeyboardKeySpacingScope(modifier.padding(bottom = gapLevel.dp), 4f, KeyVisualPolicy.T9, isFloating, true, null) {
        // Created once per composition of the layout and kept across recompositions, it is shared
        // by every key's click handler and label.
        val selecting = remember { mutableStateOf(false) }

        // 5 列网格的按键尺寸，四周留白至少为较短边的 7.5%
        fun metricsFor(cellWidth: Float, cellHeight: Float): KeyVisualMetrics {
            // Asks for metrics of a five-column row spanning all five cells, with no height cap
            // and no top padding, then raises each inset to the floor computed below.
            val metrics = keyVisualMetrics(
                KeyVisualPolicy(maxCellHeightDp = Float.MAX_VALUE, topPaddingMaxDp = 0f),
                cellWidth * 5f,
                cellHeight,
                5f
            )
            // The floor is 7.5% of the shorter cell side; for cells of 80 by 60 dp it is 4.5 dp,
            // and a null inset stays null rather than taking the floor.
            val minInset = min(metrics.cellWidthDp, metrics.cellHeightDp) * 0.075f
            return metrics.copy(
                insetX = metrics.insetX?.let { max(it, minInset) },
                insetY = metrics.insetY?.let { max(it, minInset) }
            )
        }

        @Composable
        fun key(
            keyId: String,
            modifier: Modifier,
            shape: Shape? = null,
            offsetX: Dp = 0.dp,
            offsetY: Dp = 0.dp,
            compact: Boolean = false
        ) {
            // The else branch covers "select" and any unlisted id, so both get the text-field icon
            // and a label that switches with the selecting flag.
            val (icon, label) = when (keyId) {
                "select_all" -> Icons.Filled.SelectAll to "全选"
                "delete" -> Icons.Filled.Backspace to "删除"
                "up" -> Icons.Filled.KeyboardArrowUp to "向上"
                "cut" -> Icons.Filled.ContentCut to "剪切"
                "end" -> Icons.Filled.LastPage to "段尾"
                "copy" -> Icons.Filled.ContentCopy to "复制"
                "down" -> Icons.Filled.KeyboardArrowDown to "向下"
                "home" -> Icons.Filled.FirstPage to "段首"
                "left" -> Icons.Filled.KeyboardArrowLeft to "向左"
                "redo" -> Icons.AutoMirrored.Filled.Redo to "重做"
                "undo" -> Icons.AutoMirrored.Filled.Undo to "撤销"
                "enter" -> actionKeyIcon(enterKeyLabel) to enterKeyLabel
                "paste" -> Icons.Filled.ContentPaste to "粘贴"
                "right" -> Icons.Filled.KeyboardArrowRight to "向右"
                "line_start" -> Icons.Filled.KeyboardDoubleArrowLeft to "行首"
                "line_end" -> Icons.Filled.KeyboardDoubleArrowRight to "行尾"
                else -> Icons.Filled.TextFields to (if (selecting.value) "取消选择" else "选择")
            }
            val isArrow = listOf("up", "down", "left", "right").contains(keyId)
            // Only enter and delete take themed colours; every other key falls back to the
            // layout's own background and foreground.
            val colors: KeyboardKeyColors? = when (keyId) {
                "enter" -> LocalEnterKeyColors.current
                "delete" -> LocalFunctionKeyColors.current
                else -> null
            }
            // onKey runs before the flag changes, so the receiver sees each key id first. Select
            // toggles selection, arrows leave it unchanged, and any other key, enter and delete
            // included, ends it.
            val onClick = remember(keyId, onKey, isArrow) {
                {
                    onKey(keyId)
                    if (keyId == "select") {
                        selecting.value = !selecting.value
                    } else if (!isArrow) {
                        selecting.value = false
                    }
                }
            }
            // Priority order: the select key highlighted while selecting, then transparent arrows,
            // then themed colours, then the plain key background.
            val background = if (keyId == "select" && selecting.value) {
                selectedBackground
            } else if (isArrow) {
                Color.Transparent
            } else {
                colors?.background ?: keyBackground
            }
            val contentColor = colors?.foreground ?: keyForeground
            // Arrows, delete and enter repeat while held; other keys fire once per tap.
            val repeatable = isArrow || listOf("delete", "enter").contains(keyId)
            // Arrow icons take a third of keySize, so a 48 dp key gives a 16 dp square; other keys
            // pass null.
            val iconSize = if (isArrow) DpSize(keySize / 3f, keySize / 3f) else null
            // Only paste has a long-press action, and it sends the separate id "clipboard" instead
            // of "paste".
            val onLongClick: (() -> Unit)? = if (keyId == "paste") {
                remember(onKey) { { onKey("clipboard") } }
            } else {
                null
            }
            EditorActionKey(
                icon,
                label,
                onClick,
                background,
                contentColor,
                modifier,
                repeatable,
                isArrow,
                shape,
                compact,
                iconSize,
                offsetX,
                offsetY,
                onLongClick
            )
        }

        // The shadow settings passed to the layout reach every key through this local, not through
        // key parameters.
        CompositionLocalProvider(
            LocalEditorKeyShadow provides EditorKeyShadow(
                enabled = shadowEnabled,
                elevation = shadowElevation,
                shapeRadius = shadowRadius
            )
        ) {
            BoxWithConstraints(Modifier.fillMaxSize().background(panelBackground)) {
                // The last row has two keys and each key takes weight 1, so select_all and enter
                // each span half the width.
                val rows = listOf(
                    listOf("home", "up", "end", "cut", "undo"),
                    listOf("left", "select", "right", "copy", "redo"),
                    listOf("line_start", "down", "line_end", "paste", "delete"),
                    listOf("select_all", "enter")
                )
                // Cell size comes from the constraints: a 360 by 240 dp panel gives 72 by 60 dp
                // cells, because width is split by five and height by the four rows.
                val metrics = metricsFor(maxWidth.value / 5f, maxHeight.value / rows.size)
                val insetX = (metrics.insetX ?: 0f).dp
                val insetY = (metrics.insetY ?: 0f).dp
                Column(Modifier.fillMaxSize()) {
                    rows.forEach { row ->
                        Row(Modifier.fillMaxWidth().weight(1f)) {
                            // Each key's padding is the computed inset, so the touch area fills
                            // the cell and only the visible key shrinks.
                            row.forEach { keyId ->
                                key(
                                    keyId,
                                    Modifier.weight(1f).padding(horizontal = insetX, vertical = insetY),
                                    compact = keyId in listOf("up", "down", "left", "right")
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one key and wires its gestures. A tap or accessibility click calls onClick. A long press
 * calls onLongClick when given, else starts a per-frame repeat for repeatable keys. Pressed state
 * changes the colours.
 */
@Composable
fun EditorActionKey(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    background: Color,
    contentColor: Color,
    modifier: Modifier,
    repeatable: Boolean,
    isArrow: Boolean,
    shape: Shape?,
    compact: Boolean,
    iconSize: DpSize?,
    offsetX: Dp,
    offsetY: Dp,
    onLongClick: (() -> Unit)?
) {
    // pointerInput restarts only when repeatable or hasLongClick change, so the running gesture
    // code reads these updated holders to call the latest lambdas.
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongClick by rememberUpdatedState(onLongClick)
    val hasLongClick = onLongClick != null
    val scope = rememberCoroutineScope()
    // Written by onPress, read by the repeat loop to know when to stop, and read during
    // composition to pick pressed colours.
    val pressed: MutableState<Boolean> = remember { mutableStateOf(false) }
    val shadow = LocalEditorKeyShadow.current
    val density = LocalDensity.current
    val frostedGlass = LocalKeyboardInputPreferences.current.frostedGlass
    // Arrow keys and frosted-glass mode get no shadow. Otherwise the shadow is a rounded rect the
    // size of the key, shifted down by the elevation, so 2 dp at density 3 moves it 6 px.
    val shadowModifier = remember(shadow, density, background, isArrow, frostedGlass.enabled) {
        if (shadow.enabled && !isArrow && !frostedGlass.enabled) {
            val elevationPx = with(density) { shadow.elevation.toPx() }
            val radiusPx = with(density) { shadow.shapeRadius.toPx() }
            val shadowColor = crispShadowColor(background)
            Modifier.drawBehind {
                drawRoundRect(
                    color = shadowColor,
                    topLeft = Offset(0f, elevationPx),
                    size = size,
                    cornerRadius = CornerRadius(radiusPx, radiusPx)
                )
            }
        } else {
            Modifier
        }
    }
    // Semantics merges the icon and label into one button named by the label; a long-click action
    // is only exposed when a handler exists.
    val inputModifier = modifier
        .fillMaxSize()
        .semantics(mergeDescendants = true) {
            contentDescription = label
            role = Role.Button
            onClick {
                currentOnClick()
                true
            }
            if (hasLongClick) {
                onLongClick {
                    currentOnLongClick?.invoke()
                    true
                }
            }
        }
        .pointerInput(repeatable, hasLongClick) {
            // detectTapGestures does not deliver onTap for a press that turned into a long press,
            // so a held key triggers either its long action or the repeat loop, never a trailing
            // tap as well.
            detectTapGestures(
                onPress = {
                    pressed.value = true
                    tryAwaitRelease()
                    pressed.value = false
                },
                onLongPress = {
                    val longClick = currentOnLongClick
                    if (hasLongClick && longClick != null) {
                        // A long-press handler takes precedence, so paste never repeats even if
                        // marked repeatable.
                        longClick()
                    } else if (repeatable) {
                        // 按住时逐帧重复触发
                        scope.launch {
                            // The loop runs in the composition's scope and ends once onPress sets
                            // pressed back to false after release.
                            while (pressed.value) {
                                currentOnClick()
                                // Suspending until the next frame paces repeats at the frame rate
                                // and lets the release be processed; without it the loop would
                                // never yield.
                                withFrameNanos { }
                            }
                        }
                    }
                },
                onTap = { currentOnClick() }
            )
        }
    // Padding is applied after the input modifiers, so the whole cell stays touchable while the
    // drawn key is inset; arrows are not inset.
    val paddedModifier = inputModifier.padding(
        if (isArrow) PaddingValues(0.dp) else scaledKeyVisualPadding(PaddingValues(2.dp))
    )
    // The shadow sits before the rounded-corner clip, so that clip does not cut it; a supplied
    // shape still clips it.
    val clippedModifier = (if (shape != null) Modifier.clip(shape) else Modifier)
        .then(shadowModifier)
        .clip(RoundedCornerShape(LocalKeyCornerRadius.current))
    // A pressed arrow shows its content colour at 18% alpha, because its normal background is
    // transparent.
    val baseColor = if (isArrow && pressed.value) contentColor.copy(alpha = 0.18f) else background
    // The pressed tint is used only when key glow is off, leaving press feedback to keyGlow
    // otherwise.
    val usePressedColor = if (pressed.value) {
        !LocalKeyboardInputPreferences.current.keyGlowEnabled
    } else {
        false
    }
    val pressedColor = if (usePressedColor) contentColor.copy(alpha = 0.18f) else background
    // Non-arrow keys are opaque, while arrows show a background only while pressed.
    val backgroundAlpha = if (!isArrow) 1f else if (pressed.value) 0.18f else 0f
    BoxWithConstraints(
        modifier = paddedModifier.keyGlow(
            clippedModifier.background(
                frostedKeyColor(
                    baseColor,
                    contentColor,
                    frostedGlass,
                    pressedColor,
                    pressed.value,
                    opacity = backgroundAlpha
                )
            ),
            iconSize,
            if (isArrow) DpOffset(offsetX, offsetY) else DpOffset.Zero,
            !isArrow
        ),
        contentAlignment = Alignment.Center
    ) {
        // Compact keys and arrows show only the offset icon; other keys stack the icon above the
        // label.
        if (compact || isArrow) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = contentColor,
                modifier = Modifier.offset(offsetX, offsetY)
            )
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = contentColor
                )
                Text(text = label, color = contentColor)
            }
        }
    }
}

/**
 * 点到矩形（中心与半宽高）的距离是否不小于 [clearance]。
 */
internal fun editorCornerContentOffsetFits(
    centerX: Float,
    halfWidth: Float,
    centerY: Float,
    halfHeight: Float,
    clearance: Float,
    point: Offset
): Boolean {
    // Each axis gives how far the point lies outside the rectangle, clamped to zero inside it; for
    // centre (10, 10), half sizes 4 and 3 and point (17, 10), dx is 3 and dy is 0.
    val dx = (abs(point.x - centerX) - halfWidth).coerceAtLeast(0f)
    val dy = (abs(point.y - centerY) - halfHeight).coerceAtLeast(0f)
    // Comparing squared lengths avoids a square root. The example's distance of 3 passes a
    // clearance of 3, while a point inside the rectangle passes only a clearance of 0.
    return dy * dy + dx * dx >= clearance * clearance
}
