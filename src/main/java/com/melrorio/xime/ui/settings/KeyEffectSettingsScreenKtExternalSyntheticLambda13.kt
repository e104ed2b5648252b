/*
 * Handles a change from one control on the key-effect settings screen. classId picks the setting,
 * the incoming value is cast to Boolean or Float, and the setting is written to preferences. The
 * value is then folded into the view model's _uiState. Every branch issues the preference edit
 * before it touches the state. Each branch updates the state with a compare-and-set retry loop: it
 * reads the current value, builds a copy with one component replaced, and tries again if another
 * writer changed the state in between.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.viewmodel.KeyEffectSettingsViewModel

/**
 * viewModel supplies both the Context for preferences and the mutable _uiState; classId values 0
 * to 5 have their own branch, and any other value is treated as sound volume.
 */
class KeyEffectSettingsScreenKtExternalSyntheticLambda13(
    val viewModel: KeyEffectSettingsViewModel,
    val classId: Int,
) : Function1<Any?, Unit> {
    // copy() is given every component so that only the one setting changes.
    override fun invoke(p1: Any?) {
        val model = viewModel
        when (classId) {
            0 -> {
                // The cast throws ClassCastException if the control sends anything but a Boolean;
                // this branch stores haptic_on_keyup and replaces component 7.
                val booleanValue = p1 as Boolean
                // Mode 0 is Context.MODE_PRIVATE; apply() updates the in-memory preferences at
                // once and writes to disk in the background, so the call does not block the
                // caller.
                model.context.getSharedPreferences("kime_settings", 0).edit()
                    .putBoolean("haptic_on_keyup", booleanValue).apply()
                val impl = model._uiState
                // compareAndSet succeeds only if _uiState still holds the value just read, so a
                // concurrent update is never silently overwritten; on failure the loop rereads and
                // rebuilds the copy.
                do {
                    val value = impl.value
                } while (!impl.compareAndSet(
                        value,
                        value.copy(
                            value.component1(), value.component2(), value.component3(), value.component4(),
                            value.component5(), value.component6(), booleanValue, value.component8(),
                            value.component9(), value.component10(), value.component11(), value.component12(),
                            value.component13(),
                        ),
                    )
                )
            }
            1 -> {
                // Slider values arrive as Float; toInt() truncates toward zero, so 79.9 is stored
                // as 79, unlike the Math.round used for the key-gap-light count.
                val i1 = (p1 as Float).toInt()
                model.context.getSharedPreferences("kime_settings", 0).edit()
                    .putInt("vibration_press_duration", i1).apply()
                // The truncated press duration replaces component 8, the same value that was just
                // stored.
                val impl = model._uiState
                do {
                    val value = impl.value
                } while (!impl.compareAndSet(
                        value,
                        value.copy(
                            value.component1(), value.component2(), value.component3(), value.component4(),
                            value.component5(), value.component6(), value.component7(), i1,
                            value.component9(), value.component10(), value.component11(), value.component12(),
                            value.component13(),
                        ),
                    )
                )
            }
            2 -> {
                // Long-press duration is stored under vibration_long_press_duration and placed in
                // component 9.
                val i1 = (p1 as Float).toInt()
                model.context.getSharedPreferences("kime_settings", 0).edit()
                    .putInt("vibration_long_press_duration", i1).apply()
                val impl = model._uiState
                do {
                    val value = impl.value
                } while (!impl.compareAndSet(
                        value,
                        value.copy(
                            value.component1(), value.component2(), value.component3(), value.component4(),
                            value.component5(), value.component6(), value.component7(), value.component8(),
                            i1, value.component10(), value.component11(), value.component12(),
                            value.component13(),
                        ),
                    )
                )
            }
            3 -> {
                // Press amplitude is truncated the same way and goes into component 10.
                val i1 = (p1 as Float).toInt()
                model.context.getSharedPreferences("kime_settings", 0).edit()
                    .putInt("vibration_press_amplitude", i1).apply()
                val impl = model._uiState
                do {
                    val value = impl.value
                } while (!impl.compareAndSet(
                        value,
                        value.copy(
                            value.component1(), value.component2(), value.component3(), value.component4(),
                            value.component5(), value.component6(), value.component7(), value.component8(),
                            value.component9(), i1, value.component11(), value.component12(),
                            value.component13(),
                        ),
                    )
                )
            }
            4 -> {
                // Long-press amplitude goes into component 11.
                val i1 = (p1 as Float).toInt()
                model.context.getSharedPreferences("kime_settings", 0).edit()
                    .putInt("vibration_long_press_amplitude", i1).apply()
                val impl = model._uiState
                do {
                    val value = impl.value
                } while (!impl.compareAndSet(
                        value,
                        value.copy(
                            value.component1(), value.component2(), value.component3(), value.component4(),
                            value.component5(), value.component6(), value.component7(), value.component8(),
                            value.component9(), value.component10(), i1, value.component12(),
                            value.component13(),
                        ),
                    )
                )
            }
            5 -> {
                val booleanValue = p1 as Boolean
                // Unlike the other branches, this one stores the setting through
                // SettingsPreferences.setSoundEnabled instead of an inline editor, and then copies
                // the flag into component 1.
                SettingsPreferences.setSoundEnabled(model.context, booleanValue)
                val impl = model._uiState
                do {
                    val value = impl.value
                } while (!impl.compareAndSet(
                        value,
                        value.copy(
                            booleanValue, value.component2(), value.component3(), value.component4(),
                            value.component5(), value.component6(), value.component7(), value.component8(),
                            value.component9(), value.component10(), value.component11(), value.component12(),
                            value.component13(),
                        ),
                    )
                )
            }
            else -> {
                // This is the fallback for every classId above 5 or below 0: the volume is
                // truncated, stored as sound_volume and placed in component 5.
                val i1 = (p1 as Float).toInt()
                model.context.getSharedPreferences("kime_settings", 0).edit()
                    .putInt("sound_volume", i1).apply()
                val impl = model._uiState
                do {
                    val value = impl.value
                } while (!impl.compareAndSet(
                        value,
                        value.copy(
                            value.component1(), value.component2(), value.component3(), value.component4(),
                            i1, value.component6(), value.component7(), value.component8(),
                            value.component9(), value.component10(), value.component11(), value.component12(),
                            value.component13(),
                        ),
                    )
                )
            }
        }
    }
}
