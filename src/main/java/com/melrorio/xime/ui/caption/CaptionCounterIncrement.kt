/*
 * A no-argument callback that adds one to the shared integer state each time it is called.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.runtime.MutableIntState

class CaptionCounterIncrement(
    val state: MutableIntState,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        state.intValue += 1
    }
}
