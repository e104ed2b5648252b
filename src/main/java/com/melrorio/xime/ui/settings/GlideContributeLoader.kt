/*
 * Reloads the contribute deck. It first empties deck and marks it not ready, then builds the list
 * with deckOf on the IO dispatcher for the current mode and own flag. Finally it restores the
 * saved position from the glide_contribute preferences and publishes the list and readiness.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 重新加载投稿列表：先清空并标记未就绪，在 IO 线程取回列表后，
 * 恢复上次保存的位置，写入 `deck` 并标记就绪。
 */
internal class GlideContributeLoader(
    private val context: Context,
    private val own: Boolean,
    private val ready: MutableState<Boolean>,
    private val deck: MutableState<List<DeckItem>>,
    private val deckOf: (GlideContributeMode, Boolean) -> List<DeckItem>,
    private val mode: MutableState<GlideContributeMode>,
    private val index: MutableIntState,
) {
    suspend operator fun invoke() {
        ready.value = false
        deck.value = emptyList()
        val list = withContext(Dispatchers.IO) {
            deckOf(mode.value, own)
        }
        // The key comes from both mode and own, so each combination keeps its own position, and a
        // missing key yields 0.
        val savedIndex = context.getSharedPreferences("glide_contribute", Context.MODE_PRIVATE)
            .getInt(mode.value.positionKey(own), 0)
        // Index is set before the list and the ready flag, so the position is already in place
        // when ready turns true.
        index.intValue = savedIndex
        deck.value = list
        ready.value = true
    }
}
