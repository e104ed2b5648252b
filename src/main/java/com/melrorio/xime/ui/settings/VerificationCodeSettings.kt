package com.melrorio.xime.ui.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.melrorio.xime.clipboard.sync.WindowsDevices

/** Stores whether a new SMS's code is offered ("sms_code_enabled", read by SmsCodeReceiver) and shows it. */
internal fun verificationCodeSettingsSetEnabled(context: Context, on: Boolean, enabled: MutableState<Boolean>) {
    context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit().putBoolean("sms_code_enabled", on).apply()
    enabled.value = on
}

/** The two verification-code switches: offer a new SMS's code here, and send it to the paired computers. */
@Composable
internal fun VerificationCodeSettingsCard(
    smsEnabled: Boolean,
    smsPermissionMissing: Boolean,
    otherDevicesEnabled: Boolean,
    pairedDevice: String?,
    onSmsEnabledChange: (Boolean) -> Unit,
    onOtherDevicesEnabledChange: (Boolean) -> Unit,
) {
    Column {
        VerificationCodeSettingsColumnContent(
            smsEnabled, onSmsEnabledChange, smsPermissionMissing, otherDevicesEnabled, pairedDevice, onOtherDevicesEnabledChange,
        )(this)
    }
}

/**
 * The clipboard settings' verification-code section. Turning the SMS code on asks for RECEIVE_SMS
 * first; the relay switch stands only while a computer is paired ([pairedDevice] carries the note
 * that none is).
 */
@Composable
fun PluginEntries.VerificationCodeSettings() {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE) }
    val permissionRequested = remember { mutableStateOf(false) }
    val enabled = remember { mutableStateOf(false) }
    val relay = remember { mutableStateOf(prefs.getBoolean("sms_code_relay", false)) }
    val paired by WindowsDevices.paired.collectAsState()
    val toggle = VerificationCodeSettingsToggleAction(context, permissionRequested, enabled)
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { toggle() }
    LaunchedEffect(Unit) { toggle() }
    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
    VerificationCodeSettingsCardContent(
        enabled.value,
        permissionRequested.value && !granted,
        relay.value,
        if (paired == null) "还没有配对的电脑" else null,
        { on ->
            if (on && !granted) {
                permissionRequested.value = true
                launcher.launch(Manifest.permission.RECEIVE_SMS)
            } else {
                verificationCodeSettingsSetEnabled(context, on, enabled)
            }
        },
        { on ->
            prefs.edit().putBoolean("sms_code_relay", on).apply()
            relay.value = on
        },
    )()
}
