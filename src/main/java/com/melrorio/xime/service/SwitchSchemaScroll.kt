/*
 * Scrolls to the end of the content when stayInHandwriting is set, skipping while maxValue is
 * Int.MAX_VALUE, which ScrollState reports before the size is known.
 */
package com.melrorio.xime.service

import androidx.compose.foundation.ScrollState

internal class SwitchSchemaScroll(
    private val state: ScrollState,
    private val stayInHandwriting: Boolean,
) {
    suspend fun run() {
        val max = state.maxValue
        if (stayInHandwriting && max != Int.MAX_VALUE) {
            state.scrollTo(max)
        }
    }
}
