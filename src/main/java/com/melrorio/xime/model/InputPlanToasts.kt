/*
 * Shows localized toasts and writes boolean settings. The show and showToast methods of
 * InputPlanToasts, InputPlanMessages and InputPlanOutlines all forward to showToastText with the
 * same arguments. The setting writers use apply, so the value is in memory at once while the disk
 * write follows later.
 */
package com.melrorio.xime.model

import android.content.Context
import android.widget.Toast
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.UiTexts

/** Shows [text], in the UI language [texts] gives for [context], as a toast of [duration] on [toastContext]. */
fun showToastText(texts: UiTexts, context: Context, text: String, toastContext: Context, duration: Int) {
    // context only picks the text's language; toastContext is where the toast is made.
    Toast.makeText(toastContext, texts.text(context, text), duration).show()
}

object InputPlanToasts {
    fun show(texts: UiTexts, context: Context, text: String, toastContext: Context, duration: Int) =
        showToastText(texts, context, text, toastContext, duration)
}

object InputPlanMessages {
    fun show(texts: UiTexts, context: Context, text: String, toastContext: Context, duration: Int) =
        showToastText(texts, context, text, toastContext, duration)
}

/** Settings writes and toasts the settings screens share. */
object InputPlanOutlines {
    /**
     * prefsName and mode pick any preferences file, while putSetting always writes to the shared
     * settings preferences.
     */
    fun putBoolean(context: Context, prefsName: String, mode: Int, key: String, value: Boolean) {
        context.getSharedPreferences(prefsName, mode).edit().putBoolean(key, value).apply()
    }

    fun putSetting(context: Context, key: String, value: Boolean) {
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean(key, value).apply()
    }

    fun showToast(texts: UiTexts, context: Context, text: String, toastContext: Context, duration: Int) =
        showToastText(texts, context, text, toastContext, duration)
}
