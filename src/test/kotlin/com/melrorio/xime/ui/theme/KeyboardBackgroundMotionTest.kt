package com.melrorio.xime.ui.theme

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.findViewTreeCompositionContext
import androidx.lifecycle.Lifecycle
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.BackgroundMotionPreferences
import com.melrorio.xime.settings.SettingsPreferences
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The keyboard's background motion, turned on in the settings, on the docked keyboard's backdrop. */
@RunWith(RobolectricTestRunner::class)
class KeyboardBackgroundMotionTest {
    private val host = ImeTestHost()
    private val service = host.service

    /** The keyboard goes with the test, so no clock of its motion runs on into the next. */
    @After
    fun tearDown() {
        if (service.lifecycle.currentState != Lifecycle.State.DESTROYED) service.onDestroy()
    }

    /** The motion the keyboard's window holds (remembered by the backdrop's host), if any. */
    private fun heldMotion(): KeyboardBackgroundMotion? {
        // The window's recomposer sits above the Compose root, which sits below the keyboard window's root view
        // (windows of earlier tests stay listed).
        fun composeRoot(view: View): View? = view.takeIf { it is RootForTest }
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { composeRoot(group.getChildAt(it)) } }
        val root = composeRoot(service.window.window!!.decorView) ?: return null
        val recomposer = root.findViewTreeCompositionContext() as Recomposer
        val compositions = Recomposer::class.java.getMethod("access\$knownCompositions", Recomposer::class.java)
            .invoke(null, recomposer) as List<*>
        fun walk(group: CompositionGroup): Sequence<Any?> =
            group.data.asSequence() + group.compositionGroups.asSequence().flatMap(::walk)
        return compositions.asSequence().flatMap { composition ->
            val composer = composition!!.javaClass.getMethod("getComposer\$runtime").invoke(composition) as Composer
            composer.compositionData.compositionGroups.asSequence().flatMap(::walk)
        }.filterIsInstance<KeyboardBackgroundMotion>().firstOrNull()
    }

    /** Frames of 50 ms on the looper's clock (the motion's delays run on real time) until [done]. */
    private fun frames(most: Int, done: () -> Boolean): Boolean {
        repeat(most) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return done()
    }

    @Test
    fun turnedOnTheBackdropRunsThroughItsSlidesAndTurnedOffItsClockStops() {
        SettingsPreferences.getPrefsPublic(service).edit()
            .putString("keyboard_background_motion_effect", "zoom")
            .putString("keyboard_background_motion_speed", "fast")
            .putString("keyboard_background_motion_slides", "/a.png\n/b.png")
            .commit()
        host.startInput()
        host.showInputView()
        until("the keyboard") { semanticsNodes().any { it.tag == "key:space" } }
        check(heldMotion() == null)

        SettingsPreferences.getPrefsPublic(service).edit().putBoolean(BackgroundMotionPreferences.KEY_ENABLED, true).commit()
        until("the motion") { heldMotion() != null }
        val motion = heldMotion()!!
        // Zoom's fast shot (3.5 s) and its 0.8 s change: the second slide shows after 4.3 s.
        assertTrue("the motion stood at ${motion.elapsed.longValue} ms", frames(600) { motion.slide.intValue == 1 })
        assertTrue(motion.elapsed.longValue >= 4_300L)

        SettingsPreferences.getPrefsPublic(service).edit().putBoolean(BackgroundMotionPreferences.KEY_ENABLED, false).commit()
        until("the motion gone") { heldMotion() == null }
        val stopped = motion.elapsed.longValue
        assertFalse(frames(30) { motion.elapsed.longValue != stopped })
    }

    @Test
    fun theKeyboardGoneItsMotionsClockStops() {
        SettingsPreferences.getPrefsPublic(service).edit()
            .putBoolean(BackgroundMotionPreferences.KEY_ENABLED, true)
            .putString("keyboard_background_motion_slides", "/a.png\n/b.png")
            .commit()
        host.startInput()
        host.showInputView()
        until("the motion running") { (heldMotion()?.elapsed?.longValue ?: 0L) > 0L }
        val motion = heldMotion()!!

        service.onDestroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val stopped = motion.elapsed.longValue
        assertFalse(frames(30) { motion.elapsed.longValue != stopped })
    }
}
