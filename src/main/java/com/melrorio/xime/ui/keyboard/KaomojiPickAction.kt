package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlin.collections.ArrayDeque

/**
 * Click action of a face: records it as recent, keeps the last 32 picks and selects it.
 */
@Composable
internal fun KaomojiPickAction(
    context: Context,
    face: String,
    pager: PagerState,
    picked: ArrayDeque<String>,
    onSelect: (String) -> Unit,
    recent: MutableState<List<String>>
): () -> Unit {
    return remember(context, face, pager, picked, onSelect) {
        {
            // Recorded first, so the stored list includes this face even when the shown list is
            // not replaced.
            val updated = RecentExpressions.record(context, "recent_kaomoji", face)
            // The shown recent list is only replaced while another page is settled.
            if (pager.settledPage != 0) {
                recent.value = updated
            }
            // Evicts the oldest pick before adding, so at most 32 are kept.
            if (picked.size >= 32) {
                picked.removeFirst()
            }
            picked.addLast(face)
            onSelect(face)
        }
    }
}
