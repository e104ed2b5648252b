package com.melrorio.xime.viewmodel

import com.melrorio.xime.model.ModelCategory

/** 模型市场页 UI 状态 */
data class ModelManagementUiState(
    val models: List<ModelItemState> = emptyList(),
    val isLoading: Boolean = false,
    val selectedVersions: Map<String, String> = emptyMap(),
    val selectedCategory: ModelCategory? = null,
    val toastMessage: String? = null,
) {
    /** 按所选分类筛出的模型；未选分类时为全部 */
    val filteredModels: List<ModelItemState>
        get() = models.filter { selectedCategory == null || it.model.category == selectedCategory }
}
