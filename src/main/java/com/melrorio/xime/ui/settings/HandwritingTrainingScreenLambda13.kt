/*
 * Handles activity results for three launchers chosen by classId. Id 0 expects one nullable Uri
 * and reads it as text, id 1 imports a list of Uris, and any other id contributes them. Null or
 * empty results are ignored. The work is launched in the view model's scope, so it is not tied to
 * this callback.
 */
package com.melrorio.xime.ui.settings

import android.net.Uri
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class HandwritingTrainingScreenLambda13(
    private val model: HandwritingTrainingViewModel,
    private val classId: Int,
) : Function1<Any?, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?) {
        when (classId) {
            0 -> {
                val uri = result as Uri?
                if (uri != null) {
                    model.viewModelScope.launch { model.readTextFile(uri) }
                }
            }
            1 -> {
                val uris = result as List<Uri>
                if (uris.isNotEmpty()) {
                    model.viewModelScope.launch { model.importFiles(uris) }
                }
            }
            else -> {
                val uris = result as List<Uri>
                if (uris.isNotEmpty()) {
                    model.viewModelScope.launch { model.contributeFiles(uris) }
                }
            }
        }
    }
}
