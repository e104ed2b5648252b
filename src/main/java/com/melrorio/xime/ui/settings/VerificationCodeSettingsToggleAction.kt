/*
 * Provides two no-argument actions that bring settings switches in line with the "kime_settings"
 * preferences. The toggle action checks RECEIVE_SMS on each call and, based on that and whether a
 * permission request is pending, finishes enabling, reloads the saved flag or forces the switch
 * off. The confirm action closes the prompt and saves the clipboard option as on.
 */
package com.melrorio.xime.ui.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

internal class VerificationCodeSettingsToggleAction(
    private val context: Context,
    private val permissionRequested: MutableState<Boolean>,
    private val enabled: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val granted =
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECEIVE_SMS,
            ) == PackageManager.PERMISSION_GRANTED

        // A pending request together with a grant means the user has just allowed it, so enabling
        // is completed now.
        if (permissionRequested.value && granted) {
            // Cleared first so that a later call takes the reload branch instead of repeating the
            // enabling step.
            permissionRequested.value = false
            verificationCodeSettingsSetEnabled(context, true, enabled)
        } else if (granted) {
            // With permission and no pending request, the switch mirrors the saved value, which is
            // false if it was never written.
            enabled.value =
                context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                    .getBoolean("sms_code_enabled", false)
        } else {
            // Without permission, the switch shows off whatever is stored.
            enabled.value = false
        }
    }
}

// Hides the prompt, turns the option on and stores it in the settings.
private class ClipboardSensitiveCaptureConfirmAction(
    private val context: Context,
    private val dialogVisible: MutableState<Boolean>,
    private val captureEnabled: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dialogVisible.value = false
        captureEnabled.value = true
        context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("clipboard_sensitive_capture", true)
            .apply()
    }
}
