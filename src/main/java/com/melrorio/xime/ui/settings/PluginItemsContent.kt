/*
 * Three renderers each turn one entry of a lazy list into a store card, and each is called with
 * the item scope and an index. Each reads the entry at that index and gets its icon, colours,
 * title and description from GuideText helpers. It then builds remembered click and version-select
 * callbacks and hands everything to GuideText.MarketStoreCard, together with a trailing action
 * composable for that kind of entry. The plugin renderer writes the tapped plugin and its resolved
 * version into MutableState holders supplied by the caller. The model and scheme renderers read
 * the selected versions from view-model UI state and send new selections to the view model.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.melrorio.xime.settings.MarketPlugin
import com.melrorio.xime.settings.MarketPluginItem
import com.melrorio.xime.settings.MarketSchemeItem
import com.melrorio.xime.settings.PluginVersion
import com.melrorio.xime.viewmodel.ModelItemState
import com.melrorio.xime.viewmodel.ModelManagementUiState
import com.melrorio.xime.viewmodel.ModelManagementViewModel
import com.melrorio.xime.viewmodel.PluginMarketState
import com.melrorio.xime.viewmodel.SchemaMarketUiState
import com.melrorio.xime.viewmodel.SchemaMarketViewModel

/**
 * 插件Tab的items content
 */
class PluginItemsContent(
    private val items: List<MarketPluginItem>,
    private val selected: MutableState<MarketPlugin?>,
    private val version: MutableState<PluginVersion?>,
    private val state: State<PluginMarketState>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or the lookup throws.
        val contentItem = items[index]
        val plugin = contentItem.plugin

        val resolvedVersion = plugin.resolvedVersion()

        val pType = plugin.pluginType
        val (catBg, catFg) = GuideText.pluginCategoryColors(pType)

        // 打开插件详情
        val onClick: () -> Unit = remember(selected, plugin, version, resolvedVersion) {
            {
                // The lambda is remembered against selected, plugin, version and resolvedVersion,
                // so a recomposition that shows a different plugin at this index gets a callback
                // that writes the new pair.
                selected.value = plugin
                version.value = resolvedVersion
            }
        }

        val catIcon = GuideText.pluginCategoryIcon(pType)
        // A name that is blank, including whitespace only, falls back to the id.
        val displayName = plugin.name.ifBlank { plugin.id }
        val desc = plugin.description

        // Nulls are dropped before joining, so a label "X" with version "1.2" gives "X · 1.2", and
        // with no resolved version the label stands alone. No versions, an empty selection and a
        // no-op selector are passed in.
        GuideText.MarketStoreCard(
            catIcon,
            catBg,
            catFg,
            displayName,
            desc,
            listOfNotNull(
                GuideText.pluginCategoryLabel(pType),
                resolvedVersion?.version
            ).joinToString(" · "),
            emptyList(),
            "",
            {},
            onClick
        ) {
            PluginCardAction(onClick, plugin, state, contentItem)
        }
    }
}

/**
 * 模型管理列表的items content
 */
class ModelItemsContent(
    private val items: List<ModelItemState>,
    private val uiState: State<ModelManagementUiState>,
    private val viewModel: ModelManagementViewModel,
    private val onItemClick: (ModelItemState) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val state = items[index]
        val model = state.model
        val category = model.category

        val (catBg, catFg) = GuideText.modelCategoryColors(category)
        val catIcon = GuideText.modelCategoryIcon(category)
        val displayName = model.name
        // An empty description shows the model id instead.
        val desc = if (model.description.isEmpty()) model.id else model.description
        val subSuffixText = state.let {
            when {
                // The cases are checked in order. A downloaded model with a positive disk size
                // shows its formatted size. A downloaded model whose disk size is 0 falls through
                // to its declared size. An empty declared size omits the suffix.
                it.isDownloaded && it.diskSize > 0 -> GuideText.modelFormatSize(it.diskSize)
                model.size.isEmpty() -> null
                else -> "约 " + model.size
            }
        }
        val subtitle = buildString {
            append(GuideText.modelCategoryLabel(category))
            if (subSuffixText != null) {
                append("  ·  $subSuffixText")
            }
        }

        val versions = model.downloadableVersions.map { it.version }
        // A model id with no entry in the map uses the first downloadable version, or "" when the
        // list is empty.
        val selectedVer = uiState.value.selectedVersions[model.id]
            ?: model.downloadableVersions.firstOrNull()?.version ?: ""

        val onVersionSelect: (String) -> Unit = remember(viewModel, state) {
            { version -> viewModel.selectVersion(state.model.id, version) }
        }

        val onClick: () -> Unit = remember(onItemClick, state) {
            { onItemClick(state) }
        }

        GuideText.MarketStoreCard(
            catIcon,
            catBg,
            catFg,
            displayName,
            desc,
            subtitle,
            versions,
            selectedVer,
            onVersionSelect,
            onClick
        ) {
            ModelCardAction(state, viewModel)
        }
    }
}

/**
 * 方案市场列表的items content
 */
class SchemeMarketItemsContent(
    private val items: List<MarketSchemeItem>,
    private val uiState: State<SchemaMarketUiState>,
    private val viewModel: SchemaMarketViewModel,
    private val onItemClick: (MarketSchemeItem) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val scheme = item.scheme

        val leadingTag = scheme.tags.firstOrNull()
        val (catBg, catFg) = GuideText.schemeCategoryColors()
        val iconTag = scheme.tags.firstOrNull()
        val catIcon = Icons.Default.AutoAwesome
        val displayName = if (scheme.name.isEmpty()) scheme.id else scheme.name
        val desc = scheme.description

        val subtitle = buildString {
            if (scheme.author.isNotEmpty()) {
                append("作者：" + scheme.author)
            }
            // Only an explicit entry in selectedVersions is matched here. Without one, no version
            // is found and no size is shown, even though the picker falls back to currentVersion.
            val selectedVersion = scheme.versions.firstOrNull {
                it.version == uiState.value.selectedVersions[scheme.id]
            }
            // 下载项的大小形如 "12.3 MB"，无法解析的按 0 计
            val totalBytes = selectedVersion?.size?.removeSuffix(" MB")?.trim()?.toDoubleOrNull()
                ?.let { (it * 1024.0 * 1024.0).toLong() } ?: 0L
            // For example, "12.3 MB" parses to 12.3, giving 12897484 bytes after truncation, which
            // formats back to "12.3 MB". String.format uses the default locale, so the decimal
            // separator can differ.
            if (totalBytes > 0L) {
                // The separator is added only when an author prefix was written before it.
                if (scheme.author.isNotEmpty()) {
                    append("  ·  ")
                }
                append(String.format("%.1f", totalBytes / 1048576.0) + " MB")
            }
        }

        val versions = scheme.versions.map { it.version }
        // A scheme with no selection in the UI state shows its currentVersion in the picker.
        val selectedVer = uiState.value.selectedVersions[scheme.id] ?: scheme.currentVersion

        val onVersionSelect: (String) -> Unit = remember(viewModel, item) {
            { version -> viewModel.selectVersion(item.scheme.id, version) }
        }

        val onClick: () -> Unit = remember(onItemClick, item) {
            { onItemClick(item) }
        }

        GuideText.MarketStoreCard(
            catIcon,
            catBg,
            catFg,
            displayName,
            desc,
            subtitle,
            versions,
            selectedVer,
            onVersionSelect,
            onClick
        ) {
            SchemeCardAction(item, viewModel, uiState)
        }
    }
}
