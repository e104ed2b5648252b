/*
 * Checks the smart-prediction page's switch: it is on by default, and one tap turns it off. The
 * off value must show both through SettingsPreferences and in the raw preferences file under
 * smart_prediction_enabled.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.tag
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmartPredictionSettingsTest {
    @Test
    fun switchTurnsSmartPredictionOffInTheStoredSettings() {
        // Resets the factory before the page creates its view model, so that model is tied to this
        // test's Application.
        freshViewModelFactory()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        assertTrue(SettingsPreferences.isSmartPredictionEnabled(activity))
        activity.setContent { PluginEntries.SmartPredictionSettingsContent(onBack = {}) }
        click(node { it.tag == "smart-prediction-switch" })
        waitFor { !SettingsPreferences.isSmartPredictionEnabled(activity) }
        // The default true makes a missing key read as on, so only a written false passes.
        waitFor {
            !activity.getSharedPreferences(SettingsPreferences.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("smart_prediction_enabled", true)
        }
    }
}
