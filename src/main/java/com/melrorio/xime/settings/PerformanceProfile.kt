package com.melrorio.xime.settings

import android.content.Context
import android.content.SharedPreferences
import com.melrorio.xime.runtime.adaptation.DeviceCapabilities
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.runtime.adaptation.PerformanceTiers
import com.melrorio.xime.runtime.adaptation.RuntimePreferences
import com.melrorio.xime.ui.keyboard.SplitKeyboardGeometry
import kotlin.math.abs
import kotlin.math.min

/**
 * Performance presets per device tier: classification, applying a tier's preset and auto mode.
 */
object PerformanceProfile {

    /** Optional features a preset can switch off. */
    enum class Extra { LIQUID_GLASS, PRESS_BUBBLE, GLIDE_PREVIEW, HANDWRITING_LIVE, KEY_GAP_LIGHT }

    /** Idle minutes and key effects each tier's preset writes. */
    val presets: Map<PerformanceTier, PerformanceSettings> = mapOf(
        PerformanceTier.LOW to PerformanceSettings(
            speechRefinerIdleMinutes = 1,
            speechEngineIdleMinutes = 1,
            keyAnimation = false, keyGlow = false
        ),
        PerformanceTier.MEDIUM to PerformanceSettings(
            speechRefinerIdleMinutes = 5,
            speechEngineIdleMinutes = 30,
            keyAnimation = true, keyGlow = false
        ),
        PerformanceTier.HIGH to PerformanceSettings(
            speechRefinerIdleMinutes = 30,
            speechEngineIdleMinutes = 0,
            keyAnimation = true, keyGlow = true
        )
    )

    /** Which [Extra] entries each preset closes; others stay as they are. */
    val turnsOff: Map<PerformanceTier, Set<Extra>> = mapOf(
        PerformanceTier.HIGH to emptySet(),
        PerformanceTier.MEDIUM to setOf(Extra.LIQUID_GLASS),
        PerformanceTier.LOW to Extra.entries.toSet()
    )

    /** Idle-minute levels in order; 0 means never released. */
    val idleLevels = listOf(1, 5, 10, 30, 60, 0)

    /** [tier]'s preset, keeping each extra of [settings] on unless the tier turns it off. */
    fun applied(settings: PerformanceSettings, tier: PerformanceTier): PerformanceSettings {
        // Throws when [presets] has no entry for [tier]; the same holds for [turnsOff] on the next
        // line.
        val preset = checkNotNull(presets[tier])
        val off = turnsOff.getValue(tier)
        // The idle minutes and key effects come from the preset. The extras can only go from on to
        // off, never on. For example, MEDIUM with glass and bubble on gives glass off and bubble
        // still on.
        return preset.copy(
            liquidGlass = settings.liquidGlass && Extra.LIQUID_GLASS !in off,
            pressBubble = settings.pressBubble && Extra.PRESS_BUBBLE !in off,
            glidePreview = settings.glidePreview && Extra.GLIDE_PREVIEW !in off,
            handwritingLive = settings.handwritingLive && Extra.HANDWRITING_LIVE !in off,
            keyGapLight = settings.keyGapLight && Extra.KEY_GAP_LIGHT !in off,
        )
    }

    /** Classify this device by capabilities and write its preset, switch off its extras and record auto mode with the tier. */
    fun applyAuto(context: Context): PerformanceTier {
        val tier = PerformanceTiers.classify(RuntimePreferences.read(context))
        // Write the preset before turnOff, because turnOff reads the current settings to find
        // which extras are still on.
        write(context, checkNotNull(presets[tier]))
        turnOff(context, turnsOff.getValue(tier))
        // Recording the tier lets autoTier return it without matching the settings again.
        SettingsPreferences.getPrefsPublic(context).edit()
            .putBoolean("performance_profile_auto", true)
            .putString("device_performance_auto_tier", tier.name)
            .apply()
        return tier
    }

    /** Once per install: switches the press bubble off when the device's tier turns it off and the user never set it. */
    internal fun fitPressBubbleOnUpgrade(preferences: SharedPreferences) {
        // This marker is saved even when the bubble is left alone, so the check runs only once.
        val k = "press_bubble_tier_fit_v1"
        if (preferences.getBoolean(k, false)) return
        // The marker and the bubble value go in one edit and are applied together at the end.
        val edit = preferences.edit().putBoolean(k, true)
        // Prefer the tier auto mode recorded; otherwise classify from the initial device snapshot.
        val tier = preferences.getString("device_performance_auto_tier", null)
            ?.let { name -> PerformanceTier.entries.firstOrNull { it.name == name } }
            ?: preferences.getLong("device_initial_memory_bytes", -1L).takeIf { it > 0 }?.let { mem ->
                PerformanceTiers.classify(
                    DeviceCapabilities(
                        0L,
                        preferences.getInt("device_initial_sdk", 0),
                        (preferences.getString("device_initial_abis", "") ?: "")
                            .split(",").filter(String::isNotBlank),
                        preferences.getString("device_initial_low_ram", null)?.toBooleanStrictOrNull(),
                        mem,
                        preferences.getInt("device_initial_cores", -1).takeIf { it > 0 },
                        preferences.getLong("device_initial_max_cpu_khz", -1L).takeIf { it > 0 },
                        null
                    )
                )
            }
        // An explicit user choice for the bubble is left alone.
        if (tier != null && !preferences.contains("show_press_bubble_v2") &&
            Extra.PRESS_BUBBLE in turnsOff.getValue(tier)) {
            edit.putBoolean("show_press_bubble_v2", false)
        }
        edit.apply()
    }

    /** Index of [minutes] in [idleLevels]; other values snap to the nearest non-zero level. */
    fun idleLevelIndex(minutes: Int): Int {
        // An exact hit comes first, so 0 (never released) still finds its own slot.
        idleLevels.indexOf(minutes).takeIf { it >= 0 }?.let { return it }
        // 0 is left out of the snapping because it means never released, not short. 20 is 10 away
        // from both 10 and 30, and minBy keeps the first, giving 10. 45 gives 30, and -3 gives 1.
        return idleLevels.indices.filter { idleLevels[it] != 0 }
            .minBy { abs(idleLevels[it] - minutes) }
    }

    /**
     * The tier auto mode applied last, or the preset matching the current settings when none is
     * recorded; null when auto mode is off.
     */
    fun autoTier(context: Context): PerformanceTier? {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        // With the flag off this returns null even if a tier is recorded.
        if (!prefs.getBoolean("performance_profile_auto", false)) return null
        val recorded = prefs.getString("device_performance_auto_tier", null)
            ?.let { name -> PerformanceTier.entries.firstOrNull { it.name == name } }
        // A missing or unknown tier name falls through to matching.
        if (recorded != null) return recorded
        // No recorded tier: fall back to the preset matching the current settings.
        return matching(read(context))
    }

    /**
     * True only when the flag is set and the settings still match the tier autoTier reports. A
     * manual change away from that preset makes this false while the flag stays set.
     */
    fun isAuto(context: Context): Boolean {
        val flag = SettingsPreferences.getPrefsPublic(context)
            .getBoolean("performance_profile_auto", false)
        val settings = read(context)
        val tier = autoTier(context)
        val match = matching(settings)
        return match != null && flag && (tier == null || match == tier)
    }

    /** Re-applies auto mode when a CPU measurement changes the device's tier; does nothing outside auto mode. */
    fun onCpuMeasured(context: Context) {
        if (!isAuto(context)) return
        val e = PerformanceTiers.explain(RuntimePreferences.read(context), PerformanceTiers.cpuThresholds)
        // Nothing is re-applied until a CPU tier is known and it moves the overall tier away from
        // the recorded one.
        if (e.cpuTier != null && e.tier != autoTier(context)) applyAuto(context)
    }

    /** Current values of every setting a preset covers. */
    fun read(context: Context): PerformanceSettings {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val input = SplitKeyboardGeometry.read(context)
        // When key animation was never set, it follows the glow setting.
        val animation = prefs.getBoolean("key_animation_enabled",
            prefs.getBoolean("key_glow_enabled", false))
        val glow = prefs.getBoolean("key_glow_enabled", false)
        val legacy = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
        // When the refiner minutes were never set, they default to 0 if the engine is kept alive,
        // otherwise 1.
        val idle = legacy.getInt("stt_refiner_idle_minutes",
            if (legacy.getBoolean("stt_keep_engine_alive", false)) 0 else 1)
        val engine = SettingsPreferences.getSttEngineIdleMinutes(context)
        // Liquid glass counts as on only when the dark frosted-glass profile is enabled and
        // glass_liquid is set.
        val frostedOn = FrostedGlassPreferences.readProfiles(context).dark.enabled &&
            context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getBoolean("glass_liquid", false)
        val shellPrefs = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
        // An unset bubble reads as on, which is why fitPressBubbleOnUpgrade checks contains rather
        // than the value.
        val press = shellPrefs.getBoolean("show_press_bubble_v2", true)
        val keyGap = prefs.getBoolean("key_gap_light_enabled", false)
        return PerformanceSettings(keyAnimation = animation, keyGlow = glow,
            speechRefinerIdleMinutes = idle, speechEngineIdleMinutes = engine,
            liquidGlass = frostedOn, pressBubble = press, glidePreview = input.glidePreview,
            handwritingLive = input.handwritingRecognizeWhileWriting, keyGapLight = keyGap)
    }

    /**
     * Score 0-100: the idle levels weigh 70 (30 for the refiner, capped by the engine level, and 40 for
     * the engine), key animation and key glow 15 each.
     */
    fun score(settings: PerformanceSettings): Int {
        // Each index is divided by 5. MEDIUM: engine 30 is index 3, giving 0.6, and refiner 5
        // gives 0.2. So 30*0.2 + 40*0.6 + 15 = 45. HIGH gives 18 + 40 + 30 = 88, and LOW gives 0.
        val last = (idleLevels.size - 1).toDouble()
        val rest = idleLevelIndex(settings.speechEngineIdleMinutes) / last
        val match = min(idleLevelIndex(settings.speechRefinerIdleMinutes) / last, rest)
        val raw = 30 * match + 40 * rest +
            (if (settings.keyAnimation) 15 else 0) + (if (settings.keyGlow) 15 else 0)
        // Each part is already between 0 and 1 times its weight, so raw stays in 0..100 before the
        // clamp.
        return Math.round(raw).toInt().coerceIn(0, 100)
    }

    fun isOn(settings: PerformanceSettings, extra: Extra): Boolean = when (extra) {
        Extra.LIQUID_GLASS -> settings.liquidGlass
        Extra.PRESS_BUBBLE -> settings.pressBubble
        Extra.GLIDE_PREVIEW -> settings.glidePreview
        Extra.HANDWRITING_LIVE -> settings.handwritingLive
        Extra.KEY_GAP_LIGHT -> settings.keyGapLight
    }

    /**
     * The preset [settings] matches: same idle minutes and key effects, and none of the extras that
     * preset turns off ([turnsOff]) is on.
     */
    fun matching(settings: PerformanceSettings): PerformanceTier? =
        presets.entries.firstOrNull { (tier, preset) ->
            preset.speechRefinerIdleMinutes == settings.speechRefinerIdleMinutes &&
                preset.speechEngineIdleMinutes == settings.speechEngineIdleMinutes &&
                preset.keyAnimation == settings.keyAnimation &&
                preset.keyGlow == settings.keyGlow &&
                turnsOff.getValue(tier).all { !isOn(settings, it) }
        }?.key

    /** Switches off those of [extras] that are currently on. */
    fun turnOff(context: Context, extras: Set<Extra>) {
        // The settings are read once. Every extra maps to its own item, so writing one does not
        // change whether another is on.
        val settings = read(context)
        // Only extras that are on get written, so the others keep their stored values.
        for (extra in extras.filter { isOn(settings, it) }) {
            val item = when (extra) {
                Extra.LIQUID_GLASS -> PerformanceCosts.Item.LIQUID_GLASS
                Extra.PRESS_BUBBLE -> PerformanceCosts.Item.PRESS_BUBBLE
                Extra.GLIDE_PREVIEW -> PerformanceCosts.Item.GLIDE_PREVIEW
                Extra.HANDWRITING_LIVE -> PerformanceCosts.Item.HANDWRITING_LIVE
                Extra.KEY_GAP_LIGHT -> PerformanceCosts.Item.KEY_GAP_LIGHT
            }
            PerformanceCosts.set(context, item, false)
        }
    }

    /** Writes the preset's key effects and speech idle minutes. */
    fun write(context: Context, preset: PerformanceSettings) {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        prefs.edit()
            .putBoolean("key_animation_enabled", preset.keyAnimation)
            .apply()
        setGlowEnabled(prefs, preset.keyGlow)
        val idle = preset.speechRefinerIdleMinutes
        val engine = preset.speechEngineIdleMinutes
        // A negative value is stored as 0, meaning never released. keep_engine_alive mirrors an
        // engine value of 0, and read uses it as the refiner default.
        context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
            .putInt("stt_refiner_idle_minutes", if (idle < 0) 0 else idle)
            .putInt("stt_engine_idle_minutes", if (engine < 0) 0 else engine)
            .putBoolean("stt_keep_engine_alive", engine == 0)
            .apply()
    }

    /** First run: writes the tier's preset and the auto flag into [editor]; the caller commits. */
    internal fun writeFirstRunAuto(editor: SharedPreferences.Editor, tier: PerformanceTier) {
        val preset = checkNotNull(presets[tier])
        val idle = preset.speechEngineIdleMinutes
        editor.putInt("stt_refiner_idle_minutes", preset.speechRefinerIdleMinutes)
            .putInt("stt_engine_idle_minutes", idle)
            .putBoolean("stt_keep_engine_alive", idle == 0)
            .putBoolean("performance_profile_auto", true).putString("device_performance_auto_tier", tier.name)
        // Tiers that turn the press bubble off start with it off.
        if (Extra.PRESS_BUBBLE in turnsOff.getValue(tier)) {
            // This mirrors applyAuto's turnOff for the bubble, written into the same editor before
            // the caller commits.
            editor.putBoolean("show_press_bubble_v2", false)
        }
    }

}

fun setGlowEnabled(preferences: SharedPreferences, enabled: Boolean) {
    preferences.edit()
        .putBoolean(
            "key_animation_enabled",
            preferences.getBoolean("key_animation_enabled", preferences.getBoolean("key_glow_enabled", false)),
        )
        .putBoolean("key_glow_enabled", enabled)
        .apply()
}
