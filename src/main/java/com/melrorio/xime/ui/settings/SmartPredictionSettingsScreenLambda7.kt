/*
 * Binds one Uri to a no-argument callback. On each call it clears the pending replace request and
 * then starts the import. Kind 0 passes false as the flag and any other kind passes true.
 */
package com.melrorio.xime.ui.settings

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.melrorio.xime.viewmodel.SmartPredictionSettingsViewModel

/**
 * kind 0 replaces the learning data with the imported file, any other kind appends it.
 */
class SmartPredictionSettingsScreenLambda7(
    private val model: SmartPredictionSettingsViewModel,
    private val uri: Uri,
    private val replaceRequest: MutableState<Uri?>,
    private val kind: Int
) : () -> Unit {
        override fun invoke() {
            when (kind) {
                0 -> {
                    // The request is cleared before the import starts, so the same pending Uri is
                    // not acted on again.
                    replaceRequest.value = null
                    model.importLearningData(uri, false)
                }
                else -> {
                    replaceRequest.value = null
                    model.importLearningData(uri, true)
                }
            }
        }
    }
