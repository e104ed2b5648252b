/*
 * Runs a contribution action chosen by classId: 1 starts an upload, while 0 and any other id call
 * export(true).
 */
package com.melrorio.xime.ui.settings

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HandwritingTrainingScreenLambda61(
    private val model: HandwritingTrainingViewModel,
    private val classId: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            0 -> model.export(true)
            1 -> {
                val stateFlow = model._state
                // uploading is set before launching, so repeated taps while it is true start no
                // second upload.
                if (!stateFlow.value.uploading) {
                    stateFlow.update { it.copy(uploading = true) }
                    model.viewModelScope.launch { model.uploadContributions() }
                }
            }
            else -> model.export(true)
        }
    }
}
