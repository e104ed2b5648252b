package com.melrorio.xime.settings

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Switch language and schema: the enabled languages and the schema a start falls back to. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LanguagePreferencesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun englishStaysOnAndASchemaOfAnOffLanguageGivesWayToAnEnabledOne() {
        assertEquals(setOf(InputLanguage.CHINESE, InputLanguage.ENGLISH), LanguagePreferences.enabled(context))
        LanguagePreferences.save(context, InputLanguage.ENGLISH, false)
        LanguagePreferences.save(context, InputLanguage.CHINESE, false)
        assertEquals(setOf(InputLanguage.ENGLISH), LanguagePreferences.enabled(context))

        LanguagePreferences.enableForSchema(context, "japanese_romaji")
        assertTrue(LanguagePreferences.japaneseOn(context))
        assertEquals(setOf("en", "ja"), SettingsPreferences.getPrefsPublic(context).getStringSet("enabled_input_languages", null))

        val selectable = listOf("rime_ice", "t9_pinyin", "japanese_romaji")
        val enabled = LanguagePreferences.enabled(context)
        assertEquals("japanese_romaji", LanguagePreferences.nativeSchema("rime_ice", selectable, enabled))
        assertEquals("japanese_romaji", LanguagePreferences.nativeSchema("japanese_romaji", selectable, enabled))
        assertEquals(InputLayout.T9, InputProfiles.describe("t9_pinyin").layout)
        assertEquals(InputScheme.DOUBLE_PINYIN, InputProfiles.describe("double_pinyin_flypy").scheme)
    }
}
