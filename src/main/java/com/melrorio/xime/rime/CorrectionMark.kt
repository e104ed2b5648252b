package com.melrorio.xime.rime

/** One step of aligning what was typed with the code of the word picked (see [CorrectionMarks]). */
sealed class CorrectionMark {
    /** A letter typed right. */
    data class Keep(val letter: Char) : CorrectionMark()

    /** [typed] stood where [correct] belongs. */
    data class Replace(val typed: Char, val correct: Char) : CorrectionMark()

    /** [letter] of the code was not typed. */
    data class Missing(val letter: Char) : CorrectionMark()

    /** [letter] was typed but belongs to no code. */
    data class Extra(val letter: Char) : CorrectionMark()

    /** Two neighbouring letters typed the other way round; [letters] in the right order. */
    data class Swap(val letters: String) : CorrectionMark()

    /** The boundary between two syllables. */
    data object Gap : CorrectionMark()
}
