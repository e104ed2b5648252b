/*
 * Holds the shared pixel sizes and the layout modifier for the clipboard panel underlay. The
 * modifier publishes the screen width and height into ClipboardPanelExpansion after composition.
 * During layout it reads the page row and content heights back to size and offset its child.
 */
@file:JvmName("ClipboardPanelExpansionKt")

package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Constraints

/**
 * 剪贴板面板展开的共享状态，通过 CompositionLocal 提供；子树内任何修饰符都能用 `current` 取到，
 * 未提供时为 null。
 */
internal val LocalClipboardPanelExpansion = staticCompositionLocalOf<ClipboardPanelExpansion?> { null }

/**
 * 底衬区域修饰符：把子项按屏幕宽高测量，自身也占满屏幕大小，并在内容高于页行之上的区域时把子项上移。
 */
internal fun clipboardUnderlaySize(
    expansion: ClipboardPanelExpansion,
    screenHeightPx: Int,
): Modifier = Modifier.composed {
    // Width comes from the window container size, while the height is supplied by the caller.
    val widthPx = LocalWindowInfo.current.containerSize.width

    // SideEffect runs after each successful composition, so these state writes happen outside the
    // composition pass itself.
    SideEffect {
        expansion.screenHeightPx = screenHeightPx
        expansion.screenWidthPx = widthPx
    }

    layout { measurable, _ ->
        val pageRowPx = expansion.pageRowPx
        val contentPx = expansion.contentPx
        // Until all three heights are positive, the underlay takes no space and its child is never
        // measured.
        if (pageRowPx <= 0 || contentPx <= 0 || screenHeightPx <= 0) {
            layout(0, 0) {}
        } else {
            val placeable = measurable.measure(
                Constraints(
                    minWidth = widthPx,
                    maxWidth = widthPx,
                    minHeight = screenHeightPx,
                    maxHeight = screenHeightPx,
                )
            )
            layout(widthPx, screenHeightPx) {
                // 仅当高于页行时才上移（把页行盖住）；否则保持 y=0 充满屏幕（完全展开）。
                val liftPx = screenHeightPx - pageRowPx - contentPx + expansion.extraCoveragePx
                placeable.placeRelative(0, if (liftPx > 0) -liftPx else 0)
            }
        }
    }
}

/**
 * 剪贴板面板展开的共享尺寸（px）：屏幕宽高、页行与内容的高度，以及内容额外盖住的高度。
 */
@Stable
internal class ClipboardPanelExpansion {
    /**
     * Each size is snapshot state starting at 0, so layouts reading them update when they change,
     * and the zero start keeps the underlay at 0x0.
     */
    var screenHeightPx by mutableIntStateOf(0)
    var screenWidthPx by mutableIntStateOf(0)
    var pageRowPx by mutableIntStateOf(0)
    var contentPx by mutableIntStateOf(0)
    var extraCoveragePx by mutableIntStateOf(0)
}
