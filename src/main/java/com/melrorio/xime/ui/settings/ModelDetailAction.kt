/*
 * Binds a model version's detail action bar to the view model: selecting sends the model id and
 * version string, while downloading passes the whole version object.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable

import com.melrorio.xime.model.ModelInfo
import com.melrorio.xime.model.ModelVersion
import com.melrorio.xime.viewmodel.ModelManagementViewModel

@Composable
private fun ModelDetailAction(
    model: ModelInfo,
    v: ModelVersion,
    viewModel: ModelManagementViewModel,
) {
    ModelDetailActionBar(
        model = model,
        version = v,
        onSelectVersion = { viewModel.selectVersion(model.id, v.version) },
        onDownload = { viewModel.downloadModel(model.id, v) },
    )
}
