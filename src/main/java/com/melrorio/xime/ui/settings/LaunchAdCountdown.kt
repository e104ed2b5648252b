/*
 * Lowers secondsLeft by one after each one-second delay while it is above zero, then calls close;
 * a starting value of zero or less closes at once.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

internal class LaunchAdCountdown(val close: () -> Unit, val secondsLeft: MutableIntState) {

    suspend fun countdown() {
        while (secondsLeft.intValue > 0) {
            delay(1_000)
            secondsLeft.intValue--
        }
        close()
    }
}
