/*
 * Acts as one function object whose classId picks among many settings-screen callbacks. Toggle
 * branches write the new value into the shared Compose state and then persist it to a preference
 * store, sometimes with a side effect such as an update check or opening accessibility settings.
 * Other branches register a preference-change listener or a broadcast receiver and return an
 * object holding what was registered, so the caller must keep that result. The input's expected
 * type depends on the id: Boolean, String, a nullable edge or a DisposableEffectScope.
 */
package com.melrorio.xime

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.tracing.TraceApi29Impl
import com.melrorio.xime.model.InputPlanOutlines
import com.melrorio.xime.service.VoicePillResumeArmReceiver
import com.melrorio.xime.settings.HardwareToolbarEdge
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.caption.CaptionFloat
import com.melrorio.xime.ui.caption.CaptionLauncherIcon
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.ui.keyboard.CandidateBarLambda118
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.LaunchAdEgg
import com.melrorio.xime.ui.theme.XimeThemeOnDispose
import com.melrorio.xime.update.AppUpdater
import kotlin.UnsignedKt

/**
 * Every branch shares the same context and state, and classId is fixed at construction, so each
 * instance always runs the same branch.
 */
class CustomLayoutActivityLambda30(
    val context: Context,
    val state: MutableState<Any?>,
    val classId: Int
) : (Any?) -> Any? {

  /**
   * Input is cast to the type its branch expects, so a wrong type, or null where a Boolean or
   * String is required, throws; any classId outside 0 to 28, negative ones included, falls to the
   * lock_position branch.
   */
  override fun invoke(input: Any?): Any? {
    when (classId) {
      0 -> {
        // Ids 0, 1, 15, 16 and 17 ignore input: each builds a listener over state, registers it on
        // the public prefs and returns the prefs and listener wrapped together.
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val listener = CustomLayoutActivityLambda50(prefs, state, 0)
        prefs.registerOnSharedPreferenceChangeListener(listener)
        return MainActivityOnDispose(prefs, listener, 15)
      }
      1 -> {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val listener = MainActivityLambda9(3, state, setOf("sound_enabled", "haptic_mode", "incognito_mode"), context)
        prefs.registerOnSharedPreferenceChangeListener(listener)
        return XimeThemeOnDispose(prefs, listener, 9)
      }
      2 -> {
        val enabled = input as Boolean
        // For ids 2 to 13 the state is set before the preference write, so the UI shows the new
        // value even if the persisting call that follows throws.
        state.value = enabled
        InputPlanOutlines.putBoolean(context, "kime_settings", 0, "launch_ad_easter_egg", enabled)
        // Only switching on bumps the preview counter; for example, two enables in a row raise it
        // by two, and a disable leaves it unchanged.
        if (enabled) {
          LaunchAdEgg.previewRequest++
        }
        return Unit
      }
      3 -> {
        val enabled = input as Boolean
        state.value = enabled
        InputPlanOutlines.putBoolean(context, "release_notes", 0, "prompt_after_update", enabled)
        return Unit
      }
      4 -> {
        val enabled = input as Boolean
        state.value = enabled
        InputPlanOutlines.putBoolean(context, "app_update", 0, "auto_check", enabled)
        // The update check runs only when auto-check is switched on, not when it is switched off.
        if (enabled) {
          AppUpdater.checkIfDue(context)
        }
        return Unit
      }
      5 -> {
        val included = input as Boolean
        state.value = included
        InputPlanOutlines.putSetting(context, "backup_include_personal", included)
        return Unit
      }
      6 -> {
        val included = input as Boolean
        state.value = included
        InputPlanOutlines.putSetting(context, "backup_include_clipboard_history", included)
        return Unit
      }
      7 -> {
        val on = input as Boolean
        state.value = on
        CaptionLauncherIcon.setEnabled(context, on)
        return Unit
      }
      8 -> {
        val on = input as Boolean
        state.value = on
        // Ids 8 to 12 write straight to the caption_mode file in private mode with apply(), which
        // updates the in-memory values at once and writes to disk in the background.
        context.getSharedPreferences("caption_mode", 0).edit().putBoolean("auto_save", on).apply()
        return Unit
      }
      9 -> {
        val on = input as Boolean
        state.value = on
        context.getSharedPreferences("caption_mode", 0).edit().putBoolean("keep_three_days", on).apply()
        return Unit
      }
      10 -> {
        val on = input as Boolean
        state.value = on
        context.getSharedPreferences("caption_mode", 0).edit().putBoolean("name_alert", on).apply()
        return Unit
      }
      11 -> {
        val names = input as String
        state.value = names
        context.getSharedPreferences("caption_mode", 0).edit().putString("name_alert_names", names).apply()
        return Unit
      }
      12 -> {
        val on = input as Boolean
        state.value = on
        context.getSharedPreferences("caption_mode", 0).edit().putBoolean("background_float", on).apply()
        // Accessibility settings open only when the float is being turned on and CaptionFloat
        // reports it is not enabled; if starting the activity throws, the error is swallowed, and
        // the saved preference and state stay on.
        if (on) {
          if (!CaptionFloat.isEnabled(context)) {
            // Open accessibility settings so the floating caption can be enabled
            try {
              context.startActivity(Intent("android.settings.ACCESSIBILITY_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Throwable) {
            }
          }
        }
        return Unit
      }
      13 -> {
        val on = input as Boolean
        state.value = on
        InputPlanOutlines.putBoolean(context, "kime_settings", 0, "clipboard_sync_keep_pulling", on)
        return Unit
      }
      14 -> {
        val granted = input as Boolean
        // Here state holds a pending action rather than a setting; it is cleared before the action
        // runs, so each action fires at most once, and a granted result with nothing pending does
        // nothing.
        val pendingAction = state.value as Function0<*>?
        state.value = null
        if (granted) {
          if (pendingAction != null) {
            pendingAction.invoke()
          }
        } else {
          // On denial the pending action is dropped and a toast with the fixed message is shown
          // instead.
          InputPlanOutlines.showToast(
              UiTexts,
              context,
              "\u9700\u8981\u901a\u8baf\u5f55\u6743\u9650\uff0c\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u91cc\u5141\u8bb8",
              context,
              1
          )
        }
        return Unit
      }
      15 -> {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val listener = CandidateBarLambda118(context, state, 7)
        prefs.registerOnSharedPreferenceChangeListener(listener)
        return XimeThemeOnDispose(prefs, listener, 13)
      }
      16 -> {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val listener = CustomLayoutActivityLambda50(prefs, state, 1)
        prefs.registerOnSharedPreferenceChangeListener(listener)
        return XimeThemeOnDispose(prefs, listener, 15)
      }
      17 -> {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val listener = CandidateBarLambda118(context, state, 8)
        prefs.registerOnSharedPreferenceChangeListener(listener)
        return XimeThemeOnDispose(prefs, listener, 14)
      }
      18 -> {
        val scope = input as DisposableEffectScope
        // Input is the DisposableEffectScope here; the receiver writes into state, and the scope,
        // context and receiver are returned together.
        val pillReceiver = VoicePillResumeArmReceiver(2, state)
        val sticky = TraceApi29Impl.registerReceiver(context, pillReceiver, IntentFilter("com.samsung.pen.INSERT"), 2)
        // A sticky broadcast reports the current pen state right away
        if (sticky != null) {
          pillReceiver.onReceive(context, sticky)
        }
        return XimeThemeOnDispose(scope, context, pillReceiver)
      }
      19 -> {
        // Ids 19 to 28 and the fallback hand the state and a hardware-keyboard key to GuideText,
        // which does the saving.
        GuideText.saveHardwareKeyboardSetting(context, state, "page_minus_equals", input as Boolean)
        return Unit
      }
      20 -> {
        GuideText.saveHardwareKeyboardSetting(context, state, "page_brackets", input as Boolean)
        return Unit
      }
      21 -> {
        GuideText.saveHardwareKeyboardSetting(context, state, "page_comma_period", input as Boolean)
        return Unit
      }
      22 -> {
        // A null edge removes the key so the setting becomes unset; a non-null edge stores its key
        // string.
        val edge = input as HardwareToolbarEdge?
        SettingsPreferences.getPrefsPublic(context).edit().let { editor ->
          if (edge == null) {
            editor.remove("hardware_keyboard_fixed_edge")
          } else {
            editor.putString("hardware_keyboard_fixed_edge", edge.key)
          }

          editor.apply()
        }

        // State is refreshed from UnsignedKt.read after apply(), not from the input, so it holds
        // whatever read returns for this context.
        state.value = UnsignedKt.read(context)
        return Unit
      }
      23 -> {
        GuideText.saveHardwareKeyboardSetting(context, state, "follow_cursor", input as Boolean)
        return Unit
      }
      24 -> {
        GuideText.saveHardwareKeyboardSetting(context, state, "association_in_window", input as Boolean)
        return Unit
      }
      25 -> {
        GuideText.saveHardwareKeyboardSetting(context, state, "avoid_editor", input as Boolean)
        return Unit
      }
      26 -> {
        GuideText.saveHardwareKeyboardSetting(context, state, "ctrl_space", input as Boolean)
        return Unit
      }
      27 -> {
        GuideText.saveHardwareKeyboardSetting(context, state, "dock_edge", input as Boolean)
        return Unit
      }
      28 -> {
        GuideText.saveHardwareKeyboardSetting(context, state, "bottom_bar", input as Boolean)
        return Unit
      }
      else -> {
        // Reached for id 29 and for any other id not listed above.
        GuideText.saveHardwareKeyboardSetting(context, state, "lock_position", input as Boolean)
        return Unit
      }
    }
  }
}
