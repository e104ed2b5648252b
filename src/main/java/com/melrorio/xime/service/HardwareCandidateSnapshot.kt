package com.melrorio.xime.service

/** The candidates a hardware keyboard selects from, with where they came from. */
internal data class HardwareCandidateSnapshot(
    val revision: Long,
    val input: String,
    val directLetters: Boolean,
    val words: List<String>,
) {
    /** Whether [other] lists the same engine state's candidates (its words may differ in count). */
    fun sameSource(other: HardwareCandidateSnapshot): Boolean =
        revision == other.revision && input == other.input && directLetters == other.directLetters
}
