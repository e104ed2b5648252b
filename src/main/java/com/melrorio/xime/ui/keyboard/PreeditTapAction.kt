/*
 * A tap handler for the preedit. It first records where the bubble came from, then reports a
 * cursor position through onPreeditSelected.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntRect

/** 点击预编辑时记录泡泡来源，并回调点击位置之前的字母数。 */
internal class PreeditTapAction(
    private val originState: MutableState<PreeditOrigin?>?,
    private val rectState: MutableState<IntRect?>,
    private val onPreeditSelected: (Int?) -> Unit,
    private val skipLetters: Boolean,
    private val point: PreeditTapPoint,
    private val tapX: Float,
    private val originWidth: Float,
    private val originScale: Float,
) : () -> Unit {
    override fun invoke() {
        // With no recorded rect, the origin becomes null. Otherwise the origin width is
        // originWidth times originScale, so 100 and 1.5 give 150.
        originState?.value = rectState.value?.let {
            PreeditOrigin(
                it,
                Color.Transparent.value.toLong(),
                originWidth * originScale,
            )
        }
        // When skipLetters is set, null is sent instead of the letter count.
        val cursor = if (skipLetters) null else point.lettersBefore(tapX)
        onPreeditSelected(cursor)
    }
}
