/*
 * Builds the store's market screen as a three-page pager whose tab row and swipe position share
 * one PagerState. Each page reads its list from its own view model's state flow and gets a row
 * builder from that list. MarketList then chooses between a spinner, an empty message with a retry
 * button, and a lazy list that calls the row builder once per index. Cards are drawn by
 * MarketStoreCard, with a per-kind button from SchemeCardAction, ModelCardAction or
 * PluginCardAction, and the helpers at the end give them their category icon, tile colours and
 * label. Toasts come from LaunchedEffects keyed on a message in the state, so they run again each
 * time that message changes.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melrorio.xime.model.ModelCategory
import com.melrorio.xime.model.ModelDownloadState
import com.melrorio.xime.model.showToastText
import com.melrorio.xime.settings.MarketPlugin
import com.melrorio.xime.settings.MarketPluginItem
import com.melrorio.xime.settings.MarketSchemeItem
import com.melrorio.xime.settings.PluginVersion
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.viewmodel.ModelItemState
import com.melrorio.xime.viewmodel.ModelManagementViewModel
import com.melrorio.xime.viewmodel.PluginMarketState
import com.melrorio.xime.viewmodel.PluginMarketViewModel
import com.melrorio.xime.viewmodel.SchemaMarketUiState
import com.melrorio.xime.viewmodel.SchemaMarketViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The order matters. The pager's page count is this list's size (3), and the pager maps page 0 to
 * schemes, page 1 to models and any other page to plugins, so a fourth title with no matching
 * branch would show the plugins page.
 */
private val marketTabTitles = listOf("方案", "模型", "插件")

/**
 * The market: schemes, models and plugins from the store's indexes, one pager page each ([tab]
 * picks the first shown). A row opens its detail page; a plugin installs, or opens its plugin page.
 */
@Composable
fun GuideText.MarketHubContent(
    onBack: () -> Unit,
    onToSchemeDetail: (String) -> Unit,
    onToModelDetail: (String) -> Unit,
    onToPlugin: (String) -> Unit,
    tab: Int,
) {
    // tab is read only as the initial page. rememberPagerState keeps its state across
    // recompositions, so a different tab passed in later does not move the pager.
    val pagerState = rememberPagerState(initialPage = tab) { marketTabTitles.size }
    // animateScrollToPage suspends, so tab clicks launch it in this composition-bound scope, which
    // cancels a running animation when the screen leaves composition.
    val scope = rememberCoroutineScope()
    KeyboardSettingsScaffold("市场", onBack) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The highlighted tab follows the pager's currentPage, so a swipe and a tab tap both
            // update the tab and the page without any separate selection state.
            TabRow(selectedTabIndex = pagerState.currentPage) {
                marketTabTitles.forEachIndexed { index, title ->
                    Tab(
                        selected = pagerState.currentPage == index,
                        onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                        text = { Text(title) },
                    )
                }
            }
            // weight(1f) gives the pager the height left under the tab row. Pages are composed
            // lazily, so each tab's view model is first obtained when its page is first composed.
            HorizontalPager(pagerState, Modifier.weight(1f)) { page ->
                when (page) {
                    0 -> SchemesMarketTab(onToSchemeDetail)
                    1 -> ModelsMarketTab(onToModelDetail)
                    else -> PluginEntries.PluginsMarketTab(onToPlugin)
                }
            }
        }
    }
}

/** The schemes of the store's `schemes/index.yaml`, each with its version picker and download button. */
@Composable
fun GuideText.SchemesMarketTab(onOpen: (String) -> Unit) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner. Swiping away
    // from this page and back therefore keeps the same scheme list and download state while that
    // owner lives.
    val viewModel: SchemaMarketViewModel = viewModel()
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The effect restarts whenever toastMessage changes, including when it changes back to null.
    LaunchedEffect(uiState.value.toastMessage) { schemesMarketToast(uiState, context, viewModel) }
    val items = uiState.value.filteredSchemes
    // The result is called as rows(this, index) for each index of this filtered list, and tapping
    // a row passes that scheme's id to onOpen.
    val rows = SchemeMarketItemsContent(items, uiState, viewModel) { onOpen(it.scheme.id) }
    // The empty text falls back from the loader's error message to 暂无方案, so a failed load with
    // nothing listed shows the error next to a retry that calls loadSchemes. If the list is empty
    // and still loading, MarketList shows the spinner instead.
    MarketList("market-schemes", uiState.value.isLoading, items.isEmpty(), uiState.value.errorMessage ?: "暂无方案", viewModel::loadSchemes) {
        items(items.size) { index -> rows(this, index) }
    }
}

/** The model catalog (built in, plus newer versions from the store), with download and delete. */
@Composable
fun GuideText.ModelsMarketTab(onOpen: (String) -> Unit) {
    val viewModel: ModelManagementViewModel = viewModel()
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    LaunchedEffect(uiState.value.toastMessage) { ModelsMarketToastEffect(uiState, context, viewModel, 0).invoke(this) }
    val items = uiState.value.filteredModels
    val rows = ModelItemsContent(items, uiState, viewModel) { onOpen(it.model.id) }
    // A category gets a chip only if at least one model in the whole list (not the filtered one)
    // belongs to it, and chips follow ModelCategory's declared order. For example, with only ASR
    // and OTHER models the chips read 全部, 语音识别, 其他.
    val categories = ModelCategory.entries.filter { c -> uiState.value.models.any { it.model.category == c } }
    Column {
        // A chosen chip is mapped back to its category by label. 全部 matches no category, so
        // firstOrNull returns null and selectCategory(null) is called. This relies on
        // modelCategoryLabel giving each category a distinct label, which it does.
        CategoryChips(
            listOf("全部") + categories.map { modelCategoryLabel(it) },
            uiState.value.selectedCategory?.let { modelCategoryLabel(it) } ?: "全部",
        ) { label -> viewModel.selectCategory(categories.firstOrNull { modelCategoryLabel(it) == label }) }
        // Unlike the schemes page, this page shows no loader error text, so an empty filtered list
        // always shows 暂无模型, and retry calls refresh.
        MarketList("market-models", uiState.value.isLoading, items.isEmpty(), "暂无模型", viewModel::refresh) {
            items(items.size) { index -> rows(this, index) }
        }
    }
}

/**
 * The store's plugins. A card installs the version it picked (PluginMarketTabAction's branch 0),
 * or opens the plugin's page once that version is installed; why an install failed shows as a toast.
 */
@Composable
fun PluginEntries.PluginsMarketTab(onOpen: (String) -> Unit) {
    val viewModel: PluginMarketViewModel = viewModel()
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // selected works as a one-shot request: a card sets it, and the effect below acts on it and
    // resets it to null. A second tap on the same card is therefore a new change of key and runs
    // the effect again.
    val selected = remember { mutableStateOf<MarketPlugin?>(null) }
    // There is one version state for the whole tab, and it is handed to every row through
    // PluginItemsContent.
    val version = remember { mutableStateOf<PluginVersion?>(null) }
    LaunchedEffect(selected.value) {
        // Resetting selected to null restarts this effect with a null key, and that run returns
        // here at once.
        val plugin = selected.value ?: return@LaunchedEffect
        // selected is cleared before any other work, so a later tap on the same plugin still
        // counts as a change.
        selected.value = null
        // The item is looked up again by id in the current state, so installedVersion and
        // compatible are read as they are now, not as they were when the card was drawn.
        val item = uiState.value.plugins.first { it.plugin.id == plugin.id }
        val chosen = version.value
        // With no version chosen, or with the chosen version already installed, the tap opens the
        // plugin's page. For example, with 1.2 installed, choosing 1.2 opens the page and choosing
        // 1.3 installs.
        if (chosen == null || item.installedVersion == chosen.version) {
            onOpen(plugin.id)
        } else if (uiState.value.installing == null && item.compatible) {
            // installing is set before the coroutine starts, so the check above turns away a
            // second tap at once, and PluginCardAction disables this plugin's button.
            viewModel.state.update { it.copy(installing = plugin.id) }
            // The install runs in the view model's scope rather than this effect's scope, so it
            // keeps going when the next tap restarts the effect or when the page leaves
            // composition.
            viewModel.viewModelScope.launch { viewModel.install(item, chosen) }
        }
    }
    // Keyed on the message, so each new message shows one toast and a null message shows nothing.
    LaunchedEffect(uiState.value.message) {
        uiState.value.message?.let { showToastText(UiTexts, context, it, context, 0) }
    }
    val items = uiState.value.plugins
    val rows = PluginItemsContent(items, selected, version, uiState)
    // The spinner is driven by refreshing. It shows only while a refresh runs and no plugins are
    // listed yet.
    MarketList("market-plugins", uiState.value.refreshing, items.isEmpty(), "插件未找到", viewModel::refresh) {
        items(items.size) { index -> rows(this, index) }
    }
}

/** A market page's list, or its loading spinner, or its empty message with a retry button. */
@Composable
private fun MarketList(
    tag: String,
    loading: Boolean,
    empty: Boolean,
    emptyText: String,
    onRetry: () -> Unit,
    content: androidx.compose.foundation.lazy.LazyListScope.() -> Unit,
) {
    // The branch order matters: loading takes over only when the list is empty, so a refresh with
    // items already listed keeps the list on screen instead of blanking it.
    when {
        empty && loading -> GuideText.MarketCenterBox(Modifier.fillMaxSize()) { CircularProgressIndicator() }
        empty -> GuideText.MarketCenterBox(Modifier.fillMaxSize()) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(emptyText, style = MaterialTheme.typography.bodyMedium)
                TextButton(onClick = onRetry) {
                    Icon(Icons.Default.Refresh, null, Modifier.size(16.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("重试")
                }
            }
        }
        else -> LazyColumn(
            Modifier.fillMaxSize().testTag(tag),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

/**
 * One market card: the category tile, the name with the description under it and the card's
 * [action] at the end, then a footer line ([subtitle]) with a version selector when there are
 * [versions]. Tapping the card calls [onClick].
 */
@Composable
fun GuideText.MarketStoreCard(
    icon: ImageVector,
    background: Color,
    tint: Color,
    title: String,
    description: String,
    subtitle: String,
    versions: List<String>,
    selectedVersion: String,
    onVersionSelect: (String) -> Unit,
    onClick: () -> Unit,
    action: @Composable () -> Unit,
) {
    // The card takes the full width of the list, and its rounded shape and colour come from the
    // Surface, not from the clickable column inside it.
    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceContainerLow, modifier = Modifier.fillMaxWidth()) {
        // clickable comes before padding, so the whole card, padding included, is the touch
        // target. The action button inside it takes its own taps first.
        Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(14.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)).background(background),
                    contentAlignment = Alignment.Center,
                ) { Icon(icon, null, Modifier.size(26.dp), tint = tint) }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // The title is held to one line and the description to two, both cut with an
                    // ellipsis. Because this column has weight(1f), it only gets the width left
                    // after the tile and the action, so long texts never push the action off the
                    // row.
                    Text(title, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.titleMedium)
                    if (description.isNotEmpty()) {
                        Spacer(Modifier.height(2.dp))
                        Text(description, color = MaterialTheme.colorScheme.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 2, style = MaterialTheme.typography.bodySmall)
                    }
                }
                Spacer(Modifier.width(10.dp))
                action()
            }
            // The footer row is drawn only when there is a subtitle or at least one version. With
            // neither, the card is just its top row.
            if (subtitle.isNotEmpty() || versions.isNotEmpty()) {
                Row(Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (subtitle.isNotEmpty()) {
                        // weight(1f, fill = false) lets a short subtitle keep its natural width
                        // while a long one shrinks to share the row. The weighted Spacer after it
                        // pushes the version selector to the end.
                        Text(subtitle, Modifier.weight(1f, fill = false), color = MaterialTheme.colorScheme.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.labelSmall)
                    }
                    Spacer(Modifier.weight(1f))
                    if (versions.isNotEmpty()) MarketVersionSelector(versions, selectedVersion, onVersionSelect)
                }
            }
        }
    }
}

/** The chosen version of a market card; tapping it lists the others to pick from. */
@Composable
fun GuideText.MarketVersionSelector(versions: List<String>, selected: String, onSelect: (String) -> Unit) {
    // expanded belongs to each selector, so opening one card's menu leaves the others closed.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // If selected is empty, the first version is shown, so versions must not be empty at that
        // point (MarketStoreCard only draws the selector when it is not). The ▾ mark and the click
        // are both enabled only with more than one version. For example, versions ["1.0", "0.9"]
        // with selected "" show "1.0 ▾".
        Text(
            selected.ifEmpty { versions.first() } + if (versions.size > 1) " ▾" else "",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable(enabled = versions.size > 1) { expanded = true }
                .padding(horizontal = 6.dp, vertical = 2.dp),
        )
        DropdownMenu(expanded, { expanded = false }) {
            // Picking an entry closes the menu before calling onSelect. The list includes the
            // version already selected, so picking it calls onSelect with the same value.
            versions.forEach { v -> DropdownMenuItem(text = { Text(v) }, onClick = { expanded = false; onSelect(v) }) }
        }
    }
}

/** A scheme card's button: progress while it installs, else 已安装 / 更新 / 获取. */
@Composable
fun SchemeCardAction(item: MarketSchemeItem, viewModel: SchemaMarketViewModel, uiState: State<SchemaMarketUiState>) {
    val id = item.scheme.id
    // A version picked on the card wins over the scheme's currentVersion, and a version downloaded
    // here wins over the index's installedVersion. For example, with 2.0 picked and 1.0 installed
    // the button shows 更新, and picking 1.0 instead shows 已安装.
    val wanted = uiState.value.selectedVersions[id] ?: item.scheme.currentVersion
    val installed = uiState.value.downloadedVersions[id] ?: item.installedVersion
    when {
        // A running download of this scheme is checked first, before any version comparison.
        uiState.value.downloadingId == id -> CircularProgressIndicator(Modifier.size(24.dp))
        installed != null && installed == wanted -> Text("已安装", style = MaterialTheme.typography.labelMedium)
        else -> TextButton(onClick = remember(viewModel, item) { SchemeDownloadAction(viewModel, item) }) {
            Icon(Icons.Default.Download, null, Modifier.size(16.dp))
            Spacer(Modifier.width(4.dp))
            Text(if (installed != null) "更新" else "获取")
        }
    }
}

/** A model card's button: its download progress, a retry after a failure, 删除 once installed, else 获取. */
@Composable
fun ModelCardAction(state: ModelItemState, viewModel: ModelManagementViewModel) {
    val download = state.downloadState
    when {
        // The branch order matters: a running download shows its progress even if the model also
        // counts as downloaded, and a downloaded model shows 删除 even if its download state is an
        // error.
        download is ModelDownloadState.Downloading ->
            CircularProgressIndicator(progress = { download.progress }, modifier = Modifier.size(24.dp))
        state.isDownloaded -> TextButton(onClick = { viewModel.deleteModel(state.model.id) }) {
            Text("删除", color = MaterialTheme.colorScheme.error)
        }
        download is ModelDownloadState.Error -> TextButton(onClick = { viewModel.downloadModel(state.model.id, null) }) {
            Text("下载失败，重试", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
        }
        else -> TextButton(onClick = { viewModel.downloadModel(state.model.id, null) }) {
            Icon(Icons.Default.Download, null, Modifier.size(16.dp))
            Spacer(Modifier.width(4.dp))
            Text("获取")
        }
    }
}

/** A plugin card's button: it does what the card does, and is off while that plugin installs. */
@Composable
fun PluginCardAction(onClick: () -> Unit, plugin: MarketPlugin, state: State<PluginMarketState>, item: MarketPluginItem) {
    // Only this plugin's own install disables the button. Buttons of other plugins stay enabled,
    // and their install taps are turned away by the effect in PluginsMarketTab while installing is
    // set.
    TextButton(onClick = onClick, enabled = state.value.installing != plugin.id) {
        MarketItemButtonLabel(state, plugin, item)
    }
}

/**
 * This when covers ModelCategory with no else branch, as do the label and colour functions below,
 * so a new category must be added to each of them before the code compiles.
 */
fun GuideText.modelCategoryIcon(category: ModelCategory): ImageVector = when (category) {
    ModelCategory.CANDIDATE -> Icons.Default.AutoAwesome
    ModelCategory.ASR -> Icons.Default.Mic
    ModelCategory.HANDWRITING -> Icons.Default.Draw
    ModelCategory.SPEAKER -> Icons.Default.RecordVoiceOver
    ModelCategory.OTHER -> Icons.Default.Memory
}

fun GuideText.modelCategoryLabel(category: ModelCategory): String = when (category) {
    ModelCategory.CANDIDATE -> "候选预测"
    ModelCategory.ASR -> "语音识别"
    ModelCategory.HANDWRITING -> "手写识别"
    ModelCategory.SPEAKER -> "声纹"
    ModelCategory.OTHER -> "其他"
}

/** (tile colour, icon colour) of a model category. */
@Composable
fun GuideText.modelCategoryColors(category: ModelCategory): Pair<Color, Color> {
    // ASR and SPEAKER share the secondary container pair, so their tiles look the same and only
    // the icons tell them apart.
    val c = MaterialTheme.colorScheme
    return when (category) {
        ModelCategory.CANDIDATE -> c.primaryContainer to c.onPrimaryContainer
        ModelCategory.ASR, ModelCategory.SPEAKER -> c.secondaryContainer to c.onSecondaryContainer
        ModelCategory.HANDWRITING -> c.tertiaryContainer to c.onTertiaryContainer
        ModelCategory.OTHER -> c.surfaceVariant to c.onSurfaceVariant
    }
}

/** A size on disk: "12.3 MB", or KB below one megabyte. */
fun GuideText.modelFormatSize(bytes: Long): String =
    if (bytes >= 1L shl 20) String.format("%.1f MB", bytes / 1048576.0) else "${(bytes shr 10).coerceAtLeast(1)} KB"

/**
 * Every scheme gets the primary container pair, the same colours as the CANDIDATE model category.
 */
@Composable
fun GuideText.schemeCategoryColors(): Pair<Color, Color> =
    MaterialTheme.colorScheme.primaryContainer to MaterialTheme.colorScheme.onPrimaryContainer

/**
 * Every plugin gets the secondary container pair, whatever its type, the same colours as ASR and
 * SPEAKER models.
 */
@Composable
fun GuideText.pluginCategoryColors(type: String): Pair<Color, Color> =
    MaterialTheme.colorScheme.secondaryContainer to MaterialTheme.colorScheme.onSecondaryContainer

/**
 * Every plugin gets the Extension icon, whatever its type.
 */
fun GuideText.pluginCategoryIcon(type: String): ImageVector = Icons.Default.Extension

/** A plugin's type as the index names it ("tool" by default), or 插件 when it names none. */
fun GuideText.pluginCategoryLabel(type: String): String = type.ifBlank { "插件" }
