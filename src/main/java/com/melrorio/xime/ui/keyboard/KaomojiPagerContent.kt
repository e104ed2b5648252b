/*
 * Chooses what one page of the kaomoji pager shows: page 0 shows the recent list held in recent,
 * and every later page shows the faces of one category. Both sources go to the same grid with the
 * same shared state. An empty source shows a hint instead of an empty grid.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.data.KaomojiCategory
import kotlin.collections.ArrayDeque

/**
 * Page 0 shows the recent entries, page n the faces of category n - 1.
 */
@Composable
internal fun PagerScope.KaomojiPagerContent(
    page: Int,
    categories: List<KaomojiCategory>,
    pager: PagerState,
    textColor: Color,
    context: Context,
    picked: ArrayDeque<String>,
    onSelect: (String) -> Unit,
    recent: MutableState<List<String>>
) {
    if (page == 0) {
        // Reading recent.value here makes the page recompose whenever the list is replaced.
        val recentEntries = recent.value
        when {
            recentEntries.isEmpty() -> {
                PanelEmptyHint(
                    text = "暂无颜文字记录",
                    textColor = textColor,
                    modifier = Modifier.fillMaxSize()
                )
            }
            else -> {
                // Use LazyVerticalGrid for flexible columns
                KaomojiGrid(
                        kaomoji = recentEntries,
                        textColor = textColor,
                        context = context,
                        pager = pager,
                        picked = picked,
                        onSelect = onSelect,
                        recent = recent
                    )
            }
        }
    } else {
        // page must be at most categories.size, or this lookup throws.
        val kaomojis = categories[page - 1].faces
        when {
            kaomojis.isEmpty() -> {
                // A category with no faces shows the same hint text as an empty recent page.
                PanelEmptyHint(
                    text = "暂无颜文字记录",
                    textColor = textColor,
                    modifier = Modifier.fillMaxSize()
                )
            }
            else -> {
                KaomojiGrid(
                        kaomoji = kaomojis,
                        textColor = textColor,
                        context = context,
                        pager = pager,
                        picked = picked,
                        onSelect = onSelect,
                        recent = recent
                    )
            }
        }
    }
}
