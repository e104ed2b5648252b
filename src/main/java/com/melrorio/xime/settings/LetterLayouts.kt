package com.melrorio.xime.settings

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.edit

/**
 * Per-language **letter layouts**: the custom letter frame chosen for each language,
 * persisted in the public preferences.
 */
object LetterLayouts {
    /** Chinese schemes that are typed on a Latin letter frame. */
    private val LETTER_CODED_CHINESE = setOf(
        InputScheme.DOUBLE_PINYIN, InputScheme.WUBI, InputScheme.WUBI_PINYIN,
        InputScheme.CANGJIE, InputScheme.EXTERNAL,
    )

    /** Curated per-language letter layout ids offered through the per-language chooser. */
    private val SECTION_LAYOUTS: Map<InputLanguage, List<String>> = mapOf(
        InputLanguage.FRENCH to listOf("azerty_french"),
    )

    /** Per-language chosen layout id, loaded by [load] and updated by [selectFor]. */
    var chosen: Map<InputLanguage, String> by mutableStateOf(emptyMap())
        /**
         * Writes go only through load and selectFor, so Compose state readers see every change.
         */
        private set

    fun appliesTo(language: InputLanguage, scheme: InputScheme): Boolean = when (language) {
        InputLanguage.ENGLISH -> scheme == InputScheme.DIRECT || scheme == InputScheme.WORDS
        InputLanguage.JAPANESE -> scheme == InputScheme.ROMAJI
        InputLanguage.CHINESE -> scheme in LETTER_CODED_CHINESE
        // Languages with curated section layouts are admitted through [sectionChoices] instead.
        else -> false
    }

    /**
     * The chosen **custom** layout for [language], or null when none is chosen, the chosen id
     * is unknown, or the layout merges groups.
     */
    fun chosen(language: InputLanguage): CustomKeyboardLayout? = chosen[language]
        ?.let { CustomKeyboardLayouts.find(it) }
        ?.takeIf { it.mergedGroups.isEmpty() }

    fun load(context: Context) {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        // Languages with no saved key are left out of the map instead of mapping to null.
        chosen = InputLanguage.entries.mapNotNull {
            prefs.getString("letter_layout_${it.id}", null)?.let { id -> it to id }
        }.toMap()
    }

    /** The curated custom letter layouts offered for [language] (empty when none). */
    fun sectionChoices(language: InputLanguage): List<String> = SECTION_LAYOUTS[language].orEmpty()

    /**
     * Record [customId] as the chosen letter frame for [language], persist it, and reflect
     * it in [chosen].
     *
     * When the **Per-orientation layouts** toggle is on, the pick is also stored under the
     * current orientation's [tag]-namespaced slot
     * (`orientation_letters_{tag}{port_|land_}{lang}`); the other orientation's slot and the
     * previous-place slot are seeded with the former choice if they are still unset.
     */
    fun selectFor(context: Context, active: SchemaInfo, customId: String) {
        val profile = active.baseProfile
        val language = profile.language
        if (profile.layout.kind != LayoutKind.ALPHABETIC) return
        // Returns without saving anything when the frame isn't alphabetic or the language has
        // neither an applicable scheme nor curated choices.
        if (!appliesTo(language, profile.scheme) && sectionChoices(language).isEmpty()) return
        // Only one of the curated section variants or an unmerged custom layout is persisted;
        // any other id stores as "no choice" (the standing frame).
        val stored = when {
            // Curated ids are kept as they are, without the merged-groups check applied to custom
            // ids.
            customId in sectionChoices(language) -> customId
            else -> CustomKeyboardLayouts.find(customId)
                ?.takeIf { it.mergedGroups.isEmpty() }?.id
        }
        // Read before chosen is reassigned below, so the orientation slots are seeded with the
        // previous choice.
        val legacy = chosen[language]
        val key = "letter_layout_${language.id}"
        val prefs = SettingsPreferences.getPrefsPublic(context)
        if (prefs.getBoolean("layout_per_orientation", false)) {
            val landscape = isLandscape(context)
            val placeTag = tag(context, true)
            val current = "orientation_letters_${placeTag}${if (landscape) "land_" else "port_"}${language.id}"
            val other = "orientation_letters_${placeTag}${if (!landscape) "land_" else "port_"}${language.id}"
            val prev = previousPlaceKey(prefs, "orientation_letters_", language, current)
            prefs.edit {
                // "-" records an explicit "no choice", so this slot reads as set rather than as
                // missing (null).
                putString(current, stored ?: "-")
                // Existing slots are left alone; only unset ones take the former choice.
                if (prefs.getString(other, null) == null) putString(other, legacy ?: "-")
                if (prev != null && prefs.getString(prev, null) == null) putString(prev, legacy ?: "-")
            }
        }
        // The per-language key is written whether or not the per-orientation toggle is on.
        SettingsPreferences.getPrefsPublic(context).edit {
            // Removing the key when nothing valid was chosen means load leaves this language out.
            if (stored == null) remove(key) else putString(key, stored)
        }
        val updated = chosen.let { if (stored == null) it - language else it + (language to stored) }
        chosen = updated
        KeysConfigHelper.applyLetterLayouts()
    }

    private fun isLandscape(context: Context) =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** The tag of the screen the keyboard shows on; the device's own screen is the only place, tagged "". */
    private fun tag(context: Context, withPlace: Boolean): String = ""

    /** The [prefix] slot of [language] at the place used before [current]'s; null with one place. */
    private fun previousPlaceKey(prefs: SharedPreferences, prefix: String, language: InputLanguage, current: String): String? = null
}
