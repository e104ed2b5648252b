/*
 * Wraps a stall and its two click callbacks in a parameterless composable object, which passes
 * them unchanged to PreparationStallNotice.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable

private class PreparationStallNoticeEntry(
    private val stall: PreparationStall,
    private val onPrimaryClick: () -> Unit,
    private val onSecondaryClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PreparationStallNotice(stall, onPrimaryClick, onSecondaryClick)
    }
}
