/*
 * A composable function object that renders either a preedit row or a preedit label, chosen by
 * kind. target is cast to the type the chosen branch needs.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

/** 渲染预编辑行或预编辑标签。 */
internal class PreeditStripSlot(
    private val kind: Int,
    private val target: Any?,
    private val color: Color,
    private val label: String,
    private val width: Float,
    private val onTap: ((Int?) -> Unit)?,
    private val hidden: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // kind 0 selects the row and expects target to be an AnnotatedString; any other kind
        // selects the label and expects CandidateBarVisuals, and a mismatched target throws
        // ClassCastException. In the label branch, hidden removes the tap handler and adds
        // HiddenPreeditBubble, and the width cap is width minus 16 dp, so 320 gives 304 dp.
        when (kind) {
            0 -> PreeditStripRow(target as AnnotatedString, color, label, width, onTap, hidden)
            else -> PreeditLabel(
                displayText = label,
                visuals = target as CandidateBarVisuals,
                onTap = onTap.takeIf { !hidden },
                modifier = Modifier
                    .widthIn(max = (width - 16f).dp)
                    .heightIn(min = 44.dp)
                    .padding(vertical = 6.dp)
                    .then(if (hidden) HiddenPreeditBubble else Modifier),
                textColor = color,
                maxLines = 3,
            )
        }
    }
}
