package com.melrorio.xime.ui.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.settings.PerformanceProfile
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.tag
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PerformanceSettingsTest {
    @Test
    fun presetChosenByHandWritesItsSettingsAndAutoModeComesBack() {
        repostDroppedFrame()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { PerformanceSettingsContent(onToKeyEffect = {}, onBack = {}) }
        click(node { it.tag == "performance-tier:HIGH" })
        waitFor { PerformanceProfile.matching(PerformanceProfile.read(activity)) == PerformanceTier.HIGH }
        assertFalse(PerformanceProfile.isAuto(activity))
        val high = PerformanceProfile.read(activity)
        assertTrue(high.keyAnimation && high.keyGlow)
        waitFor { "88 / 100" in texts() }

        // Back to automatic: the preset this device is rated for.
        click(node { it.tag == "settings-toggle:自动调整" })
        waitFor { PerformanceProfile.isAuto(activity) }
    }
}
