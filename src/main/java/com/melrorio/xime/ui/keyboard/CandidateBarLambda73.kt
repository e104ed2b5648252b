/*
 * Draw callback that draws beneath a top feather edge. It places the feather's top in the panel's
 * own coordinates by subtracting the panel's window y offset from the source's top. It then passes
 * that top, the source height and a nested CandidateBarLambda128 drawing callback to
 * drawUnderTopFeather. The callback receives the shared backdrop, the color, the overlay alpha and
 * the same offset state.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.melrorio.xime.ui.theme.GlassTopFeatherSource
import com.melrorio.xime.ui.theme.SharedKeyboardBackdrop
import com.melrorio.xime.ui.theme.drawUnderTopFeather

class CandidateBarLambda73(private val sourceRefArg: GlassTopFeatherSource?, private val panelLeftWindowPxArg: MutableState<Offset>, private val sharedBackdrop: SharedKeyboardBackdrop, private val sheetBackdropColor: Color, private val sheetBackdropOverlayAlpha: Float) : Function1<DrawScope, Unit> {
        override fun invoke(p1: DrawScope) {
            val scope = p1
            val sourceRef = sourceRefArg
            val topPx = sourceRef?.top?.value
            // Feather top relative to the panel's vertical window offset.
            val leftWindowPx = if (sourceRef == null || topPx == null) {
                // A missing source or an unknown top gives null rather than a made-up position.
                null
            } else {
                // For example, a top of 900 px with the panel at y 600 gives 300 px.
                topPx - panelLeftWindowPxArg.value.y
            }
            // The height falls back to 0f when there is no source.
            scope.drawUnderTopFeather(
                leftWindowPx,
                sourceRef?.heightPx ?: 0f,
                CandidateBarLambda128(
                    sharedBackdrop,
                    sheetBackdropColor,
                    sheetBackdropOverlayAlpha,
                    panelLeftWindowPxArg,
                ),
            )
        }
    }
