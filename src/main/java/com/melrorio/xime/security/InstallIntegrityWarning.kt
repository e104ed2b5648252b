package com.melrorio.xime.security

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.window.DialogProperties
import com.melrorio.xime.ui.i18n.Text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 签名不匹配时弹一次提示（dismiss 后 session 内不再弹）。
 *
 * Shows the alert dialog only when the check says FOREIGN and it has not been dismissed. The
 * dismissed flag is saveable, so the dialog stays closed across recreation.
 */
@Composable
fun InstallIntegrityWarning() {
    // The application context is used as the key, so an activity change alone does not restart
    // the check.
    val context = LocalContext.current.applicationContext
    // The state starts as null, and null is not FOREIGN. So nothing is drawn until the check
    // reports.
    val integrity by produceState<InstallIntegrity.Result?>(null, context) {
        value = withContext(Dispatchers.IO) { InstallIntegrity.check(context) }
    }
    // rememberSaveable keeps the dismissed flag across configuration changes and saved-state
    // restore.
    var dismissed by rememberSaveable { mutableStateOf(false) }
    if (integrity != InstallIntegrity.Result.FOREIGN || dismissed) return
    val uriHandler = LocalUriHandler.current
    AlertDialog(
        onDismissRequest = { dismissed = true },
        confirmButton = {
            TextButton(onClick = {
                // Set before opening the link, so it stays true even when no app can handle it.
                dismissed = true
                try {
                    uriHandler.openUri("https://releases.example/app/releases")
                } catch (e: Throwable) {
                    // No app could open the link; nothing else to do.
                }
            }) { Text("前往官方下载") }
        },
        dismissButton = { TextButton(onClick = { dismissed = true }) { Text("知道了") } },
        title = { Text("安装包签名异常") },
        text = { Text("当前安装包的签名与官方发布版不一致，可能被第三方修改过。建议从官方渠道重新下载安装。") },
        properties = DialogProperties(dismissOnClickOutside = false),
    )
}
