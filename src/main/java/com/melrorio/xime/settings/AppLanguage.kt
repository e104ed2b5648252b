package com.melrorio.xime.settings

/** The language of the app's own screens; [tag] is the BCP 47 tag set as the per-app locale. */
enum class AppLanguage(val tag: String) {
    SYSTEM(""),
    SIMPLIFIED_CHINESE("zh-Hans"),
    TRADITIONAL_CHINESE("zh-Hant"),
    ENGLISH("en"),
    JAPANESE("ja");

    companion object {
        /** Regions whose Chinese is written in traditional characters when no script is given. */
        @JvmField
        val TRADITIONAL_REGIONS: Set<String> = setOf("TW", "HK", "MO")
    }
}
