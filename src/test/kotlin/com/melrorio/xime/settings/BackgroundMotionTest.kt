/*
 * Checks that BackgroundMotionPreferences reads effect and speed from the shared settings, with
 * Carousel as the effect before anything is stored. It then checks that a KeyboardBackgroundMotion
 * built from those values changes its transform with elapsed time: identity at the start, zoomed
 * with no fade at half a shot.
 */
package com.melrorio.xime.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.ui.theme.KeyboardBackgroundMotion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Background motion: the stored effect and speed drive the background's timeline. */
@RunWith(RobolectricTestRunner::class)
class BackgroundMotionTest {
    @Test
    fun storedEffectAndSpeedDriveTheTimeline() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals(BackgroundMotionEffect.Carousel, BackgroundMotionPreferences.read(context).effect)
        SettingsPreferences.getPrefsPublic(context).edit()
            .putString("keyboard_background_motion_effect", "zoom")
            .putString("keyboard_background_motion_speed", "fast")
            .commit()
        val settings = BackgroundMotionPreferences.read(context)
        assertEquals(BackgroundMotionEffect.Zoom, settings.effect)
        assertEquals(BackgroundMotionSpeed.FAST, settings.speed)

        // shotMs is the length of one shot, and each elapsed value below is set relative to it.
        val shot = settings.speed.shotMs
        val motion = KeyboardBackgroundMotion(settings.effect, shot, listOf("a.png"), emptyMap())
        assertTrue(motion.transform.isIdentity)
        motion.elapsed.longValue = shot / 2
        assertTrue(motion.transform.scale > 1f)
        assertNull(motion.transform.fadeTo)
        motion.elapsed.longValue = shot + 400
        // At 400 ms past the end of a shot, with sizes 1080 and 600, the next frame is asked for
        // after 50 ms.
        assertEquals(50L, motion.nextFrameIntervalMs(1080f, 600f))
    }
}
