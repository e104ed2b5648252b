package com.melrorio.xime.plugin.core.runtime.installer

import kotlinx.serialization.Serializable

/**
 * 语音插件能力配置
 */
@Serializable
data class SpeechCapabilitiesConfig(
    val inputMode: String = "streaming",
    val supportsPartialResults: Boolean = true,
    val requiresNetwork: Boolean = true,
    val keepsPunctuation: Boolean = false,
    val languages: String? = null
)
