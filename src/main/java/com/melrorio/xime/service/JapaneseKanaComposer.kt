package com.melrorio.xime.service

class JapaneseKanaComposer {
    /**
     * Pairs an input string with its romaji; equality compares both fields.
     */
    data class Replacement(val input: String, val romaji: String)
}
