package com.melrorio.xime.settings

/**
 * The settings a performance preset covers: speech idle minutes (0 = never released), key effects,
 * and the optional extras a preset may switch off.
 */
data class PerformanceSettings(
    val speechRefinerIdleMinutes: Int,
    val speechEngineIdleMinutes: Int,
    val keyAnimation: Boolean,
    val keyGlow: Boolean,
    val liquidGlass: Boolean = false,
    val pressBubble: Boolean = false,
    val glidePreview: Boolean = false,
    val handwritingLive: Boolean = false,
    val keyGapLight: Boolean = false,
)
