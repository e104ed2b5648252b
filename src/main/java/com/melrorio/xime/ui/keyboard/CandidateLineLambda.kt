/*
 * Holds the data for one candidate line and, when invoked inside a ColumnScope, forwards it to
 * CandidateLine.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.melrorio.xime.ui.settings.CandidateLine

internal class CandidateLineLambda(
    private val name: String,
    private val subtitle: String,
    private val candidates: List<String>,
    private val highlighted: Boolean,
    private val showSubtitle: Boolean,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        CandidateLine(
            name,
            candidates,
            subtitle.takeIf { showSubtitle },
            highlighted,
        )
    }
}
