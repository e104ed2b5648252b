/*
 * Applies one of many fixed updates to a single captured state, chosen by kind. Most kinds store
 * true, false or null; kind 3 increments a counter; kinds 8 and 26 toggle a flag; kinds 23 and 25
 * also act on WindowsDevices. Any kind not listed stores null.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import com.melrorio.xime.clipboard.sync.WindowsDevices

class SideSymbolEditorLambda9(
    val state: MutableState<Any?>,
    val kind: Int,
) : (() -> Unit) {
    override fun invoke() {
        when (kind) {
            0 -> this.state.value = false
            1 -> this.state.value = null
            2 -> this.state.value = null
            // The state must hold an Int or the cast throws; for example, 4 becomes 5.
            3 -> this.state.value = (this.state.value as Int) + 1
            4 -> this.state.value = true
            5 -> this.state.value = false
            6 -> this.state.value = true
            7 -> this.state.value = false
            // The current value must be a Boolean or the cast throws.
            8 -> this.state.value = !(this.state.value as Boolean)
            9 -> this.state.value = false
            10 -> this.state.value = null
            11 -> this.state.value = null
            12 -> this.state.value = null
            13 -> this.state.value = false
            14 -> this.state.value = false
            15 -> this.state.value = null
            16 -> this.state.value = false
            17 -> this.state.value = true
            18 -> this.state.value = true
            19 -> this.state.value = false
            20 -> this.state.value = false
            21 -> this.state.value = false
            22 -> this.state.value = true
            23 -> {
                this.state.value = null
                WindowsDevices.cancelPairing()
            }
            24 -> this.state.value = false
            25 -> {
                // Restarts the device search: it stops WindowsDevices, sets a status message,
                // starts discovery and monitoring, then requests a reconnect. trySend does not
                // suspend, so the request is not delivered if the channel cannot accept it.
                this.state.value = null
                WindowsDevices.stop()
                WindowsDevices._status.value = "正在重新寻找附近电脑…"
                WindowsDevices.startDiscovery()
                WindowsDevices.startMonitor()
                WindowsDevices.reconnect.trySend(Unit)
            }
            26 -> this.state.value = !(this.state.value as Boolean)
            else -> this.state.value = null
        }
    }
}
