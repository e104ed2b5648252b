package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.melrorio.xime.viewmodel.LocalPackageItem
import com.melrorio.xime.viewmodel.SchemaLocalUiState
import com.melrorio.xime.viewmodel.SchemaLocalViewModel

/**
 * 本地方案包列表的items content
 */
class SchemaItemsContent(
    private val items: List<LocalPackageItem>,
    private val uiState: MutableState<*>,
    private val viewModel: SchemaLocalViewModel,
    private val groupItems: List<*>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]

        // The row position is measured against groupItems.size, not items.size.
        PluginEntries.SettingsGroupRow(index, groupItems.size) {
            LocalPackageRowContent(uiState, item, viewModel)
        }
    }
}

/**
 * 本地方案包列表项
 */
@Composable
internal fun ColumnScope.SchemaPackageItemContent(
    state: State<SchemaLocalUiState>,
    model: SchemaLocalViewModel,
    item: LocalPackageItem,
) {
    val isInstalling = state.value.installingId == item.packageId
    // Each callback is remembered per model and item, so SchemaPackageRow gets the same lambda
    // across recompositions until either changes.
    val onEdit = remember(model, item) { { model.edit(item) } }
    val onManage = remember(model, item) { { model.manage(item) } }
    val onUninstall = remember(model, item) { { model.uninstall(item) } }
    SchemaPackageRow(
        item,
        isInstalling,
        onEdit,
        onManage,
        onUninstall,
    )
}
