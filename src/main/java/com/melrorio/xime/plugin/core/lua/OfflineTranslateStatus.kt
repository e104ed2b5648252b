package com.melrorio.xime.plugin.core.lua

/** 离线翻译状态。 */
data class OfflineTranslateStatus(val state: String, val progress: Int = -1, val sizeMb: Int = 0)
