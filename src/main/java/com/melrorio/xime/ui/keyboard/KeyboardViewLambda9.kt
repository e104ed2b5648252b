/*
 * Runs one of three settings actions, with the kind chosen by the constructors' argument order.
 * Kind 0 stores or clears a split-gap fraction per orientation. Kind 1 either sets a flag or opens
 * the system locale settings. Kind 2 stores a clamped theme image veil and then reloads themes.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.theme.KeyboardThemes

class KeyboardViewLambda9 private constructor(
    private val kind: Int,
    state: MutableState<*>,
    private val context: Context,
    private val flag: Boolean,
) : () -> Unit {
  @Suppress("UNCHECKED_CAST")
  private val state = state as MutableState<Any?>

  constructor(context: Context, dark: Boolean, state: MutableState<*>) : this(2, state, context, dark)

  constructor(state: MutableState<*>, context: Context, landscape: Boolean) : this(0, state, context, landscape)

  constructor(showInline: Boolean, state: MutableState<*>, context: Context) : this(1, state, context, showInline)

  override fun invoke() {
    when (kind) {
      0 -> {
        val value = state.value as Float?
        if (value != null) {
          val key = if (flag) "split_gap_fraction_landscape" else "split_gap_fraction_portrait"
          val editor = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
          // Non-finite or non-positive fractions clear the stored value.
          if (value.isFinite() && value > 0f) {
            editor.putFloat(key, value)
          } else {
            editor.remove(key)
          }
          editor.apply()
        }
      }

      1 -> if (flag) {
          state.value = true
        } else {
          try {
            // Any failure to start the activity is caught and ignored, so invoke returns normally.
            context.startActivity(Intent("android.settings.LOCALE_SETTINGS"))
          } catch (e: Throwable) {
          }
        }

      else -> {
        // The state may hold any Number. It is clamped to 0..0.9 before saving, so 1.2 is stored
        // as 0.9 and -0.1 as 0.
        val veil = (state.value as Number).toFloat()
        SettingsPreferences.getPrefsPublic(context).edit()
            .putFloat(if (flag) "custom_theme_image_veil_dark" else "custom_theme_image_veil_light",
                veil.coerceIn(0f, 0.9f))
            .apply()
        KeyboardThemes.reload(context)
      }
    }
  }
}
