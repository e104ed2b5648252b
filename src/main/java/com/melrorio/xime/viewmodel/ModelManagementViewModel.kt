/*
 * Keeps the model market screen's list in step with ModelManager. Each item combines a catalog
 * model with whether and which version is installed, its size on disk and its download state.
 * publish() rebuilds that list from scratch after a refresh, after a delete, and on every emission
 * of ModelManager's download states or installed revision. Downloads and deletes report their
 * outcome through toastMessage, which stays set until clearToast.
 */
package com.melrorio.xime.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.melrorio.xime.model.ModelCategory
import com.melrorio.xime.model.ModelDownloadState
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.model.ModelVersion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 模型市场：目录（含商店的新版本）、下载状态、所选版本的下载与删除。 */
class ModelManagementViewModel(application: Application) : AndroidViewModel(application) {
    val context: Context = application.applicationContext

    private val _uiState = MutableStateFlow(ModelManagementUiState())
    val uiState: StateFlow<ModelManagementUiState> = _uiState.asStateFlow()

    init {
        refresh()
        // Download progress and installs are reflected as they happen.
        viewModelScope.launch { ModelManager.downloadStates.collect { publish() } }
        // Each emission rebuilds the whole list; both collectors live as long as viewModelScope.
        viewModelScope.launch { ModelManager.installedRevision.collect { publish() } }
    }

    fun refresh() {
        // isLoading is set before the coroutine starts, so a second call made while one is running
        // returns at once.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                ModelManager.initialize()
                // A remote catalog that fails to load is ignored; the list then shows whatever
                // initialize() supplied.
                runCatching { ModelManager.loadFromRemote(context) }
            }
            publish()
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    private suspend fun publish() {
        // States are read once, before the IO work, so a model whose state changes meanwhile shows
        // the older value until the next emission republishes.
        val states = ModelManager.downloadStates.value
        val items = withContext(Dispatchers.IO) {
            ModelManager.allModels().map { m ->
                val installed = ModelManager.installedVersionOf(context, m)
                ModelItemState(
                    m,
                    installed != null,
                    if (installed != null) ModelManager.getModelSizeOnDisk(context, m.id) else 0L,
                    states[m.id] ?: ModelDownloadState.Idle,
                    installed?.version,
                )
            }
        }
        _uiState.update { it.copy(models = items) }
    }

    fun selectCategory(category: ModelCategory?) {
        _uiState.update { it.copy(selectedCategory = category) }
    }

    fun selectVersion(modelId: String, version: String) {
        _uiState.update { it.copy(selectedVersions = it.selectedVersions + (modelId to version)) }
    }

    fun downloadModel(modelId: String, version: ModelVersion?) {
        val model = ModelManager.getModel(modelId) ?: return
        // Version precedence: the explicit argument, then the version string picked in
        // selectVersion matched against model.versions, then the first downloadable version; a
        // pick with no match falls through to that default.
        val target = version ?: _uiState.value.selectedVersions[modelId]
            ?.let { v -> model.versions.firstOrNull { it.version == v } }
        viewModelScope.launch {
            ModelManager.downloadModel(context, model, version = target ?: model.downloadableVersions.firstOrNull())
            // The toast reflects the download state found once downloadModel returns; any state
            // other than Error is reported as installed.
            val state = ModelManager.downloadStates.value[modelId]
            showToast(if (state is ModelDownloadState.Error) "${model.name} 下载失败：${state.message}" else "${model.name} 已安装")
        }
    }

    fun deleteModel(modelId: String) {
        val model = ModelManager.getModel(modelId) ?: return
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) { ModelManager.deleteModel(context, model) }
            publish()
            showToast(if (ok) "已删除 ${model.name}" else "${model.name} 删除失败")
        }
    }

    fun showToast(message: String) {
        _uiState.update { it.copy(toastMessage = message) }
    }

    fun clearToast() {
        _uiState.update { it.copy(toastMessage = null) }
    }
}
