/*
 * Click action bound to one fixed Int: it sets the shared state to that value and saves it under
 * one of three preference keys chosen by classId. Id 0 is the card line limit, 1 is the card text
 * percent, and any other id is the recent image count.
 */
package com.melrorio.xime.ui.settings

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import kotlin.Unit
import kotlin.jvm.functions.Function0

internal class ClipboardPanelSettingsAction(
    private val value: Int,
    private val preferences: SharedPreferences,
    private val state: MutableState<Any?>,
    private val classId: Int
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            0 -> {
                // The state changes before the apply write, which finishes in the background.
                state.value = value
                preferences.edit().putInt("card_max_lines", this.value).apply()
                return Unit
            }
            1 -> {
                state.value = value
                preferences.edit().putInt("card_text_percent", this.value).apply()
                return Unit
            }
            else -> {
                state.value = value
                preferences.edit().putInt("recent_image_count", this.value).apply()
                return Unit
            }
        }

    }
}
