/*
 * Keeps one Compose state in sync with a single preference, so the candidate bar recomposes when
 * settings change. The kind chosen at construction picks the key and how its value is read. Most
 * kinds read a boolean from the kime_settings file with a per-key default, and the rest read
 * through the settings helper objects. A listener updates only the state it was built with.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import com.melrorio.xime.settings.BackgroundMotionPreferences
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.settings.SpellingPatches

/** Mirrors one candidate bar preference into a Compose state; [kind] selects which one. */
class CandidateBarPreferenceListener(
   @JvmField val context: Context,
   @JvmField val state: MutableState<*>,
   @JvmField val kind: Int,
) : SharedPreferences.OnSharedPreferenceChangeListener {

   override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
      @Suppress("UNCHECKED_CAST")
      val target = state as MutableState<Any?>
      when (kind) {
         // A null key, which Android passes when preferences are cleared, also triggers a reread,
         // so the state falls back to the default: false here.
         0 -> if (key == null || key == "wide_candidate_spacing") {
            target.value = context.getSharedPreferences("kime_settings", 0)
               .getBoolean("wide_candidate_spacing", false)
         }
         1 -> if (key == null || key == "show_correction_marks") {
            target.value = context.getSharedPreferences("kime_settings", 0)
               .getBoolean("show_correction_marks", false)
         }
         2 -> if (key == null || key == "show_learned_mark") {
            target.value = context.getSharedPreferences("kime_settings", 0)
               .getBoolean("show_learned_mark", true)
         }
         3 -> if (key == null || key == "candidate_text_size") {
            target.value = SettingsPreferences.getCandidateTextSize(context)
         }
         // Two keys feed one derived value, so a change to either one rereads the comment mode.
         4 -> if (key == null || key == "candidate_comment_mode" || key == "show_candidate_comments") {
            target.value = SettingsPreferences.candidateCommentMode(context)
         }
         5 -> if (key == null || key == "double_pinyin_raw_preedit") {
            target.value = SpellingPatches.doublePinyinRawPreedit(context)
         }
         6 -> if (key == null || key == "preedit_line_corrected") {
            target.value = context.getSharedPreferences("kime_settings", 0)
               .getBoolean("preedit_line_corrected", true)
         }
         // Kinds 7 to 9 react only to their exact key and ignore a null key, so clearing the
         // preferences leaves their state unchanged.
         7 -> if (key != null && key == "double_pinyin_aux_code") {
            target.value = SpellingPatches.auxCode(context)
         }
         8 -> if (key != null && key == "double_pinyin_raw_preedit") {
            // The state holds the inverse of the raw-preedit setting: when raw preedit is on, this
            // state is false.
            target.value = !SpellingPatches.doublePinyinRawPreedit(context)
         }
         9 -> if (key != null && key == "stroke_glyph_preedit") {
            target.value = SpellingPatches.strokeGlyphPreedit(context)
         }
         // Kinds 10 and 11 ignore the key and recompute on every change. They are true only when
         // clipboard sync is enabled and the chosen plugin id matches exactly.
         10 -> target.value = SettingsPreferences.isClipboardSyncEnabled(context) &&
            SettingsPreferences.getClipboardSyncPluginId(context) == "builtin.windows.secure"
         11 -> target.value = SettingsPreferences.isClipboardSyncEnabled(context) &&
            SettingsPreferences.getClipboardSyncPluginId(context) == "builtin.windows.secure"
         else -> if (key == null || BackgroundMotionPreferences.KEYS.contains(key)) {
            // Any key in the background-motion key set, or a null key, rereads the whole
            // background-motion settings at once.
            target.value = BackgroundMotionPreferences.read(context)
         }
      }
   }
}
