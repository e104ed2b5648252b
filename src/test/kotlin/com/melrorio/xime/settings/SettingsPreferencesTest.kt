/*
 * Reads and writes settings through SettingsPreferences and checks the raw keys in the
 * "kime_settings" preferences file. It covers the keyboard theme default, the schema saved per
 * language, the candidate comment mode falling back to a legacy switch, and adding new plugin
 * buttons to the menu exactly once.
 */
package com.melrorio.xime.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings persistence: defaults, the legacy comment switch and plugin button placement in "kime_settings". */
@RunWith(RobolectricTestRunner::class)
class SettingsPreferencesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so every use opens the same preferences file afresh.
     */
    private val prefs get() = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)

    @Test
    fun valuesWrittenThroughSettingsAreReadBackByTheKeysCallersUse() {
        assertEquals(SettingsPreferences.defaultKeyboardTheme, SettingsPreferences.getKeyboardTheme(context))
        // A theme value of a single space counts as unset, and the default is returned.
        prefs.edit().putString("keyboard_theme", " ").apply()
        assertEquals(SettingsPreferences.defaultKeyboardTheme, SettingsPreferences.getKeyboardTheme(context))
        SettingsPreferences.setKeyboardTheme(context, "mint")
        assertEquals("mint", SettingsPreferences.getKeyboardTheme(context))

        SettingsPreferences.setIncognito(context, true)
        assertTrue(prefs.getBoolean("incognito_mode", false))
        // Saving the current schema also records it as the last Chinese schema under
        // last_schema_zh.
        SettingsPreferences.setCurrentSchema(context, "double_pinyin", InputLanguage.CHINESE)
        assertEquals("double_pinyin", SettingsPreferences.getCurrentSchema(context))
        assertEquals("double_pinyin", prefs.getString("last_schema_zh", null))
        SettingsPreferences.setCandidateRightKey(context, CandidateRightKey.CLOSE)
        assertEquals(CandidateRightKey.CLOSE, SettingsPreferences.candidateRightKey(context))
        SettingsPreferences.authorizePluginHost(context, "p", "a.example")
        SettingsPreferences.authorizePluginHost(context, "p", "b.example")
        // Authorizing a second host for the same plugin adds to the set rather than replacing the
        // first one.
        assertEquals(setOf("a.example", "b.example"), SettingsPreferences.getPluginAuthorizedHosts(context, "p"))
    }

    @Test
    fun commentModeFallsBackToTheLegacySwitchThenToAuto() {
        // With neither key set, the mode is AUTO.
        assertEquals(CandidateCommentMode.AUTO, SettingsPreferences.candidateCommentMode(context))
        prefs.edit().putBoolean("show_candidate_comments", false).apply()
        // With only the legacy switch set to false, the mode is HIDE.
        assertEquals(CandidateCommentMode.HIDE, SettingsPreferences.candidateCommentMode(context))
        prefs.edit().putString("candidate_comment_mode", "show").apply()
        // A recognised mode string takes precedence over the legacy switch.
        assertEquals(CandidateCommentMode.SHOW, SettingsPreferences.candidateCommentMode(context))
        prefs.edit().putString("candidate_comment_mode", "bogus").apply()
        // An unrecognised mode string falls back to the legacy switch, which still says HIDE.
        assertEquals(CandidateCommentMode.HIDE, SettingsPreferences.candidateCommentMode(context))
    }

    @Test
    fun newPluginButtonsArePlacedInTheMenuOnlyOnce() {
        prefs.edit().putString("toolbar_buttons", "undo,caption").putString("menu_buttons", "settings").apply()
        // "caption" is already on the toolbar, so only "ocr" is appended to the menu. The call
        // returns true because the menu changed.
        assertTrue(SettingsPreferences.placeNewPluginButtons(context, listOf("caption", "ocr")))
        assertEquals(listOf("settings", "ocr"), SettingsPreferences.getMenuButtons(context))
        // The user removes it again: it is not put back.
        prefs.edit().putString("menu_buttons", "settings").apply()
        // The second call returns false and leaves the menu alone, so which buttons were already
        // placed is remembered apart from the menu list itself.
        assertFalse(SettingsPreferences.placeNewPluginButtons(context, listOf("caption", "ocr")))
        assertEquals(listOf("settings"), SettingsPreferences.getMenuButtons(context))
    }
}
