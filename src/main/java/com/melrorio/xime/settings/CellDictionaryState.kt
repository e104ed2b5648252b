/*
 * Serializable snapshot comparing the user's selected dictionaries, English flag and downloaded
 * word revision against the values last applied.
 */
package com.melrorio.xime.settings

import kotlinx.serialization.Serializable

@Serializable
data class CellDictionaryState(
    val installed: List<InstalledCellDictionary> = emptyList(),
    val selected: Set<String> = emptySet(),
    val applied: Set<String> = emptySet(),
    val seeded: Set<String> = emptySet(),
    val selectedEnglish: Boolean = false,
    val appliedEnglish: Boolean = false,
    val downloadedWordRevision: Int = 0,
    val appliedWordRevision: Int = 0,
) {
    /**
     * True if any of the three pairs differs, such as revision 3 downloaded but only 2 applied.
     */
    val pending: Boolean
        get() = selected != applied ||
            selectedEnglish != appliedEnglish ||
            downloadedWordRevision != appliedWordRevision
}
