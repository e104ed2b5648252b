package com.melrorio.xime.util

/** Reading the sub-characters of a key's swipe text. */
object SubcharHelper {
    /** The swipe-down text as the bubble shows it: the text the swipe types, trimmed. */
    fun parseSwipeDownText(text: String): String = text.trim()
}
