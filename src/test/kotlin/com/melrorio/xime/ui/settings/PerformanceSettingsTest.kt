/*
 * Opens the performance settings page in a Robolectric activity and checks that its controls write
 * through to PerformanceProfile and SettingsPreferences. One test picks the HIGH tier by hand,
 * which leaves automatic mode, and then turns automatic mode back on. The other moves the
 * speech-engine idle slider to a level no preset uses, which also leaves automatic mode. Each test
 * calls repostDroppedFrame before building its activity. The controller is kept in a field so
 * end() can destroy the activity after each test.
 */
package com.melrorio.xime.ui.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.settings.PerformanceProfile
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.idle
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.tag
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class PerformanceSettingsTest {
    private var controller: ActivityController<ComponentActivity>? = null

    @After
    fun end() {
        controller?.destroy()
    }

    @Test
    fun presetChosenByHandWritesItsSettingsAndAutoModeComesBack() {
        repostDroppedFrame()
        // Storing the controller lets end() destroy this activity even when an assertion fails.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { controller = it }.get()
        activity.setContent { PerformanceSettingsContent(onToKeyEffect = {}, onBack = {}) }
        click(node { it.tag == "performance-tier:HIGH" })
        // matching maps the stored settings back to a tier, so this waits until the written values
        // equal the HIGH preset's.
        waitFor { PerformanceProfile.matching(PerformanceProfile.read(activity)) == PerformanceTier.HIGH }
        assertFalse(PerformanceProfile.isAuto(activity))
        val high = PerformanceProfile.read(activity)
        assertTrue(high.keyAnimation && high.keyGlow)
        waitFor { "88 / 100" in texts() }

        // Back to automatic: the preset this device is rated for.
        click(node { it.tag == "settings-toggle:自动调整" })
        waitFor { PerformanceProfile.isAuto(activity) }
    }

    @Test
    fun speechEngineIdleLevelMovedByHandIsWhatTheSpeechClientReleasesAfter() {
        repostDroppedFrame()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { controller = it }.get()
        activity.setContent { PerformanceSettingsContent(onToKeyEffect = {}, onBack = {}) }
        // Level 2 of the idle levels is 10 minutes, which no preset uses.
        node { it.tag == "speech-engine-idle-slider" }.config[SemanticsActions.SetProgress].action!!.invoke(2f)
        // Lets the composition and any posted work run before the preference is read.
        idle()
        // AsrInferenceClient.setKeepModelAlive hands the speech service this value.
        waitFor { SettingsPreferences.getSttEngineIdleMinutes(activity) == 10 }
        // A value that no preset uses means the page can no longer count as automatic.
        assertFalse(PerformanceProfile.isAuto(activity))
        waitFor { "10 分钟" in texts() }
    }
}
