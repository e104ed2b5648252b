/*
 * Holds every argument of one GuideText.PreviewChoiceCard call, including its composable content
 * slot, and replays them when invoked, so a card can be configured now and composed later.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class PreviewChoiceCardCall(
    private val text: String,
    private val selected: Boolean,
    private val width: Float,
    private val height: Float,
    private val colorA: Color,
    private val colorB: Color,
    private val colorC: Color,
    private val label: String?,
    private val onClick: () -> Unit,
    private val flag: Boolean,
    private val flag2: Boolean,
    private val extra: String?,
    private val content: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Arguments follow field order, so the two Boolean flags and the two nullable strings can
        // be swapped without a compile error.
        GuideText.PreviewChoiceCard(
            text,
            selected,
            width,
            height,
            colorA,
            colorB,
            colorC,
            label,
            onClick,
            flag,
            flag2,
            extra,
            content,
        )
    }
}
