package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.TextButton
import androidx.compose.ui.platform.LocalUriHandler
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.BuildConfig
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.update.ReleaseNote
import com.melrorio.xime.update.ReleaseNotes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Folder of the packaged release notes, one "<version>.md" per version. */
private const val RELEASE_NOTES_DIR = "release_notes"

/** The packaged release notes, newest version first. */
internal fun loadReleaseNotes(context: Context): List<ReleaseNote> {
    val names = runCatching { context.assets.list(RELEASE_NOTES_DIR) }.getOrNull().orEmpty()
    return names.mapNotNull { name ->
        val version = ReleaseNotes.fileName.matchEntire(name)?.groupValues?.get(1) ?: return@mapNotNull null
        val markdown = context.assets.open("$RELEASE_NOTES_DIR/$name").bufferedReader().use { it.readText() }
        ReleaseNote(version, markdown)
    }.sortedWith { a, b -> compareVersions(b.version, a.version) }
}

/** Orders "1.9.0" before "1.15.108": part by part, as numbers. */
private fun compareVersions(a: String, b: String): Int {
    val x = a.split('.').map(String::toInt)
    val y = b.split('.').map(String::toInt)
    return x.zip(y).map { (p, q) -> p.compareTo(q) }.firstOrNull { it != 0 } ?: x.size.compareTo(y.size)
}

/**
 * The release notes page: the general changelog for this version when no note of its own is
 * packaged, then every packaged version's notes.
 * Opening it marks this version's notes as seen.
 */
@Composable
fun PluginEntries.ReleaseNotesContent(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val autoExpandGeneral = remember { mutableStateOf(false) }
    val releases = remember { mutableStateOf(emptyList<ReleaseNote>()) }
    val openReleasePageUrl: MutableState<String?> = remember { mutableStateOf(null) }
    LaunchedEffect(Unit) {
        val notes = withContext(Dispatchers.IO) { loadReleaseNotes(context) }
        releases.value = notes
        autoExpandGeneral.value = notes.none { it.version == BuildConfig.VERSION_NAME }
        ReleaseNotes.markSeen(context)
    }
    KeyboardSettingsScaffold("更新内容", onBack) { padding ->
        val direction = LocalLayoutDirection.current
        LazyColumn(
            modifier = Modifier.testTag("release-notes-list"),
            contentPadding = PaddingValues(
                start = padding.calculateStartPadding(direction) + 16.dp,
                top = padding.calculateTopPadding(),
                end = padding.calculateEndPadding(direction) + 16.dp,
                bottom = padding.calculateBottomPadding() + 16.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) { releaseNotesList(autoExpandGeneral, releases, scope, openReleasePageUrl) }
    }
}

/**
 * The release list: a warning with the release page when this version can't read the data, the
 * general changelog when this version has no note of its own, an empty card when there is
 * nothing, then every packaged release.
 */
private fun LazyListScope.releaseNotesList(
    autoExpandGeneral: MutableState<Boolean>,
    releases: MutableState<List<ReleaseNote>>,
    scope: CoroutineScope,
    openReleasePageUrl: MutableState<String?>,
) {
    // The URL is read once and captured, so the warning and its button use the
    // same value even if the state changes later.
    val url = openReleasePageUrl.value
    if (url != null) {
        item {
            val uriHandler = LocalUriHandler.current
            WarningCard(
                text = "当前版本不兼容，需要更新。点击 Release只支持 $url 可查看支持版本。",
                action = {
                    TextButton(
                        onClick = {
                            runCatching {
                                // runCatching swallows any failure to open the URI,
                                // for example when no app can handle it. A tap then
                                // does nothing instead of crashing.
                                uriHandler.openUri(url)
                            }
                        }
                    ) {
                        Text("打开页面")
                    }
                },
            )
        }
    }
    if (autoExpandGeneral.value) {
        item {
            Column {
                VersionCard(
                    isCurrent = true,
                    changelog = com.melrorio.xime.update.Changelog.generalChangelogText(),
                )
            }
        }
    }
    // The empty card appears only when nothing else would be shown: no general
    // changelog, no releases and no warning.
    if (!autoExpandGeneral.value && releases.value.isEmpty() &&
        openReleasePageUrl.value == null
    ) {
        item {
            EmptyCard(text = "应用更新了，数据也要更新，请检查网络连接")
        }
    }
    // Release ids are the item keys and must be unique within the list.
    items(
        items = releases.value,
        key = { it.version },
    ) { release ->
        VersionCard(
            isCurrent = release.version == BuildConfig.VERSION_NAME,
            changelog = release.markdown,
            coroutineScope = scope,
        )
    }
}
