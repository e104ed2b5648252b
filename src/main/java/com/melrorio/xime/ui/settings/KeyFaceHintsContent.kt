/*
 * Draws a row of sample key faces, pairing each key entry with a hint entry by position. Three
 * flags decide which small texts appear on each face: sub-label and tag together, top hint, and
 * bottom hint. The main label shrinks when sub-labels are on, and a note follows the row only when
 * all three flags are off. The caller passes its ColumnScope to invoke, and the row and note
 * become children of that layout.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text

/**
 * Each keys entry is (label, subLabel, tag) and each hints entry is (topHint, bottomHint); the two
 * lists are matched by index.
 */
internal class KeyFaceHintsContent(
    private val showSubLabels: Boolean,
    private val showTopHints: Boolean,
    private val showBottomHints: Boolean,
    private val labelColor: Color,
    private val keys: List<Triple<String, String?, String>>,
    private val hints: List<Pair<String, String>>,
    private val subLabelColor: Color,
    private val cornerColor: Color,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Makes the passed ColumnScope the receiver, so the Row and the note emitted here land in
        // the caller's column.
        with(scope) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // zip stops at the shorter list, so with 4 keys and 3 hints only 3 faces are
                    // drawn; an empty list draws none.
                    keys.zip(hints).forEach { (k, h) ->
                        val (label, subLabel, tag) = k
                        val (topHint, bottomHint) = h
                        // Clip and border use the same 7.dp rounded shape, so the fill and outline
                        // corners line up on the 48 by 54 dp face.
                        Box(
                            modifier = Modifier
                                .size(48.dp, 54.dp)
                                .clip(RoundedCornerShape(7.dp))
                                .background(MaterialTheme.colorScheme.surface)
                                .border(0.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(7.dp)),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The centered label is 16.sp when sub-labels are shown and 20.sp
                            // otherwise.
                            Text(
                                label,
                                color = labelColor,
                                fontSize = if (showSubLabels) 16.sp else 20.sp,
                                modifier = Modifier.align(Alignment.Center),
                            )
                            // A null subLabel is skipped, while the tag below still appears
                            // whenever showSubLabels is true.
                            if (showSubLabels && subLabel != null) {
                                Text(
                                    subLabel,
                                    color = subLabelColor,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Medium,
                                    modifier = Modifier.align(Alignment.TopStart).padding(start = 4.dp, top = 2.dp),
                                )
                            }
                            if (showSubLabels) {
                                Text(
                                    tag,
                                    color = subLabelColor,
                                    fontSize = 10.sp,
                                    modifier = Modifier.align(Alignment.BottomEnd).padding(end = 4.dp, bottom = 2.dp),
                                )
                            }
                            // Each small text takes a different corner (sub-label top-left, tag
                            // bottom-right, top hint top-right, bottom hint bottom-left), so none
                            // overlap.
                            if (showTopHints) {
                                Text(
                                    topHint,
                                    color = cornerColor,
                                    fontSize = 10.sp,
                                    modifier = Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 4.dp),
                                )
                            }
                            if (showBottomHints) {
                                Text(
                                    bottomHint,
                                    color = cornerColor,
                                    fontSize = 10.sp,
                                    modifier = Modifier.align(Alignment.BottomStart).padding(start = 4.dp, bottom = 2.dp),
                                )
                            }
                        }
                    }
                }
                // Explains the plain key faces when no hint is drawn on them.
                if (!showSubLabels && !showTopHints && !showBottomHints) {
                    // A fixed note in the label color with its alpha set to 0.7, wrapping to at
                    // most two lines.
                    Text(
                        "键上只有字母，滑动照样能输入符号",
                        color = labelColor.copy(alpha = 0.7f),
                        fontSize = 12.sp,
                        maxLines = 2,
                    )
                }
            }
    }
}
