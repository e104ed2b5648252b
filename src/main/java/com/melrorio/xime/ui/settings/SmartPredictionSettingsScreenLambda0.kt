/*
 * Acts as a one-argument callback whose kind, fixed at construction, sets how the value is read.
 * Kind 0 expects a nullable Uri and starts an export on the view model. Any other kind expects a
 * Boolean and saves it to preferences before updating UI state, so the saved setting and the UI
 * change together. It then starts a model load or releases the model.
 */
package com.melrorio.xime.ui.settings

import android.net.Uri

import androidx.lifecycle.viewModelScope

import com.melrorio.xime.association.AssociationManager
import com.melrorio.xime.viewmodel.SmartPredictionSettingsViewModel

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * kind 0 handles the picked export file, any other kind handles the smart prediction switch.
 */
class SmartPredictionSettingsScreenLambda0(
    private val model: SmartPredictionSettingsViewModel,
    private val kind: Int
) : (Any?) -> Any {
        override fun invoke(value: Any?): Any {
            when (kind) {
                0 -> {
                    // A null Uri skips the export.
                    val uri = value as Uri?
                    if (uri != null) {
                        model.exportLearningData(uri)
                    }
                }
                else -> {
                    // The cast throws if the value is not a non-null Boolean.
                    val enabled = value as Boolean
                    model.context.getSharedPreferences("kime_settings", 0).edit()
                        .putBoolean("smart_prediction_enabled", enabled).apply()
                    model._uiState.update { it.copy(isEnabled = enabled) }
                    // A load starts only when enabling and the model is not yet initialized. Any
                    // earlier job is cancelled first, so modelOperation tracks at most one.
                    if (enabled && !model._uiState.value.isInitialized) {
                        model.modelOperation?.cancel()
                        model.modelOperation = model.viewModelScope.launch { model.loadModel() }
                    } else if (!enabled) {
                        // Resetting isInitialized to false lets the next enable pass the check
                        // above and reload.
                        model.modelOperation?.cancel()
                        AssociationManager.release()
                        model._uiState.update { it.copy(isInitialized = false, isLoading = false) }
                    }
                }
            }
            // Unit is returned to satisfy the Any return type.
            return Unit
        }
    }
