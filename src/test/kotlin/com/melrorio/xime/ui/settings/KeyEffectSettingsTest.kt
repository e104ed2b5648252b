/*
 * Robolectric test that the key sound and vibration choices on the key effect page are stored
 * where SettingsPreferences reads them, and that the page's rows follow them. The volume row must
 * appear once sound is on, and the tap duration row must go once vibration is disabled.
 */
package com.melrorio.xime.ui.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.tag
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyEffectSettingsTest {
    @Test
    fun keySoundAndVibrationChoicesAreStoredWhereTheKeyboardReadsThem() {
        freshViewModelFactory()
        repostDroppedFrame()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Sound starts off, so the toggle click below turns it on.
        assertFalse(SettingsPreferences.isSoundEnabled(activity))
        activity.setContent { GuideText.KeyEffectSettingsContent(onBack = {}) }
        click(node { it.tag == "settings-toggle:按键音" })
        waitFor { SettingsPreferences.isSoundEnabled(activity) }
        // The volume row is waited for only after sound has been enabled.
        waitFor { "音量" in texts() }

        click(node { it.tag == "haptic-mode:disabled" })
        // The haptic mode is stored as the string "disabled", the suffix of the clicked tag.
        waitFor { SettingsPreferences.getHapticMode(activity) == "disabled" }
        // With vibration off its timing rows go away.
        waitFor { "点按时长" !in texts() }
    }
}
