/*
 * When its disposable effect ends, dispose calls DeviceHost.closeOffer to close the device-host
 * offer.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.DisposableEffectResult
import com.melrorio.xime.clipboard.sync.DeviceHost

class DeviceHostPanelKtDeviceHostPanelOnDispose : DisposableEffectResult {
    override fun dispose() {
        DeviceHost.closeOffer()
    }
}
