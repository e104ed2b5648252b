package com.melrorio.xime.util

/** Joins the text chosen so far in a composition with the part still being composed. */
object PreeditMergeHelper {
    /**
     * The partially committed texts followed by the preedit. A preedit that already begins with
     * them (the engine echoes the chosen text) is shown as it is, so nothing is doubled.
     */
    fun mergePartialCommitText(partialTexts: List<String>, preeditText: String): String {
        val chosen = partialTexts.joinToString("")
        return if (preeditText.startsWith(chosen)) preeditText else chosen + preeditText
    }
}
