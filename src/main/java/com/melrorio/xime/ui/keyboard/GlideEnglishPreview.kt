package com.melrorio.xime.ui.keyboard

/**
 * The English word a glide traces so far, shown in the candidate bar while the finger moves:
 * [text] as it would be committed, [words] the decoded words (the planned one first), and
 * [capitalized] whether the words were capitalized for the text before (null when not planned).
 */
data class GlideEnglishPreview(val text: String, val words: List<String>, val capitalized: Boolean?)
