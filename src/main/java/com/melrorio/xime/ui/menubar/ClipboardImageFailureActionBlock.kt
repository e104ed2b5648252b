/*
 * Renders a two-line notice text in a flow row, followed by a NoticeAction; kind picks the text,
 * label and action key together, and onAction is passed through unchanged.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ClipboardImageFailureActionBlock(
    val scheme: ColorScheme,
    val onAction: () -> Unit,
    val kind: Int,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        run {
            Text(
                color = scheme.onSurfaceVariant,
                fontSize = 12.sp,
                lineHeight = 18.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(vertical = 5.dp),
                text =
                    when (kind) {
                        // Only kind 0 picks the first message; every other value, negative ones
                        // included, falls to the second.
                        0 -> "\u65e0\u75d5\u6a21\u5f0f\u5f00\u7740\uff0c\u65b0\u590d\u5236\u7684\u5185\u5bb9\u4e0d\u4f1a\u8bb0\u8fdb\u6765"
                        else -> "\u663e\u793a\u6700\u8fd1\u622a\u56fe\u9700\u8981\u76f8\u518c\u6743\u9650"
                    },
            )
            NoticeAction(
                when (kind) {
                    0 -> "\u5173\u95ed\u65e0\u75d5"
                    else -> "\u5141\u8bb8"
                },
                when (kind) {
                    // The action key is clipboard-incognito-off for kind 0 and
                    // clipboard-screenshot-allow otherwise, matching the label chosen just above.
                    0 -> "clipboard-incognito-off"
                    else -> "clipboard-screenshot-allow"
                },
                onAction,
            )
        }
    }
}
