package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Reloads the recent list from storage while the pager has settled away from the recent page.
 */
internal class KaomojiRecentEffect(
    private val pager: PagerState,
    private val context: Context,
    private val recent: MutableState<List<String>>,
    private val classId: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * classId 0 reads the kaomoji key.
     */
    private val recentKey: String
        get() = if (classId == 0) "recent_kaomoji" else "recent_emojis"

    override suspend fun invoke(scope: CoroutineScope) {
        // While page 0 is settled, the shown list stays as it is; it reloads only after another
        // page has settled.
        if (pager.settledPage != 0) {
            recent.value =
                RecentExpressions.get(context, recentKey)
        }
    }
}
