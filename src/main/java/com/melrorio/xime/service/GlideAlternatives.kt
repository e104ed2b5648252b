/*
 * Holds one shared Entry: an input, caret, schema and session, plus a list of alternative Choices
 * that each carry their own text, input and caret.
 */
package com.melrorio.xime.service

class GlideAlternatives {
    internal data class Choice(val text: String, val input: String, val caret: Int)
    internal data class Entry(
        val input: String,
        val caret: Int,
        val schema: String,
        val session: Long,
        val choices: List<Choice>,
        val seen: Boolean,
    )
    @Volatile internal var entry: Entry? = null
}
