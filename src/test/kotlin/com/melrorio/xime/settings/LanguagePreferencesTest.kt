/*
 * Checks which input languages are enabled and which schema a start falls back to. It also checks
 * schema discovery from the user Rime folder and where newly enabled schemas go in the mode order.
 * Language choices are read from and written to the shared preferences. Enabling a schema can
 * switch its language on.
 */
package com.melrorio.xime.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Switch language and schema: the enabled languages and the schema a start falls back to. */
@RunWith(RobolectricTestRunner::class)
class LanguagePreferencesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun englishStaysOnAndASchemaOfAnOffLanguageGivesWayToAnEnabledOne() {
        // By default, Chinese and English are both enabled.
        assertEquals(setOf(InputLanguage.CHINESE, InputLanguage.ENGLISH), LanguagePreferences.enabled(context))
        LanguagePreferences.save(context, InputLanguage.ENGLISH, false)
        LanguagePreferences.save(context, InputLanguage.CHINESE, false)
        // Switching both languages off still leaves English enabled.
        assertEquals(setOf(InputLanguage.ENGLISH), LanguagePreferences.enabled(context))

        LanguagePreferences.enableForSchema(context, "japanese_romaji")
        assertTrue(LanguagePreferences.japaneseOn(context))
        // The enabled languages are stored as the codes "en" and "ja".
        assertEquals(setOf("en", "ja"), SettingsPreferences.getPrefsPublic(context).getStringSet("enabled_input_languages", null))

        val selectable = listOf("rime_ice", "t9_pinyin", "japanese_romaji")
        val enabled = LanguagePreferences.enabled(context)
        // Chinese is off, so rime_ice gives way to japanese_romaji, the selectable schema of an
        // enabled language. A schema that is already of an enabled language is returned unchanged.
        assertEquals("japanese_romaji", LanguagePreferences.nativeSchema("rime_ice", selectable, enabled))
        assertEquals("japanese_romaji", LanguagePreferences.nativeSchema("japanese_romaji", selectable, enabled))
        assertEquals(InputLayout.T9, InputProfiles.describe("t9_pinyin").layout)
        assertEquals(InputScheme.DOUBLE_PINYIN, InputProfiles.describe("double_pinyin_flypy").scheme)
    }

    @Test
    fun schemasFoundInTheUserFolderAndNewlyEnabledOnesComeLastInTheModeOrder() {
        val dir = SchemaManager.getRimeDir(context).apply { mkdirs() }
        // A valid schema with two authors, next to a file of broken YAML.
        java.io.File(dir, "wubi86.schema.yaml").writeText(
            "schema:\n  schema_id: wubi86\n  name: 五笔86\n  version: \"1.0\"\n  author:\n    - A\n    - B\n"
        )
        java.io.File(dir, "broken.schema.yaml").writeText("schema: [")
        val found = SchemaManager.discoverSchemas(context)
        // Only the valid file is discovered, with its authors joined by ", " and the broken file
        // dropped.
        assertEquals(listOf(SchemaMeta("wubi86", "五笔86", "1.0", "A, B")), found)
        assertEquals(InputScheme.WUBI, found.single().toSchemaInfo().scheme)

        val before = SchemaManager.getEnabledSchemas(context)
        assertEquals(SchemaManager.DEFAULT_ENABLED, before)
        val infos = (before + "wubi86").map { SchemaInfo(it, it) }
        // placeNewlyEnabledLast is given the previous enabled list and the new ids. It runs before
        // the enabled set is saved.
        InputModes.placeNewlyEnabledLast(context, infos, before, listOf("wubi86"))
        SchemaManager.setEnabledSchemas(context, before + "wubi86")
        assertEquals(before + "wubi86", SchemaManager.getEnabledSchemas(context))
        // The defaults keep their order and the English schema follows them. The newly enabled
        // wubi86 comes last.
        assertEquals(listOf("rime_ice", "t9_pinyin", InputProfiles.ENGLISH_SCHEMA, "wubi86"), InputModes.ordered(context, infos))
    }
}
