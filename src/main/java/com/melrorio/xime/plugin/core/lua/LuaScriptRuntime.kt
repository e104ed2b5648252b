package com.melrorio.xime.plugin.core.lua

import java.util.Locale

/**
 * Non-Chinese locales return their language code. An empty language falls back to zh.
 */
internal fun uiLanguageTag(locale: Locale): String = when {
    locale.language != "zh" -> locale.language.ifEmpty { "zh" }
    // An explicit script decides. Without one, TW, HK and MO count as traditional.
    locale.script == "Hant" || locale.script.isEmpty() && locale.country in setOf("TW", "HK", "MO") -> "zh-Hant"
    else -> "zh"
}
