/*
 * Fills a lazy list with one item per candidate, giving every item the same
 * CandidateBarItemContent built from this builder's fields.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Holds every value the item content needs; the builder itself only decides how many items there
 * are.
 */
internal class CandidateBarItemsBuilder(
    private val spacing: Dp,
    private val height: Dp,
    private val initialCount: Int,
    private val colorA: Color,
    private val colorB: Color,
    private val state: State<Any>,
    private val callbacks: CandidateBarCallbacks,
    private val visuals: CandidateBarVisuals,
    private val candidates: List<String>,
    private val associations: List<String>,
    private val previews: List<String>,
    private val map: Map<String, Any>,
    private val map1: Map<String, Any>,
    private val progress: (() -> Number)?,
    private val onPick: ((Any?) -> Unit)?,
    private val rememberCount: Boolean,
    private val isSelected: Boolean,
    private val showAssociations: Boolean,
) : (LazyListScope) -> Unit {
    override fun invoke(content: LazyListScope) {
        // Only candidates.size sets the count, so associations and previews add no items here;
        // arguments go by position and must stay in CandidateBarItemContent's constructor order.
        content.items(count = candidates.size, itemContent = CandidateBarItemContent(spacing, height, initialCount, colorA, colorB, state, callbacks, visuals, associations, candidates, previews, map, map1, progress, onPick, rememberCount, isSelected, showAssociations))
    }
}
