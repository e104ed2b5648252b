/*
 * Wraps the verification-code settings card as a composable function object: the constructor
 * captures both toggle states, the permission flag, the paired device name and both change
 * callbacks, and invoke hands them unchanged to VerificationCodeSettingsCard.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable

internal class VerificationCodeSettingsCardContent(
    private val smsEnabled: Boolean,
    private val smsPermissionMissing: Boolean,
    private val otherDevicesEnabled: Boolean,
    private val pairedDevice: String?,
    private val onSmsEnabledChange: (Boolean) -> Unit,
    private val onOtherDevicesEnabledChange: (Boolean) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Nothing is read or changed here, so the card shows exactly the state captured at
        // construction.
        VerificationCodeSettingsCard(
            smsEnabled = smsEnabled,
            smsPermissionMissing = smsPermissionMissing,
            otherDevicesEnabled = otherDevicesEnabled,
            pairedDevice = pairedDevice,
            onSmsEnabledChange = onSmsEnabledChange,
            onOtherDevicesEnabledChange = onOtherDevicesEnabledChange,
        )
    }
}
