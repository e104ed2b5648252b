package com.melrorio.xime.settings

/** How strongly typos are corrected; each [id] is stored in the settings and names a row of the typo effects table. */
object TypoStrength {
    /** Correction of a neighbouring key at the start of a syllable (`typo_lead_strength`). */
    enum class Lead(val id: String) {
        CAREFUL("careful"),
    }

    /** Correction on the nine-key keyboard (`typo_t9_strength`). */
    enum class Digit(val id: String) {
        STANDARD("standard"),
    }
}
