/*
 * Returns the lazy-list item content for one caption turn. It reads turns[index], so the index
 * must be within the list. The bubble is aligned right when the speaker id is -1, and left
 * otherwise, including a null speaker. Fade-in and placement changes are animated.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** 转写列表条目：字幕气泡。说话人 id 为 -1 的气泡靠右，其余靠左。 */
fun captionTurnItem(
    turns: ArrayList<Turn>,
    lines: Int,
    maxWidth: Dp,
    onPrimary: (SpeakerUi) -> Unit,
    onSecondary: (Turn) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val turn = turns[index]
    val self = turn.speaker?.id == -1
    Box(
        modifier = Modifier.fillMaxWidth().animateItem(
            fadeInSpec = tween(320),
            placementSpec = tween(360, easing = FastOutSlowInEasing),
        ),
        contentAlignment = if (self) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // The Box fills the width only to align the bubble, while the bubble itself is capped at
        // maxWidth; lines and both callbacks pass straight to Message.
        Message(turn, self, lines, Modifier.widthIn(max = maxWidth), onPrimary, onSecondary)
    }
}
