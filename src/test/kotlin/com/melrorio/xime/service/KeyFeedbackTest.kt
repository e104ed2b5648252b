/*
 * Writes sound and haptic settings into the "kime_settings" preferences before building the host,
 * then taps keys on the running keyboard. It checks the feedback through Robolectric shadows: the
 * feedback manager's vibrator, its sound pool, and the container's last haptic feedback. The
 * second test turns vibration off and back on with the toolbar switch in between.
 */
package com.melrorio.xime.service

import android.content.Context
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.R
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVibrator

/** Key sound and vibration on the running keyboard, as the key effect page sets them. */
@RunWith(RobolectricTestRunner::class)
class KeyFeedbackTest {
    @Test
    fun aKeyGoingDownOnTheInputViewClicksAndVibratesForTheSetTime() {
        // The settings are written before the host is built, so the service starts with sound on,
        // vibration enabled and a 30 ms press.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .edit().putBoolean("sound_enabled", true).putString("haptic_mode", "enabled")
            .putInt("vibration_press_duration", 30).commit()
        val host = ImeTestHost()
        host.startInput()
        host.showInputView()
        tapTag("letter-key:a")
        val vibrator = shadowOf(host.service.feedbackManager.vibrator as Vibrator)
        // The vibration lasts exactly the 30 ms set as the press duration.
        until({ vibrator.milliseconds }) { vibrator.milliseconds == 30L }
        until("the letter key's click") {
            // The sound pool may be null, and then the check simply stays false until it exists.
            host.service.feedbackManager.pool?.let { shadowOf(it).wasResourcePlayed(R.raw.key_standard) } == true
        }
    }

    @Test
    fun theToolbarsVibrationSwitchTurnsKeyVibrationOffAndBackToTheSystems() {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .edit().putString("toolbar_buttons", "vibration").putString("haptic_mode", "enabled")
            .putInt("vibration_press_duration", 30).commit()
        val host = ImeTestHost()
        host.startInput()
        host.showInputView()
        val feedback = host.service.feedbackManager
        tapTag("toolbar:vibration")
        // The first tap turns key vibration off.
        until({ feedback.hapticMode }) { feedback.hapticMode == HapticMode.Disabled }
        // The letter composes (an earlier test may have left the engine in English).
        if (host.service.uiState.value.isAsciiMode) tapTag("key:mode_switch")
        until("native mode") { !host.service.uiState.value.isAsciiMode }
        // The shared vibrator shadow is reset, so the 0 ms check below is not affected by earlier
        // tests.
        ShadowVibrator.reset()
        tapTag("letter-key:a")
        until("the letter") { host.service.candidateState.value.inputText.isNotEmpty() }
        assertEquals(0L, shadowOf(feedback.vibrator as Vibrator).milliseconds)
        // The toolbar is back once nothing is composed; switched on again, key presses follow the
        // system's touch feedback.
        tapTag("key:delete")
        until("the letter deleted") { host.service.candidateState.value.inputText.isEmpty() }
        tapTag("toolbar:vibration")
        // The second tap turns key vibration back on, now following the system; the key then uses
        // the view's KEYBOARD_TAP feedback, not the vibrator.
        until({ feedback.hapticMode }) { feedback.hapticMode == HapticMode.FollowingSystem }
        tapTag("letter-key:b")
        until("the system's key tap") {
            shadowOf(host.service.keyboardContainer).lastHapticFeedbackPerformed() == HapticFeedbackConstants.KEYBOARD_TAP
        }
    }
}
