/*
 * Builds the about page inside the keyboard settings scaffold: the app name and version, two link
 * buttons, a section of rows that hand off to the caller's callbacks, and a launch-poster toggle.
 * The toggle's state is read once from the "kime_settings" shared preferences and written back on
 * each change, so the stored value and the switch move together. The two top buttons, the
 * usage-guide row and the bottom button build their click handlers from
 * AboutScreenKtExternalSyntheticLambda10, each with the uri handler and a distinct index.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.BugReport
import androidx.compose.material.icons.twotone.Description
import androidx.compose.material.icons.twotone.EmojiEmotions
import androidx.compose.material.icons.twotone.Favorite
import androidx.compose.material.icons.twotone.NewReleases
import androidx.compose.material.icons.twotone.PrivacyTip
import androidx.compose.material.icons.twotone.Storage
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrorio.xime.BuildConfig
import com.melrorio.xime.R
import com.melrorio.xime.ui.i18n.Text

/**
 * The about page: the app and its version, the author's and the project's pages, then the rows
 * that open release notes, acknowledgements, the privacy policy, licences, the usage guide, the
 * log viewer and storage, and the launch-poster switch (AboutScreenContentLambda, body 0).
 */
@Composable
fun AboutContent(
    onReleaseNotes: () -> Unit,
    onAcknowledgements: () -> Unit,
    onPrivacy: () -> Unit,
    onLicenses: () -> Unit,
    onLogViewer: () -> Unit,
    onStorage: () -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // The cast throws if the composition provides a uri handler of another type.
    val handler = LocalUriHandler.current as AndroidUriHandler
    // A remember with no keys reads the preference only when the page enters composition, so later
    // outside changes are not picked up while it stays shown.
    val posterEnabled = remember {
        mutableStateOf(context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getBoolean("launch_ad_easter_egg", false))
    }
    KeyboardSettingsScaffold("关于", onBack) { padding ->
        Column(
            Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp).testTag("about-page"),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
                // The version name and code come from BuildConfig and are fixed at build time.
                Text(
                    "版本 ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The same handler is passed with index 0 here and index 1 on the next button.
                    TextButton(onClick = AboutScreenKtExternalSyntheticLambda10(handler, 0)) { Text("作者主页") }
                    TextButton(onClick = AboutScreenKtExternalSyntheticLambda10(handler, 1)) { Text("项目主页") }
                }
            }
            // One SettingsRowDivider sits between each pair of rows.
            SettingsSection("关于") {
                SettingsItem(Icons.TwoTone.NewReleases, "更新内容", "", onReleaseNotes)
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.Favorite, "鸣谢", "", onAcknowledgements)
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.PrivacyTip, "隐私策略", "", onPrivacy)
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.Description, "开源许可证", "", onLicenses)
                SettingsRowDivider()
                // Unlike its neighbours, this row uses no caller callback; its click handler is
                // built here with index 2.
                SettingsItem(Icons.TwoTone.Description, "使用文档", "", AboutScreenKtExternalSyntheticLambda10(handler, 2))
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.BugReport, "日志查看器", "", onLogViewer)
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.Storage, "存储空间", "", onStorage)
                SettingsRowDivider()
                // The switch shows posterEnabled.value, so it reflects the saved value on entry
                // and every toggle afterwards.
                SettingsToggleItem(
                    Icons.TwoTone.EmojiEmotions, "启用开屏广告", "", posterEnabled.value,
                    { enabled ->
                        posterEnabled.value = enabled
                        // apply writes asynchronously, so the in-memory state is set first and the
                        // switch updates at once.
                        context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                            .putBoolean("launch_ad_easter_egg", enabled).apply()
                        // Switching on shows the poster once as a preview; switching off only saves.
                        if (enabled) LaunchAdEgg.`previewRequest$delegate`.intValue++
                    },
                )
            }
            // Uses index 4 with the same handler and is centred in the column under the settings
            // section.
            TextButton(onClick = AboutScreenKtExternalSyntheticLambda10(handler, 4), modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Text("CC0 1.0", style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
