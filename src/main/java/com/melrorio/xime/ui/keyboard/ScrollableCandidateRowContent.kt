/*
 * Wraps a ScrollableCandidateRow call in an object usable as composable content, fixing all its
 * arguments at construction and forwarding them unchanged on each invocation.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Fields are passed by position, so their order must match ScrollableCandidateRow's parameters; a
 * change to either parameter list needs the other updated.
 */
internal class ScrollableCandidateRowContent(
    private val candidates: List<String>,
    private val associations: List<String>,
    private val previews: List<String>,
    private val visuals: CandidateBarVisuals,
    private val callbacks: CandidateBarCallbacks,
    private val highlight: Color,
    private val initialCount: Int,
    private val rememberCount: Boolean,
    private val spacing: Dp,
    private val height: Dp,
    private val visibleRange: IntRange?,
    private val selectedIndex: Int,
    private val onPick: ((Int) -> Unit)?,
    private val map: Map<String, Long>,
    private val selection: Any?,
    private val progress: (() -> Number)?,
    private val onScroll: (() -> Unit)?,
    private val map1: Map<String, Int>,
    private val showIndicator: Boolean,
    private val onChange: ((Int) -> Unit)?,
    private val onAnchor: (() -> Unit)?,
    private val showAssociations: Boolean,
) : @Composable () -> Unit {
    /**
     * Each call passes the same captured values, so showing new data needs a new instance.
     */
    override fun invoke() {
        ScrollableCandidateRow(candidates, associations, previews, visuals, callbacks, highlight, initialCount, rememberCount, spacing, height, visibleRange, selectedIndex, onPick, map, selection, progress, onScroll, map1, showIndicator, onChange, onAnchor, showAssociations)
    }
}
