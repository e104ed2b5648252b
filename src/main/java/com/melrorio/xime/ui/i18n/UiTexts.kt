/*
 * Translates UI strings to English and shows them as short toasts. The translation table is read
 * from an app asset once, lazily and under a lock, and only when the primary locale's language is
 * English; for any other locale text passes through unchanged.
 */
package com.melrorio.xime.ui.i18n

import android.content.Context
import android.content.res.Configuration
import android.widget.Toast

/** English UI strings, loaded once when the primary locale is English. */
object UiTexts {
    @Volatile
    private var loaded: UiTranslations? = null

    internal fun forConfiguration(context: Context, configuration: Configuration): UiTranslations? {
        if (configuration.locales[0]?.language != "en") return null
        // Lock-free fast path: the volatile field makes a table published by another thread
        // visible here.
        loaded?.let { return it }
        return synchronized(this) {
            // Re-checked inside the lock so only one thread reads the asset; a failed read caches
            // EMPTY, so it is never retried.
            loaded ?: runCatching {
                context.applicationContext.assets.open("i18n/en.tsv").bufferedReader().use {
                    UiTranslations.parse(it.readText())
                }
            }.getOrDefault(UiTranslations.EMPTY).also { loaded = it }
        }
    }

    fun text(context: Context, value: String): String {
        val translations = forConfiguration(context, context.resources.configuration)
        return translations?.translate(value) ?: value
    }

    fun showToast(context: Context, value: String) {
        Toast.makeText(context, text(context, value), Toast.LENGTH_SHORT).show()
    }
}
