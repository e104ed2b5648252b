package com.melrorio.xime.settings

/**
 * 键盘/输入上下文使用的引擎配方。
 */
sealed interface EngineProfile {
    /** Rime 方案。 */
    data class Rime(val schemaId: String) : EngineProfile

    /** 直输预设。 */
    data object Direct : EngineProfile

    /** 手写预设。 */
    data object Handwriting : EngineProfile
}
