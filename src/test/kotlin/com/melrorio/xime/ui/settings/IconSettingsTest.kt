/*
 * Robolectric test that the icon style picked in settings changes which launcher component the
 * package manager enables. It launches MainActivity on the theme page, opens the desktop icon page
 * from it, picks the custom entry and then the neon style. The package manager must then report
 * neon_framed enabled and lavender_framed disabled, and the package's launch intent must resolve
 * to the neon component.
 */
package com.melrorio.xime.ui.settings

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.MainActivity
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
import org.robolectric.annotation.Config

/** The launcher icon page, opened from the theme page. */
@RunWith(RobolectricTestRunner::class)
// The pages in the app's Chinese (the app's texts follow the locale; Robolectric's own is English).
@Config(qualifiers = "zh-rCN")
class IconSettingsTest {
    /**
     * The application context, used both for the preferences and for the package manager checks.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun aChosenIconStyleBecomesTheLauncherEntry() {
        // commit() stores the flag synchronously, before MainActivity is built.
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        repostDroppedFrame()
        freshViewModelFactory()
        Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "theme"),
        ).setup()
        // 桌面图标 can match more than one node; this picks the one whose parent holds other children
        // too.
        click(node { it.text == "桌面图标" && it.parent?.let { p -> p.children.size > 1 } == true })
        click(node { it.tag == "desktop-icon:CUSTOM" })
        // Picking a style only takes effect after the custom entry is chosen, in this click order.
        click(node { it.tag == "icon-style-neon" })

        val pm = context.packageManager
        // Launcher components are named under the package name plus ".launcher.".
        val neon = ComponentName(context, context.packageName + ".launcher.neon_framed")
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(neon))
        assertEquals(
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            pm.getComponentEnabledSetting(ComponentName(context, context.packageName + ".launcher.lavender_framed")),
        )
        // The launch intent must resolve to the neon component; !! fails the test if no launch
        // intent or component is found.
        assertEquals(neon.className, pm.getLaunchIntentForPackage(context.packageName)!!.component!!.className)
    }
}
