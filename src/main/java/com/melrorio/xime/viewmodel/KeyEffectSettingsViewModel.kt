/*
 * Backs the key effect settings page. The first state is read from shared preferences when the
 * view model is built, with the vibrator capability flags set to false. The init block then asks
 * the device vibrator about amplitude control and haptic primitives and merges the answers in.
 * Each setter writes its preference with apply(), which saves in the background, and updates the
 * flow right away so the page does not wait on the disk.
 */
package com.melrorio.xime.viewmodel

import android.app.Application
import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.lifecycle.AndroidViewModel
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.service.HapticMode
import com.melrorio.xime.settings.KeyGapLightConfig
import com.melrorio.xime.settings.KeyGapLightPreferences
import com.melrorio.xime.settings.SettingsPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class KeyEffectSettingsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The application context is used, so no Activity is held by the view model.
     */
    internal val context = application.applicationContext

    /**
     * Stored values without a key fall back to a sound volume of 20, and to 0 for the vibration
     * durations and amplitudes.
     */
    internal val _uiState = MutableStateFlow(
        KeyEffectUiState(
            soundEnabled = SettingsPreferences.isSoundEnabled(context),
            keyGlowEnabled = SettingsPreferences.getPrefsPublic(context).getBoolean("key_glow_enabled", false),
            // Falls back to the glow setting when no animation setting is stored
            keyAnimationEnabled = SettingsPreferences.getPrefsPublic(context).let {
                // With no animation key stored and glow set to true, animation reads as true; once
                // setKeyAnimationEnabled writes its own key, the glow value no longer counts.
                it.getBoolean("key_animation_enabled", it.getBoolean("key_glow_enabled", false))
            },
            keyGapLightConfig = KeyGapLightPreferences.read(SettingsPreferences.getPrefsPublic(context)),
            soundVolume = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getInt("sound_volume", 20),
            hapticMode = SettingsPreferences.getHapticMode(context),
            hapticOnKeyUp = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getBoolean("haptic_on_keyup", false),
            vibrationPressDuration = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getInt("vibration_press_duration", 0),
            vibrationLongPressDuration = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getInt("vibration_long_press_duration", 0),
            vibrationPressAmplitude = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getInt("vibration_press_amplitude", 0),
            vibrationLongPressAmplitude = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getInt("vibration_long_press_amplitude", 0),
            supportsVibrateAmplitude = false,
            supportsVibrateEffectPrimitives = false,
        )
    )
    /**
     * Read-only view of the state; only this class changes it.
     */
    val uiState: StateFlow<KeyEffectUiState> = _uiState.asStateFlow()

    /**
     * This block runs after the property initializers above it, so _uiState already holds the
     * values read from preferences.
     */
    init {
        // Query vibrator capabilities
        val vibrator = if (AndroidPlatform.vibratorManager) {
            // AndroidPlatform.vibratorManager picks between the VibratorManager path here and the
            // older vibrator service below.
            val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vm.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        // This becomes supportsVibrateAmplitude.
        val supportsAmplitude = vibrator.hasAmplitudeControl()
        // This is true only if both the click and tick primitives are supported, and false when
        // AndroidPlatform.hapticQuery is off.
        val supportsPrimitives = if (AndroidPlatform.hapticQuery) {
            vibrator.areAllPrimitivesSupported(
                VibrationEffect.Composition.PRIMITIVE_CLICK,
                VibrationEffect.Composition.PRIMITIVE_TICK,
            )
        } else {
            false
        }

        // update copies the current state, so only the two capability flags change and any edits
        // made meanwhile are kept.
        _uiState.update {
            it.copy(
                supportsVibrateAmplitude = supportsAmplitude,
                supportsVibrateEffectPrimitives = supportsPrimitives,
            )
        }
    }

    fun setHapticMode(mode: HapticMode) {
        // The string value of the mode is both stored and kept in the state, not the enum.
        SettingsPreferences.getPrefsPublic(context).edit().putString("haptic_mode", mode.value).apply()
        _uiState.update { it.copy(hapticMode = mode.value) }
    }

    fun setKeyAnimationEnabled(enabled: Boolean) {
        // Only the animation flag changes here; the glow flag stays as it is.
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("key_animation_enabled", enabled).apply()
        _uiState.update { it.copy(keyAnimationEnabled = enabled) }
    }

    fun setKeyGlowEnabled(enabled: Boolean) {
        // Only the glow flag changes in the state. The animation flag uses this key as its default
        // only when the view model is built.
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("key_glow_enabled", enabled).apply()
        _uiState.update { it.copy(keyGlowEnabled = enabled) }
    }

    /** Stores every field under the keys KeyGapLightPreferences.read reads. */
    fun setKeyGapLightConfig(config: KeyGapLightConfig) {
        // All fields go through one editor and one apply(), so they are saved as a group; widthDp
        // is stored under "key_gap_light_width".
        SettingsPreferences.getPrefsPublic(context).edit()
            .putBoolean("key_gap_light_enabled", config.enabled)
            .putString("key_gap_light_style", config.style.id)
            .putFloat("key_gap_light_speed", config.speed)
            .putFloat("key_gap_light_reach", config.reach)
            .putFloat("key_gap_light_width", config.widthDp)
            .putFloat("key_gap_light_brightness", config.brightness)
            .putFloat("key_gap_light_tail", config.tail)
            .putInt("key_gap_light_layers", config.layers)
            .putBoolean("key_gap_light_typing", config.typing)
            .putBoolean("key_gap_light_delete", config.delete)
            .putBoolean("key_gap_light_commit", config.commit)
            .putBoolean("key_gap_light_switch", config.switch)
            .putBoolean("key_gap_light_hold", config.hold)
            .putBoolean("key_gap_light_space", config.space)
            .putBoolean("key_gap_light_voice", config.voice)
            .apply()
        // The state takes the passed config object itself, not values read back from preferences.
        _uiState.update { it.copy(keyGapLightConfig = config) }
    }
}

/** What the key effect page shows; the order of the fields is the one its change handlers copy by. */
data class KeyEffectUiState(
    val soundEnabled: Boolean,
    val keyGlowEnabled: Boolean,
    val keyAnimationEnabled: Boolean,
    val keyGapLightConfig: KeyGapLightConfig,
    val soundVolume: Int,
    val hapticMode: String,
    val hapticOnKeyUp: Boolean,
    val vibrationPressDuration: Int,
    val vibrationLongPressDuration: Int,
    val vibrationPressAmplitude: Int,
    val vibrationLongPressAmplitude: Int,
    val supportsVibrateAmplitude: Boolean,
    val supportsVibrateEffectPrimitives: Boolean,
)
