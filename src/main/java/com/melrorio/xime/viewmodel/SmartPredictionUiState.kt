package com.melrorio.xime.viewmodel

/**
 * 智能预测设置 UI 状态。
 *
 * 该状态只承载设置页需要展示或修改的数据。
 */
data class SmartPredictionUiState(
    /** 全局智能预测开关 */
    val isEnabled: Boolean,
    /** 是否已初始化 */
    val isInitialized: Boolean,
    /** 缓存条目数量 */
    val cacheSize: Int,
    /** 累计学习样本数量 */
    val observations: Long,
    /** 画像条目数量 */
    val profileSize: Int,
    /** 当前学习状态文案 */
    val learningStatus: String,
    /** 是否正在保存 */
    val isSaving: Boolean,
    /** 是否正在加载 */
    val isLoading: Boolean,
    /** 底部 toast 文案；null 表示当前无提示 */
    val toastMessage: String?,
)
