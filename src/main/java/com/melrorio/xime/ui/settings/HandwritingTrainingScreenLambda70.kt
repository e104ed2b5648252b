/*
 * Closes a dialog flag and then opens a document picker through the launcher, with MIME filters
 * chosen by classId. Id 0 allows text, octet-stream and any type, and the other ids allow any
 * type.
 */
package com.melrorio.xime.ui.settings

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class HandwritingTrainingScreenLambda70(
    private val launcher: ManagedActivityResultLauncher<Array<String>, *>,
    private val state: MutableState<Boolean>,
    private val classId: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            0 -> {
                state.value = false
                // The array is the MIME filter list handed to the launcher's contract.
                launcher.launch(arrayOf("text/*", "application/octet-stream", "*/*"))
            }
            1 -> {
                state.value = false
                launcher.launch(arrayOf("*/*"))
            }
            else -> {
                state.value = false
                launcher.launch(arrayOf("*/*"))
            }
        }
    }
}
