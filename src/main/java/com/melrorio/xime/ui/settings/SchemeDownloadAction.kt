package com.melrorio.xime.ui.settings

import androidx.lifecycle.viewModelScope
import com.melrorio.xime.settings.MarketSchemeItem
import com.melrorio.xime.viewmodel.SchemaMarketViewModel
import kotlinx.coroutines.launch

/** Download button in the schemes market: starts downloading the scheme without a version. */
class SchemeDirectDownloadAction(
    private val viewModel: SchemaMarketViewModel,
    private val item: MarketSchemeItem,
) : Function0<Unit> {
    override fun invoke() {
        // Unlike SchemeDownloadAction, this checks neither downloadingId nor compatibility.
        viewModel.downloadScheme(item, null)
    }
}

/** Download button in the schemes market: refuses while another scheme is busy or the app is too old. */
class SchemeDownloadAction(
    private val viewModel: SchemaMarketViewModel,
    private val item: MarketSchemeItem,
) : Function0<Unit> {
    override fun invoke() {
        // A non-null downloadingId means a scheme operation is running, so only one runs at a
        // time.
        if (viewModel.uiState.value.downloadingId != null) {
            viewModel.showToast("有其他方案正在操作，请稍候")
        } else {
            run {
                if (item.compatible) {
                    // Launched in viewModelScope, so the download is cancelled with the view
                    // model, not with the screen.
                    viewModel.viewModelScope.launch { viewModel.runSchemeDownload(item, null) }
                } else {
                    viewModel.showToast("需 App ≥ ${item.minAppVersion}")
                }
            }
        }
    }
}
