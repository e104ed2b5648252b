/*
 * Shows any pending toast from the model management state and then clears it, as a suspend block
 * run in a coroutine scope. All three classId branches do the same steps. Each reads toastMessage
 * from the current state value and, if it is not null, shows it through InputPlanToasts with
 * UiTexts and the context, then asks the view model to clear it.
 */
package com.melrorio.xime.ui.settings

import android.content.Context

import androidx.compose.runtime.State

import com.melrorio.xime.model.InputPlanToasts
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.viewmodel.ModelManagementUiState
import com.melrorio.xime.viewmodel.ModelManagementViewModel

import kotlinx.coroutines.CoroutineScope

class ModelsMarketToastEffect(
    private val uiState: State<ModelManagementUiState>,
    private val context: Context,
    private val viewModel: ModelManagementViewModel,
    private val classId: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Clearing after showing leaves the message null, so a later run finds nothing to show until
     * the view model sets a new message. A null message does nothing at all.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        when (classId) {
            0 -> {
                val toastMessage = uiState.value.toastMessage
                if (toastMessage != null) {
                    InputPlanToasts.show(UiTexts, context, toastMessage, context, 0)
                    viewModel.clearToast()
                }
            }
            1 -> {
                val toastMessage = uiState.value.toastMessage
                if (toastMessage != null) {
                    InputPlanToasts.show(UiTexts, context, toastMessage, context, 0)
                    viewModel.clearToast()
                }
            }
            else -> {
                val toastMessage = uiState.value.toastMessage
                if (toastMessage != null) {
                    InputPlanToasts.show(UiTexts, context, toastMessage, context, 0)
                    viewModel.clearToast()
                }
            }
        }
    }
}
