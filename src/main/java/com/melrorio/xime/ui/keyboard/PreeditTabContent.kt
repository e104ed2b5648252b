/*
 * A composable that builds the preedit tab bubble. It resolves a bubble colour, picks a text
 * colour against that colour, and builds the preedit line from state and preeditText. It then
 * passes everything to PreeditTab. hidden is supplied by the caller on each invocation, while all
 * other inputs are captured.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import com.melrorio.xime.ui.theme.LocalMaterialPalette

/**
 * 构建候选栏的预编辑标签泡泡。
 */
internal class PreeditTabContent(
    private val bubbleColor: Color,
    private val visuals: CandidateBarVisuals,
    private val state: CandidateBarState,
    private val preeditText: String,
    private val preferences: KeyboardInputPreferences,
    private val tabWidth: Float,
    private val onPreeditSelected: (Int?) -> Unit,
    private val widthPx: MutableState<Int>,
) : @Composable (Boolean) -> Unit {
    @Composable
    override fun invoke(hidden: Boolean) {
        val palette = LocalMaterialPalette.current
        // When a palette is provided, its surface colour takes priority over the captured
        // bubbleColor, which this local shadows.
        val bubbleColor = palette?.surface ?: bubbleColor
        val frostedGlass = LocalKeyboardInputPreferences.current.frostedGlass
        // Frosted-glass mode and plain mode derive the final colour through different helpers.
        val actualBubbleColor = if (frostedGlass.enabled) {
            floatingPreeditColor(bubbleColor, Color.Unspecified)
        } else {
            preeditBubbleColor(bubbleColor, Color.Unspecified, false, 1f)
        }
        // The text colour is chosen against the bubble colour with alpha forced to 1, so the
        // bubble's translucency does not enter the choice.
        val textColor = readableThemeText(visuals.textColor, actualBubbleColor.copy(alpha = 1f))
        val (line, showSearching) = preeditLineLabel(
            state = state,
            preeditText = preeditText,
            textColor = textColor,
            accentColor = visuals.accentColor,
        )
        val toneLine = LocalPreeditToneText.current
        // When tone text is provided, it is applied to the line through withSameLengthText;
        // otherwise the line is used unchanged.
        val lineWithTones = if (toneLine != null) {
            line.withSameLengthText(toneLine)
        } else {
            line
        }
        // popupWidth converts the pixel width in widthPx to dp using the current density. Because
        // widthPx.value is read during composition, this content recomposes when that width
        // changes.
        PreeditTab(
            line = lineWithTones,
            textColor = textColor,
            bubbleColor = actualBubbleColor,
            style = preferences.preeditStyle,
            align = preferences.preeditAlign,
            barWidth = tabWidth,
            popupWidth = with(LocalDensity.current) { widthPx.value.toDp() },
            onPreeditSelected = onPreeditSelected,
            hidden = hidden,
            showSearching = showSearching,
        )
    }
}
