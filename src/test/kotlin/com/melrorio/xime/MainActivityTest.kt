package com.melrorio.xime

import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The settings app as the launcher starts it: the setup wizard first, then the settings pages. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun start(intent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!): MainActivity {
        repostDroppedFrame()
        freshViewModelFactory()
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun firstStartShowsTheWizardAndSkipOpensTheGuide() {
        start()
        click(node { it.text == "跳过" })
        // Skip completes setup and moves on to the setup guide.
        assertEquals(true, SettingsPreferences.getPrefsPublic(context).getBoolean("setup_completed", false))
        node { it.tag == "setup-guide-apply" }
    }

    @Test
    fun aCompletedSetupOpensTheRequestedPageAndAnotherOpensOverIt() {
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        val activity = start(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "about"))
        node { it.tag == "about-page" }
        activity.openSettingsPage("licenses")
        node { it.tag == "licenses-list" }
    }
}
