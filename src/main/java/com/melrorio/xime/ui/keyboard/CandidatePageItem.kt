package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One candidate of the expanded page: its text (and comment when shown); a tap commits it, a hold
// runs the long-press action.
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun CandidatePageItem(
    item: CandidateEntry,
    onCommitText: () -> Unit,
    textColor: Color,
    modifier: Modifier,
    onCandidateLongPress: () -> Unit,
    showComments: Boolean,
    candidateTextSize: Int,
) {
    Box(modifier.combinedClickable(onLongClick = onCandidateLongPress, onClick = onCommitText), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(item.text, color = textColor, fontSize = candidateTextSize.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (showComments && item.comment.isNotEmpty()) Text(item.comment, color = textColor.copy(alpha = 0.6f), fontSize = 11.sp, maxLines = 1)
        }
    }
}

// The line between two candidates of a row of the expanded page.
@Composable
internal fun FlexRowDivider(color: Color) {
    Box(Modifier.width(1.dp).fillMaxHeight().background(color))
}
