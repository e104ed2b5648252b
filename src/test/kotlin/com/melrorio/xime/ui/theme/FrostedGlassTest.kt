package com.melrorio.xime.ui.theme

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Frosted glass turned on in the settings, on the running keyboard. */
@RunWith(RobolectricTestRunner::class)
class FrostedGlassTest {
    private val host = ImeTestHost()
    private val service = host.service

    @After
    fun tearDown() {
        RimeEngine.instance.switchSchema(SettingsPreferences.DEFAULT_SCHEMA)
        ShadowChoreographer.setPaused(false)
    }

    private fun shows(tag: String) = semanticsNodes().any { it.tag == tag }

    @Test
    fun theGlassSettingPutsTheKeyboardOnTheFrostedBackdrop() {
        host.startInput()
        host.showInputView()
        until("the keyboard") { shows("key:space") }
        check(!shows("keyboard-frosted-backdrop"))
        SettingsPreferences.setFrostedGlass(service, true)
        until("the frosted backdrop") { shows("keyboard-frosted-backdrop") }
    }

    @Test
    fun underGlassTheLanguageMenuSitsOnAWindowBlur() {
        ShadowChoreographer.setPaused(true)
        SettingsPreferences.setFrostedGlass(service, true)
        host.startInput()
        host.showInputView()
        service.schemaController.switchSchema("t9_pinyin")
        until({ service.uiState.value.currentSchemaId }) { shows("t9-key-6") }
        val key = semanticsNodes().last {
            it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("\u5207\u6362\u8bed\u8a00") == true
        }
        val view = key.root as View
        val start = key.boundsInRoot.center
        val down = SystemClock.uptimeMillis()
        fun send(action: Int) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, start.x, start.y, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        send(MotionEvent.ACTION_DOWN)
        try {
            until("the language menu") { shows("language-schema:luna_pinyin") }
            // The blur window: a window of its own that blurs what lies behind it.
            until("the blur window") {
                WindowManagerGlobal.getInstance().windowViews.any {
                    val params = it.layoutParams as? WindowManager.LayoutParams
                    params != null && params.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND != 0 && params.blurBehindRadius > 0
                }
            }
        } finally {
            send(MotionEvent.ACTION_CANCEL)
        }
    }
}
