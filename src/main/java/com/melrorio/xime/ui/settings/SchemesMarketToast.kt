package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.State
import com.melrorio.xime.model.showToastText
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.viewmodel.SchemaMarketUiState
import com.melrorio.xime.viewmodel.SchemaMarketViewModel

/** Shows a pending toast message from the market state once, then clears it. */
suspend fun schemesMarketToast(
    uiState: State<SchemaMarketUiState>,
    context: Context,
    viewModel: SchemaMarketViewModel,
) {
    val msg = uiState.value.toastMessage
    // Null means no pending message, so nothing is shown or cleared.
    if (msg != null) {
        showToastText(UiTexts, context, msg, context, 0)
        // Cleared only after the toast is shown.
        viewModel.clearToast()
    }
}
