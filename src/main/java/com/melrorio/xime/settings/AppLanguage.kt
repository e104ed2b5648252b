package com.melrorio.xime.settings

import android.app.LocaleManager
import android.content.Context
import android.os.LocaleList
import com.melrorio.xime.platform.AndroidPlatform
import java.util.Locale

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

        // current and set are the first commit's Api33Impl.current/set (that file stays out of the
        // build: it would stand in for the library's Api33Impl).

        /**
         * Returns the per-app language; a locale counts as traditional Chinese when its script is
         * Hant, or when it has no script and its region is a traditional one.
         */
        fun current(context: Context): AppLanguage {
            // Returns SYSTEM when the feature flag is off, the service is missing, no app locale is
            // set, or the tag is blank.
            if (!AndroidPlatform.perAppLanguage) return SYSTEM
            val localeManager = context.getSystemService(LocaleManager::class.java) ?: return SYSTEM
            val locales = localeManager.applicationLocales ?: return SYSTEM
            if (locales.isEmpty) return SYSTEM
            // Only the first app locale is considered.
            val tag: String? = locales.get(0).toLanguageTag()
            if (tag.isNullOrBlank()) return SYSTEM
            val locale = Locale.forLanguageTag(tag)
            // A script wins over the region: zh-Hant-CN counts as traditional and zh-Hans-TW as
            // simplified.
            return when (locale.language) {
                "zh" -> if (locale.script == "Hant" ||
                    (locale.script.isEmpty() && TRADITIONAL_REGIONS.contains(locale.country))
                ) {
                    TRADITIONAL_CHINESE
                } else {
                    SIMPLIFIED_CHINESE
                }
                "ja" -> JAPANESE
                "en" -> ENGLISH
                else -> SYSTEM
            }
        }

        /** Sets the per-app language; the system then restarts the app's screens in it. */
        fun set(context: Context, language: AppLanguage) {
            if (!AndroidPlatform.perAppLanguage) return
            val localeManager = context.getSystemService(LocaleManager::class.java) ?: return
            localeManager.setApplicationLocales(
                if (language == SYSTEM) {
                    // An empty list clears the per-app override so that the app follows the system
                    // language.
                    LocaleList.getEmptyLocaleList()
                } else {
                    LocaleList.forLanguageTags(language.tag)
                }
            )
        }
    }
}
