package com.melrorio.xime.service

import android.content.Context
import android.os.Vibrator
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.R
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Key sound and vibration on the running keyboard, as the key effect page sets them. */
@RunWith(RobolectricTestRunner::class)
class KeyFeedbackTest {
    @Test
    fun aKeyGoingDownOnTheInputViewClicksAndVibratesForTheSetTime() {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .edit().putBoolean("sound_enabled", true).putString("haptic_mode", "enabled")
            .putInt("vibration_press_duration", 30).commit()
        val host = ImeTestHost()
        host.startInput()
        host.showInputView()
        tapTag("letter-key:a")
        val vibrator = shadowOf(host.service.feedbackManager.vibrator as Vibrator)
        until({ vibrator.milliseconds }) { vibrator.milliseconds == 30L }
        until("the letter key's click") {
            host.service.feedbackManager.pool?.let { shadowOf(it).wasResourcePlayed(R.raw.key_standard) } == true
        }
    }
}
