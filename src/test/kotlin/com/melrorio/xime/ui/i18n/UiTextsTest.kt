/*
 * Checks that UiTexts translates Chinese source text into English for an English-locale context,
 * including text joined by separators, and keeps the Chinese unchanged for a Chinese locale or
 * when no entry exists.
 */
package com.melrorio.xime.ui.i18n

import android.content.Context
import android.content.res.Configuration
import androidx.test.core.app.ApplicationProvider
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** App language and UI translation: Chinese source text shown in English from i18n/en.tsv. */
@RunWith(RobolectricTestRunner::class)
class UiTextsTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Copies the app configuration, changing only its locale, so UiTexts sees the chosen language.
     */
    private fun localized(tag: String): Context =
        app.createConfigurationContext(Configuration(app.resources.configuration).apply { setLocale(Locale.forLanguageTag(tag)) })

    @Test
    @Config(qualifiers = "en")
    fun englishLocaleTranslatesExactTemplatesAndJoinedText() {
        val en = localized("en")
        assertEquals("Settings", UiTexts.text(en, "设置"))
        assertEquals("Clean up Logs", UiTexts.text(en, "清理日志"))
        // These cases cover a template around a full-width colon, parts joined by 、 that are each
        // translated, and a sentence with no entry, which is returned as given.
        assertEquals("Share failed: Unknown error", UiTexts.text(en, "分享失败：未知错误"))
        assertEquals("Cancel, Save", UiTexts.text(en, "取消、保存"))
        assertEquals("没有的句子", UiTexts.text(en, "没有的句子"))
        // Chinese keeps the source text.
        assertEquals("设置", UiTexts.text(localized("zh-CN"), "设置"))
    }
}
