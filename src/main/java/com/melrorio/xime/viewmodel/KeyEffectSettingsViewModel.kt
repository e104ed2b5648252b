package com.melrorio.xime.viewmodel

import android.app.Application
import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.lifecycle.AndroidViewModel
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.settings.KeyGapLightPreferences
import com.melrorio.xime.settings.SettingsPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Initial state is read synchronously from preferences; the vibrator capability flags start false
 * and are filled in by init.
 */
class KeyEffectSettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val context = application.applicationContext

    private val _uiState = MutableStateFlow(
        KeyEffectUiState(
            soundEnabled = SettingsPreferences.isSoundEnabled(context),
            keyGlowEnabled = SettingsPreferences.getPrefsPublic(context).getBoolean("key_glow_enabled", false),
            // Falls back to the glow setting when no animation setting is stored
            keyAnimationEnabled = SettingsPreferences.getPrefsPublic(context).let {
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
    val uiState: StateFlow<KeyEffectUiState> = _uiState.asStateFlow()

    init {
        // Query vibrator capabilities
        val vibrator = if (AndroidPlatform.vibratorManager) {
            val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vm.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        val supportsAmplitude = vibrator.hasAmplitudeControl()
        // areAllPrimitivesSupported exists only from API 30; without it, primitives count as
        // unsupported. True only when both CLICK and TICK are supported.
        val supportsPrimitives = if (AndroidPlatform.hapticQuery) {
            vibrator.areAllPrimitivesSupported(
                VibrationEffect.Composition.PRIMITIVE_CLICK,
                VibrationEffect.Composition.PRIMITIVE_TICK,
            )
        } else {
            false
        }

        // Runs after the initial state is built, so collectors may briefly see both flags false.
        _uiState.update {
            it.copy(
                supportsVibrateAmplitude = supportsAmplitude,
                supportsVibrateEffectPrimitives = supportsPrimitives,
            )
        }
    }
}
