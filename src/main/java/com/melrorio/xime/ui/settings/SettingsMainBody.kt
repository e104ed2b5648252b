package com.melrorio.xime.ui.settings

import android.content.Context
import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.AutoFixHigh
import androidx.compose.material.icons.twotone.ContentPaste
import androidx.compose.material.icons.twotone.DocumentScanner
import androidx.compose.material.icons.twotone.Info
import androidx.compose.material.icons.twotone.NewReleases
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.twotone.SystemUpdate
import androidx.compose.material.icons.twotone.Tune
import androidx.compose.material.icons.twotone.Wifi
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melrorio.xime.R
import com.melrorio.xime.ui.i18n.LocalUiTranslations
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.UiTranslations
import com.melrorio.xime.update.AppUpdateState
import com.melrorio.xime.update.ReleaseNotes

/** The home page's collapsing title bar, with the typing-stats entry at its end. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SettingsMainTopBar(scrollBehavior: TopAppBarScrollBehavior, onOpenTypingStats: () -> Unit) {
    LargeTopAppBar(
        title = { Text(stringResource(R.string.settings_title)) },
        actions = { TypingStatsTitleEntry(onOpenTypingStats) },
        scrollBehavior = scrollBehavior,
        colors = TopAppBarDefaults.largeTopAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
    )
}

/**
 * The home page's list: the search field, notices (models waiting for Wi-Fi, an app update), then the
 * input, look and smart sections, then the rest. Every row opens its page through [onNavigate]; with a
 * query the search's results show instead, each opening through [onOpenSearchEntry].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SettingsMainBody(
    scrollBehavior: TopAppBarScrollBehavior,
    imeHeight: Dp,
    onOpenParty: (com.melrorio.xime.plugin.BuiltinPlugin) -> Unit,
    onBack: () -> Unit,
    onOpenUpdates: () -> Unit,
    onOpenOcr: () -> Unit,
    onOpenSetup: () -> Unit,
    pageState: MutableState<*>,
    waitingForWifiBytes: Long,
    context: Context,
    updateState: AppUpdateState,
    onOpenClipboard: () -> Unit,
    onOpenKeyFeedback: () -> Unit,
    onOpenApkg: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenSchemas: () -> Unit,
    onOpenStt: () -> Unit,
    onOpenTtsVoices: () -> Unit,
    offlineModelReady: Boolean,
    mainEntryStatus: MainEntryStatus,
    innerPadding: PaddingValues,
    onNavigate: (String) -> Unit = {},
    onOpenSearchEntry: (SettingsSearchEntry) -> Unit = {},
) {
    val status = remember { mutableStateOf(mainEntryStatus) }
    status.value = mainEntryStatus
    val releaseNotesUnseen = remember { mutableStateOf(ReleaseNotes.isUnseen(context)) }
    val searchQuery = rememberSaveable { mutableStateOf("") }
    val translations = LocalUiTranslations.current ?: UiTranslations.EMPTY
    val searchResults = remember(searchQuery.value, translations) { SettingsSearchIndex.search(searchQuery.value, translations) }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        contentPadding = PaddingValues(
            top = innerPadding.calculateTopPadding(),
            bottom = innerPadding.calculateBottomPadding() + imeHeight + 16.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        item { SettingsSearchField(searchQuery.value) { searchQuery.value = it } }
        // While there is a query its results stand in for the home's sections.
        if (searchQuery.value.isNotEmpty()) {
            settingsSearchResults(searchResults, onOpenSearchEntry)
            return@LazyColumn
        }
        if (waitingForWifiBytes > 0L) {
            item {
                SettingsSection(stringResource(R.string.section_model_download)) {
                    SettingsItem(
                        Icons.TwoTone.Wifi,
                        stringResource(R.string.item_wait_wifi_title),
                        stringResource(R.string.item_wait_wifi_summary, Formatter.formatShortFileSize(context, waitingForWifiBytes)),
                        onOpenTtsVoices,
                        false,
                        stringResource(R.string.status_wait_wifi),
                        SettingsStatusTone.WARNING,
                    )
                }
            }
        }
        // Until this version's notes are seen: opened, or the notice closed.
        if (releaseNotesUnseen.value) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) {
                        SettingsItem(Icons.TwoTone.NewReleases, "已更新到 CyIME 1.15.108", "点这里看这一版改了什么",
                            onOpenUpdates, false, keywords = "已更新提示")
                    }
                    IconButton({ releaseNotesUnseen.value = false; ReleaseNotes.markSeen(context) }, Modifier.padding(end = 4.dp)) {
                        Icon(Icons.Outlined.Close, "关闭")
                    }
                }
            }
        }
        val release = when (updateState) {
            is AppUpdateState.Available -> updateState.release
            is AppUpdateState.Downloading -> updateState.release
            is AppUpdateState.ReadyToInstall -> updateState.release
            else -> null
        }
        if (release != null) {
            item {
                SettingsSection("更新") {
                    SettingsItem(Icons.TwoTone.SystemUpdate, "有新版本", release.version, onOpenUpdates)
                }
            }
        }
        item {
            SettingsMainScreenKtExternalSyntheticLambda13(
                onOpenSchemas,
                onOpenApkg,
                { page -> onNavigate(page as String) },
                { onNavigate("hardware_keyboard") },
                status,
                0,
            )()
        }
        item(content = lookSectionItem({ onNavigate("theme") }, { onNavigate(it as String) }, onOpenKeyFeedback, status))
        item(content = smartSettingsSection({ onNavigate("dictionary") }, { onNavigate("smart_prediction") }, context,
            onOpenStt, onNavigate, status))
        item {
            SettingsSection(stringResource(R.string.item_other_title)) {
                SettingsItem(Icons.TwoTone.Tune, stringResource(R.string.item_other_title), "", onOpenSettings,
                    keywords = "其他")
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.ContentPaste, "剪贴板", "", onOpenClipboard, keywords = "剪贴板")
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.DocumentScanner, "文字识别", "", onOpenOcr, keywords = "文字识别")
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.AutoFixHigh, "快速设置", "", onOpenSetup, keywords = "快速设置")
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.Info, "关于", "", { onNavigate("about") }, keywords = "关于")
            }
        }
    }
}
