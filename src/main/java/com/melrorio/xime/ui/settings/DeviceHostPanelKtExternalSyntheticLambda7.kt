/*
 * Holds the nine inputs of the device-host panel. When invoked with a composer, it calls
 * DeviceHostPanelContent again with all nine; the second argument is ignored.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

class DeviceHostPanelKtExternalSyntheticLambda7(
    @JvmField val enabled: Boolean,
    @JvmField val devices: List<*>?,
    @JvmField val firstText: String?,
    @JvmField val secondText: String?,
    @JvmField val thirdText: String?,
    @JvmField val firstHandler: Function1<*, *>?,
    @JvmField val firstAction: Function0<*>?,
    @JvmField val secondAction: Function0<*>?,
    @JvmField val secondHandler: Function1<*, *>?,
    ignored: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(firstArg: Any?, secondArg: Any?): Any? {
        val composer = firstArg as Composer
        // The change bits passed on come from Updater.updateChangedFlags, not from secondArg.
        val updateChangedFlags = Updater.updateChangedFlags(1572865)
        AboutScreenKt.DeviceHostPanelContent(enabled, devices, firstText, secondText, thirdText, firstHandler,
            firstAction, secondAction, secondHandler, composer, updateChangedFlags)
        return Unit
    }
}
