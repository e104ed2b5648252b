/*
 * Records the space key's current label in the shared SpaceLanguageFlash state and starts a new
 * flash only when the label changes from a previously recorded one; lines splits the label for
 * display.
 */
package com.melrorio.xime.ui.keyboard

import android.os.SystemClock

class SpaceKeyButtonLanguageLambda(
    private val displayName: String
) {
    suspend fun runFlash() {
        val normalized = displayName
        val now = SystemClock.uptimeMillis()
        // Blank labels and the fixed label 空格 are not recorded. The first recorded label starts no
        // flash because there is no previous name yet.
        if (normalized.isNotBlank() && normalized != "空格") {
            val previous = SpaceLanguageFlash.lastName
            SpaceLanguageFlash.lastName = normalized
            if (previous != null && previous != normalized) {
                SpaceLanguageFlash.current = SpaceLanguageFlash.Flash(now, normalized)
            }
        }
    }

    fun lines(): List<String> {
        return displayName.lines()
    }
}
