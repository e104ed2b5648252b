/*
 * Shows a PreeditLabel moved by pixel offsets through a custom layout. The outer box reports the
 * label's measured size, so the offset moves where the label is drawn without changing the space
 * the box takes in its parent.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

@Suppress("FunctionName", "ktlint:standard:function-naming")
@Composable
internal fun AnchoredPreeditLabel(
    anchorOffset: IntArray,
    verticalOffset: Float,
    text: String,
    visuals: CandidateBarVisuals,
    onSelect: (Int?) -> Unit,
    availableWidth: Float,
    modifier: Modifier,
    textColor: Color,
) {
    Box(
        modifier = Modifier.layout { measurable, constraints ->
            val placeable = measurable.measure(constraints)
            layout(placeable.width, placeable.height) {
                // anchorOffset must have at least one element, and only index 0 is read.
                // verticalOffset is rounded, so 12.6f places the label at y=13.
                placeable.place(anchorOffset[0], verticalOffset.roundToInt())
            }
        },
    ) {
        // availableWidth is read as dp minus a 16dp margin, so 360f caps the label at 344.dp. The
        // label is at least 44dp tall, shows up to three lines, and the caller's modifier is
        // applied last.
        PreeditLabel(
            text,
            visuals,
            onSelect,
            modifier = Modifier
                .widthIn(max = (availableWidth - 16f).dp)
                .heightIn(min = 44.dp)
                .padding(vertical = 6.dp)
                .then(modifier),
            textColor = textColor,
            maxLines = 3,
        )
    }
}
