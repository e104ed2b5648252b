/*
 * Updates the follow flag from touch state and scroll position. A touch turns following off and
 * cancels the glide job; once released at the bottom, following turns back on. Both classId
 * branches apply the same rule.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Job

/** 触摸时停止跟随并取消进行中的 glide 任务；未触摸且已到底部时恢复跟随。 */
suspend fun captionChatAutoFollow(touching: MutableState<Boolean>, following: MutableState<Boolean>, glide: MutableState<Job?>, atBottom: State<Boolean>, classId: Int) {
    when (classId) {
        0 -> {
            if (touching.value) {
                following.value = false
                // A null job is skipped, so this is harmless when no glide is running.
                glide.value?.cancel()
            } else if (atBottom.value) {
                // When released but not at the bottom, following keeps its current value.
                following.value = true
            }
        }
        else -> {
            if (touching.value) {
                following.value = false
                glide.value?.cancel()
            } else if (atBottom.value) {
                following.value = true
            }
        }
    }
}
