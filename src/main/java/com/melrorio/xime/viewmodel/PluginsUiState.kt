package com.melrorio.xime.viewmodel

import com.melrorio.xime.plugin.core.model.PluginInfo

/** 插件页 UI 状态 */
data class PluginsUiState(
    /** 正在读取已安装的插件 */
    val isLoading: Boolean = true,
    /** 读取失败的原因 */
    val errorMsg: String? = null,
    /** 已安装的插件 */
    val extensions: List<PluginInfo> = emptyList(),
    /** 已开启的插件 ID */
    val enabledIds: Set<String> = emptySet(),
)
