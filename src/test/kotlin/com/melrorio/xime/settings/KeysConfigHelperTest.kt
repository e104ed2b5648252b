/*
 * Checks which letter rows the keyboards draw. A French letter set starts with AZERTY keys, but
 * English input uses QWERTY rows. A saved user layout is found both by its own id and by a double
 * pinyin schema id that ends in it. Reloading the corner variant raises the config version only
 * when a swipe hint setting has actually changed.
 */
package com.melrorio.xime.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The key set the keyboards draw: keyboard-set rows per schema, user layouts, reloads on hint changes. */
@RunWith(RobolectricTestRunner::class)
class KeysConfigHelperTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun schemasGetTheRowsOfTheirKeyboardSetAndTheirOwnUserLayout() {
        // The first row of letters_fr starts a, z, e. Passing true for the second argument gives
        // "q" instead.
        assertEquals(listOf("a", "z", "e"), KeysConfigHelper.getKeyRows("letters_fr", false)[0].take(3))
        // English always types on QWERTY rows.
        assertEquals("q", KeysConfigHelper.getKeyRows("letters_fr", true)[0][0])
        val layout = CustomKeyboardLayout.fresh().merge("q")
        CustomKeyboardLayouts.save(context, layout)
        // letterLayout finds the saved user layout both from its plain id and from a schema id
        // with a double pinyin prefix.
        assertEquals(layout, KeysConfigHelper.letterLayout(layout.id, false))
        assertEquals(layout, KeysConfigHelper.letterLayout("double_pinyin_flypy_" + layout.id, false))
    }

    @Test
    fun turningASwipeHintOnReloadsTheKeySet() {
        KeysConfigHelper.loadConfig(context)
        val before = KeysConfigHelper.configVersion.value
        KeysConfigHelper.refreshCornerVariant(context)
        // With no setting changed, refreshCornerVariant leaves configVersion where it was.
        assertEquals(before, KeysConfigHelper.configVersion.value)
        // commit() writes the hint setting synchronously, before the refresh reads it.
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("swipe_down_hints", true).commit()
        KeysConfigHelper.refreshCornerVariant(context)
        // Turning the swipe-down hint on raises configVersion by exactly one.
        assertEquals(before + 1, KeysConfigHelper.configVersion.value)
    }
}
