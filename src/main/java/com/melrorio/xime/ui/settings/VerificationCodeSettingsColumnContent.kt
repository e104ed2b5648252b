/*
 * Builds the verification-code settings section inside a column: a toggle for copying codes from
 * new SMS, an error note when the SMS permission is missing, and a toggle for sending codes to
 * other devices with the paired device as its status text. State and callbacks arrive through the
 * constructor and pass straight to SettingsToggleItem and Text, so a tap only reports the new
 * value; the caller must update its flags and build a new instance for a switch to move.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Devices
import androidx.compose.material.icons.twotone.Sms
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text

internal class VerificationCodeSettingsColumnContent(
    private val smsEnabled: Boolean,
    private val onSmsEnabledChange: (Boolean) -> Unit,
    private val smsPermissionMissing: Boolean,
    private val otherDevicesEnabled: Boolean,
    private val pairedDevice: String?,
    private val onOtherDevicesEnabledChange: (Boolean) -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column {
            SettingsToggleItem(
                icon = Icons.TwoTone.Sms,
                title = "新短信验证码自动复制",
                subtitle = "只复制新短信里的验证码，不读历史短信、不进剪贴板历史，10 分钟后删除",
                checked = smsEnabled,
                onCheckedChange = onSmsEnabledChange,
            )
            // The note appears only while the permission flag is true, directly beneath the SMS
            // toggle it explains.
            if (smsPermissionMissing) {
                // The theme's error colour marks this as a problem to fix rather than a plain
                // hint.
                Text(
                    text = "未获得短信权限。请在系统设置 → 应用 → CyIME → 权限里允许接收短信，再回到这里。",
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            // ═══════════════════════════════════════════════════
            // 第二段：多端配对
            // ═══════════════════════════════════════════════════
            SettingsToggleItem(
                icon = Icons.TwoTone.Devices,
                title = "验证码发到其他设备",
                subtitle = "只发给已配对的设备，不进历史，3 分钟后清除",
                checked = otherDevicesEnabled && pairedDevice == null,
                onCheckedChange = onOtherDevicesEnabledChange,
                statusText = pairedDevice,
            )
        }
    }
}
