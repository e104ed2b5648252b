package com.melrorio.xime.plugin.core.runtime.installer

import kotlinx.serialization.Serializable

/**
 * 工具插件能力配置
 */
@Serializable
data class ToolCapabilitiesConfig(
    val display: String? = null,
    val context: String? = null
)
