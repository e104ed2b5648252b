/*
 * Starts the keyboard service in a test host and watches for tagged backdrop nodes as glass
 * settings change while it runs. Frosted glass adds the backdrop, and liquid glass adds a layer
 * over an already frosted backdrop. Each check waits with until, so the setting must reach the
 * running keyboard without a restart.
 */
package com.melrorio.xime.ui.theme

import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Frosted glass turned on in the settings, on the running keyboard. */
@RunWith(RobolectricTestRunner::class)
class FrostedGlassTest {
    /**
     * A new host and service come with each test, since JUnit makes a fresh instance of the class
     * per test.
     */
    private val host = ImeTestHost()
    private val service = host.service

    @After
    fun stopService() {
        service.onDestroy()
        // Liquid glass is a singleton bound to this test's preferences: switched off and unbound.
        SettingsPreferences.setGlassLiquid(service, false)
        LiquidGlass.listener = null
    }

    /**
     * True when any composed node carries this exact tag.
     */
    private fun shows(tag: String) = semanticsNodes().any { it.tag == tag }

    @Test
    fun theGlassSettingPutsTheKeyboardOnTheFrostedBackdrop() {
        host.startInput()
        host.showInputView()
        until("the keyboard") { shows("key:space") }
        // The backdrop must be absent before the setting flips, so the wait below shows the
        // setting brought it.
        check(!shows("keyboard-frosted-backdrop"))
        SettingsPreferences.setFrostedGlass(service, true)
        until("the frosted backdrop") { shows("keyboard-frosted-backdrop") }
    }

    @Test
    fun liquidGlassTurnedOnBendsTheFrostedBackdrop() {
        // Frosted glass is set before the keyboard starts, so the backdrop is expected from the
        // first draw.
        SettingsPreferences.setFrostedGlass(service, true)
        host.startInput()
        host.showInputView()
        until("the frosted backdrop") { shows("keyboard-frosted-backdrop") }
        check(!shows("keyboard-liquid-glass"))
        SettingsPreferences.setGlassLiquid(service, true)
        until("the liquid glass over the backdrop") { shows("keyboard-liquid-glass") }
    }
}
