/*
 * Forces the shared "more" flag to false whenever the compact-strip, candidate or collapse inputs
 * change and any of them rules the expanded panel out.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

@Composable
private fun HardwareKeyboardToolbarCollapse(
    hasCandidates: Boolean,
    collapseTools: Boolean,
    compactStrip: Boolean,
    moreExpanded: MutableState<Boolean>,
) {
    LaunchedEffect(compactStrip, hasCandidates, collapseTools) {
        // This effect only ever closes the panel; reopening is left to the more toggle.
        if (!compactStrip || hasCandidates || collapseTools) {
            moreExpanded.value = false
        }
    }
}
