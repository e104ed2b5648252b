/*
 * Stores two flags and forwards them unchanged to CandidateStrip whenever the instance is invoked.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable

internal class CandidateStripContent(
    private val highlighted: Boolean,
    private val expanded: Boolean,
) {
    @Composable
    operator fun invoke() {
        CandidateStrip(highlighted, expanded)
    }
}
