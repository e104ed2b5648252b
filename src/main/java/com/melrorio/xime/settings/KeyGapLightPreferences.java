/*
 * Reads the key gap light settings from SharedPreferences into a KeyGapLightConfig and writes
 * single event toggles back. read clamps each numeric value into its public range and falls back
 * to the TRACE style when the stored id matches no style. setEvent accepts only keys in eventKeys,
 * and enabling any event also turns the master switch on. keys lists every preference key read,
 * eventKeys the seven per-event toggles; both are filled in the static initializer.
 */
package com.melrorio.xime.settings;

import android.content.SharedPreferences;

import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;
import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.IntRange;

/**
 * 按键流光配置的读写与事件分档。
 */
public abstract class KeyGapLightPreferences {

    /**
     * Inclusive bounds that read uses to clamp stored values, so a stored speed of 3.0 is read as
     * 2.0 and one of 0.1 as 0.5.
     */
    public static final ClosedFloatingPointRange<Float> SPEED_RANGE = RangesKt.rangeTo(0.5f, 2.0f);
    public static final ClosedFloatingPointRange<Float> REACH_RANGE = RangesKt.rangeTo(1.0f, 4.0f);
    public static final ClosedFloatingPointRange<Float> WIDTH_RANGE = RangesKt.rangeTo(1.0f, 4.0f);
    public static final ClosedFloatingPointRange<Float> BRIGHTNESS_RANGE = RangesKt.rangeTo(0.3f, 1.0f);
    public static final ClosedFloatingPointRange<Float> TAIL_RANGE = RangesKt.rangeTo(0.0f, 1.0f);
    /**
     * Whole-number layer count, clamped to 1 through 3.
     */
    public static final IntRange LAYERS_RANGE = new IntRange(1, 3);

    /**
     * All fifteen keys that read consults.
     */
    public static final Set keys;
    /**
     * The seven per-event toggle keys, a subset of keys; setEvent writes nothing for a key outside
     * this set.
     */
    public static final Set eventKeys;

    /**
     * Missing keys yield the defaults: disabled, speed 1.0, reach 2.0, width 2.0, brightness 0.9,
     * tail 0.6, two layers and every event on.
     */
    public static KeyGapLightConfig read(SharedPreferences prefs) {
        boolean enabled = prefs.getBoolean("key_gap_light_enabled", false);
        String styleId = prefs.getString("key_gap_light_style", null);
        KeyGapLightStyle style = null;
        // Linear scan over the styles; a null or unknown stored id matches none, leaving style
        // null for the fallback below.
        for (KeyGapLightStyle candidate : KeyGapLightStyle.values()) {
            if (candidate.id.equals(styleId)) {
                style = candidate;
                break;
            }
        }
        if (style == null) {
            style = KeyGapLightStyle.TRACE;
        }

        // coerceIn works on the boxed Float and returns the clamped value, which is unboxed
        // through Number; for example a stored brightness of 0.1 comes back as 0.3.
        float speed = ((Number) RangesKt.coerceIn(
                Float.valueOf(prefs.getFloat("key_gap_light_speed", 1.0f)), SPEED_RANGE)).floatValue();
        float reach = ((Number) RangesKt.coerceIn(
                Float.valueOf(prefs.getFloat("key_gap_light_reach", 2.0f)), REACH_RANGE)).floatValue();
        float width = ((Number) RangesKt.coerceIn(
                Float.valueOf(prefs.getFloat("key_gap_light_width", 2.0f)), WIDTH_RANGE)).floatValue();
        float brightness = ((Number) RangesKt.coerceIn(
                Float.valueOf(prefs.getFloat("key_gap_light_brightness", 0.9f)), BRIGHTNESS_RANGE)).floatValue();
        float tail = ((Number) RangesKt.coerceIn(
                Float.valueOf(prefs.getFloat("key_gap_light_tail", 0.6f)), TAIL_RANGE)).floatValue();

        // The int overload clamps directly, so a stored 5 becomes 3 and a stored 0 becomes 1.
        int layers = RangesKt.coerceIn(prefs.getInt("key_gap_light_layers", 2), LAYERS_RANGE);

        // Event flags are not range-checked and default to true when absent.
        boolean typing = prefs.getBoolean("key_gap_light_typing", true);
        boolean delete = prefs.getBoolean("key_gap_light_delete", true);
        boolean commit = prefs.getBoolean("key_gap_light_commit", true);
        boolean switchEvent = prefs.getBoolean("key_gap_light_switch", true);
        boolean hold = prefs.getBoolean("key_gap_light_hold", true);
        boolean space = prefs.getBoolean("key_gap_light_space", true);
        boolean voice = prefs.getBoolean("key_gap_light_voice", true);

        return new KeyGapLightConfig(enabled, style, speed, reach, width, brightness,
                tail, layers, typing, delete, commit, switchEvent, hold, space, voice);
    }

    /**
     * Unknown keys return without writing, so this cannot touch style or numeric settings. Turning
     * an event on writes the master switch in the same editor so both values land together, while
     * turning one off leaves the master switch as it was, even when every event is now off.
     * apply() saves asynchronously.
     */
    public static void setEvent(SharedPreferences prefs, String key, boolean value) {
        if (!eventKeys.contains(key)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit().putBoolean(key, value);
        if (value) {
            editor.putBoolean("key_gap_light_enabled", true);
        }
        editor.apply();
    }

    static {
        // Converted to sets, so membership checks ignore the order of the keys.
        keys = ArraysKt.toSet(new String[]{
                "key_gap_light_enabled",
                "key_gap_light_style",
                "key_gap_light_speed",
                "key_gap_light_reach",
                "key_gap_light_width",
                "key_gap_light_brightness",
                "key_gap_light_tail",
                "key_gap_light_layers",
                "key_gap_light_typing",
                "key_gap_light_delete",
                "key_gap_light_commit",
                "key_gap_light_switch",
                "key_gap_light_hold",
                "key_gap_light_space",
                "key_gap_light_voice"
        });
        eventKeys = ArraysKt.toSet(new String[]{
                "key_gap_light_typing",
                "key_gap_light_delete",
                "key_gap_light_commit",
                "key_gap_light_switch",
                "key_gap_light_hold",
                "key_gap_light_space",
                "key_gap_light_voice"
        });
    }
}
