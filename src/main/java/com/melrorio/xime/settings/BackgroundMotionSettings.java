/*
 * Immutable value holder for background animation options: an on/off flag, an effect, a speed, a
 * slide list and a slide-to-placement map. Its equals, hashCode and toString are all built from
 * these same five fields.
 */
package com.melrorio.xime.settings;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 背景动效设置。
 */
public final class BackgroundMotionSettings {
    public final boolean enabled;
    public final BackgroundMotionEffect effect;
    public final BackgroundMotionSpeed speed;
    public final List slides;
    public final LinkedHashMap slidePlacements;

    /**
     * Stores the list and map as given, without copying, so later changes made through the
     * caller's references show up here and in equals.
     */
    public BackgroundMotionSettings(boolean enabled, BackgroundMotionEffect effect, BackgroundMotionSpeed speed, List slides, LinkedHashMap slidePlacements) {
        this.enabled = enabled;
        this.effect = effect;
        this.speed = speed;
        this.slides = slides;
        this.slidePlacements = slidePlacements;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof BackgroundMotionSettings) {
            BackgroundMotionSettings other = (BackgroundMotionSettings) obj;
            // Enums compare by identity, and the map comparison ignores insertion order, as Map
            // equality does.
            if (this.enabled == other.enabled && this.effect == other.effect && this.speed == other.speed && this.slides.equals(other.slides) && this.slidePlacements.equals(other.slidePlacements)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on effect, speed and slidePlacements, so all must be non-null; it hashes
        // the same five fields that equals compares, which keeps the two consistent.
        return this.slidePlacements.hashCode() + MapInfo$$ExternalSyntheticOutline0.m(this.slides, (this.speed.hashCode() + ((this.effect.hashCode() + (Boolean.hashCode(this.enabled) * 31)) * 31)) * 31, 31);
    }

    @Override
    public final String toString() {
        return "BackgroundMotionSettings(enabled=" + this.enabled + ", effect=" + this.effect + ", speed=" + this.speed + ", slides=" + this.slides + ", slidePlacements=" + this.slidePlacements + ")";
    }
}
