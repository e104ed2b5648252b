/*
 * Reacts to input devices being added, changed or removed by re-reading the service's hardware
 * keyboard connection. Only when the connected flag actually flips does it re-apply compact mode
 * and request cursor updates.
 */
package com.melrorio.xime.service

import android.hardware.input.InputManager

internal class HardwareInputListener(
    private val service: XimeInputMethodService,
) : InputManager.InputDeviceListener {
    override fun onInputDeviceAdded(deviceId: Int) = refresh()

    override fun onInputDeviceChanged(deviceId: Int) = refresh()

    override fun onInputDeviceRemoved(deviceId: Int) = refresh()

    fun refresh() {
        // Captured before the update so that a change can be detected afterwards.
        val previousConnected = service.hardwareKeyboardDisplay.connected
        service.updateHardwareKeyboardConnection()
        if (previousConnected != service.hardwareKeyboardDisplay.connected) {
            service.applyCompactMode()
            service.requestHardwareCursorUpdates()
            // With game passthrough on, a visible input view is hidden.
            if (service.hardwareGamePassthrough && service.isInputViewShown) {
                service.requestHideSelf(0)
            }
        }
    }
}
