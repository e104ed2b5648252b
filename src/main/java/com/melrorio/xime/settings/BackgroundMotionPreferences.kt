/*
 * Stores and loads the keyboard background motion settings (on/off, effect, speed, up to eight
 * slides, and per-slide image placements) in the shared settings preferences. read builds a
 * BackgroundMotionSettings value and falls back to defaults when a stored id is unknown. The
 * setters write with a synchronous commit and throw through check when it fails. All placements
 * live in one string of tab-separated lines that decodePlacements and encodePlacements convert to
 * and from a map, so every placement edit reads, changes and rewrites that whole string.
 */
package com.melrorio.xime.settings

import android.content.Context
import com.melrorio.xime.ui.theme.ThemeImagePlacement

object BackgroundMotionPreferences {
    private const val BG_MOTION = "keyboard_background_motion"
    private const val BG_MOTION_EFFECT = "keyboard_background_motion_effect"
    private const val BG_MOTION_SPEED = "keyboard_background_motion_speed"
    private const val BG_MOTION_SLIDES = "keyboard_background_motion_slides"
    private const val BG_MOTION_SLIDE_PLACEMENTS = "keyboard_background_motion_slide_placements"

    const val PREFS_NAME = SettingsPreferences.PREFS_NAME
    const val KEY_ENABLED = BG_MOTION
    const val KEY_RESPECT_POWER_SAVER = "keyboard_background_motion_respect_power_saver"

    val KEYS = setOf(
        BG_MOTION,
        BG_MOTION_EFFECT,
        BG_MOTION_SPEED,
        BG_MOTION_SLIDES,
        BG_MOTION_SLIDE_PLACEMENTS,
    )

    fun read(context: Context): BackgroundMotionSettings {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val enabled = prefs.getBoolean(BG_MOTION, false)
        val effectId = prefs.getString(BG_MOTION_EFFECT, null)
        // A missing or unrecognised id falls back to Carousel, and speed falls back to NORMAL the
        // same way.
        val effect = BackgroundMotionEffect.entries
            .firstOrNull { it.id == effectId }
            ?: BackgroundMotionEffect.Carousel
        val speedId = prefs.getString(BG_MOTION_SPEED, null)
        val speed = BackgroundMotionSpeed.entries
            .firstOrNull { it.id == speedId }
            ?: BackgroundMotionSpeed.NORMAL
        // Slides are stored one per line. For example, " a\n\na\nb" reads as [a, b]: entries are
        // trimmed, blanks dropped and duplicates removed, then the list is capped at eight.
        val slides = prefs.getString(BG_MOTION_SLIDES, null)
            ?.split('\n')
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.distinct()
            ?.take(8)
            .orEmpty()
        // Placements are decoded, then re-encoded per slide, so the settings hold encoded strings
        // in the stored line order.
        val slidePlacements = decodePlacements(
            prefs.getString(BG_MOTION_SLIDE_PLACEMENTS, null),
        ).mapValuesTo(linkedMapOf()) { it.value.encode() }
        return BackgroundMotionSettings(
            enabled,
            effect,
            speed,
            slides,
            slidePlacements,
        )
    }

    fun setSlides(
        context: Context,
        slides: ArrayList<String>,
    ) {
        val editor = SettingsPreferences.getPrefsPublic(context).edit()
        // take(8) runs before blanks are filtered out, so blank entries among the first eight
        // lower the saved count. check throws IllegalStateException when commit returns false.
        check(
            editor.putString(
                BG_MOTION_SLIDES,
                slides
                    .take(8)
                    .filter { it.isNotBlank() }
                    .joinToString("\n"),
            ).commit(),
        ) { "\u65e0\u6cd5\u4fdd\u5b58\u8bbe\u7f6e" }
    }

    internal fun setSlidePlacement(
        context: Context,
        slide: String,
        placement: ThemeImagePlacement,
    ) {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val placements = decodePlacements(prefs.getString(BG_MOTION_SLIDE_PLACEMENTS, null)).toMutableMap()
        // DEFAULT is never stored: an absent slide means the default placement.
        if (placement == ThemeImagePlacement.DEFAULT) {
            placements.remove(slide)
        } else {
            placements[slide] = placement
        }
        check(
            prefs.edit()
                .putString(
                    BG_MOTION_SLIDE_PLACEMENTS,
                    encodePlacements(placements),
                )
                .commit(),
        ) { "\u65e0\u6cd5\u4fdd\u5b58\u8bbe\u7f6e" }
    }

    internal fun forgetSlidePlacements(
        context: Context,
        slides: List<String>,
    ) {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val placements = decodePlacements(prefs.getString(BG_MOTION_SLIDE_PLACEMENTS, null))
        // Skips the write when none of the given slides has a stored placement.
        if (slides.none { it in placements }) return
        check(
            prefs.edit()
                .putString(BG_MOTION_SLIDE_PLACEMENTS, encodePlacements(placements - slides.toSet()))
                .commit(),
        ) { "\u65e0\u6cd5\u4fdd\u5b58\u8bbe\u7f6e" }
    }

    // One entry per line: slide, a tab, then the encoded placement.
    internal fun decodePlacements(raw: String?): Map<String, ThemeImagePlacement> {
        if (raw == null) return emptyMap()
        // A line with no tab gets an empty slide name and is dropped. When the same slide appears
        // twice, the later line wins in toMap.
        return raw.split('\n').mapNotNull { line ->
            val slide = line.substringBefore('\t', "").trim()
            val placement = line.substringAfter('\t', "")
            if (slide.isEmpty() || placement.isEmpty()) return@mapNotNull null
            slide to ThemeImagePlacement.decode(placement)
        }.toMap()
    }

    /**
     * Slide names that are blank or contain a tab or newline are dropped, because they would break
     * the line format that decodePlacements parses.
     */
    internal fun encodePlacements(placements: Map<String, ThemeImagePlacement>): String =
        placements.entries
            .filter { (slide, _) ->
                slide.isNotBlank() && '\t' !in slide && '\n' !in slide
            }
            .joinToString("\n") { (slide, placement) ->
                "$slide\t${placement.encode()}"
            }
}
