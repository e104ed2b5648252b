/*
 * Holds an id set, a title and a text and, when invoked, renders PerformanceCostTotalNote with
 * them and a plain Modifier.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class PerformanceCostNoteLambda8(
    private val ids: Set<String>,
    private val title: String,
    private val text: String
) {
    @Composable
    operator fun invoke() {
        PerformanceCostTotalNote(ids, title, text, Modifier)
    }
}
