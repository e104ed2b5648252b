/*
 * Turns release-note Markdown into a flat list of heading, paragraph and bullet blocks, and splits
 * text into plain, bold, code and link spans. blocks walks the lines once and collects ordinary
 * lines in a shared paragraph builder. That builder is flushed as a Paragraph on each blank line,
 * before any heading, bullet or whole-bold line, and at the end. spans scans any string with one
 * alternation regex and fills the gaps between matches with plain Text.
 */
package com.melrorio.xime.update

import kotlin.text.Regex

object ReleaseNoteMarkdown {
    sealed interface Block
    data class Heading(val text: String, val level: Int) : Block
    data class Paragraph(val text: String) : Block
    data class Bullet(val text: String, val depth: Int) : Block

    sealed interface Span
    data class Text(
        val text: String,
        val bold: Boolean = false,
        val code: Boolean = false,
    ) : Span
    data class Link(val text: String, val url: String) : Span

    private val heading = Regex("^(#{1,6})\\s+(.*)$")
    private val bullet = Regex("^(\\s*)[-*+]\\s+(.*)$")
    private val wholeBold = Regex("^\\*\\*([^*]+)\\*\\*$")

    fun blocks(markdown: String): List<Block> {
        val result = mutableListOf<Block>()
        val paragraph = StringBuilder()

        fun flush() {
            if (paragraph.isNotEmpty()) result += Paragraph(paragraph.toString())
            paragraph.clear()
        }

        markdown.replace("\r\n", "\n").lines().forEach { raw ->
            val line = raw.trimEnd()
            when {
                line.isBlank() -> flush()
                // Levels above 3 are capped, so "##### Fixes" yields level 3.
                heading.matchEntire(line)?.let { flush(); result += Heading(it.groupValues[2].trim(), it.groupValues[1].length.coerceAtMost(3)) } != null -> Unit
                // Depth is the leading whitespace length, with each tab counted as two spaces,
                // halved and rounded down: four spaces give 2 and three give 1.
                bullet.matchEntire(line)?.let { flush(); result += Bullet(it.groupValues[2].trim(), it.groupValues[1].replace("\t", "  ").length / 2) } != null -> Unit
                // A line holding only bold text with no inner asterisks becomes a level-3 heading.
                wholeBold.matchEntire(line.trim())?.let { flush(); result += Heading(it.groupValues[1].trim(), 3) } != null -> Unit
                else -> {
                    val text = line.trim()
                    if (paragraph.isNotEmpty()) {
                        // Joined lines get a space only when an ASCII letter or digit sits at the seam
                        val previous = paragraph.last()
                        val next = text.first()
                        // For example, "fix" followed by "bug" becomes "fix bug", while two
                        // non-ASCII characters are joined with no space.
                        if (previous.code < 0x80 && previous.isLetterOrDigit()) {
                            paragraph.append(' ')
                        } else if (next.code < 0x80 && next.isLetterOrDigit()) {
                            paragraph.append(' ')
                        }
                    }
                    paragraph.append(text)
                }
            }
        }
        flush()
        return result
    }

    /**
     * Group 1 holds bold text, group 2 code, and groups 3 and 4 a link label and a URL without ')'
     * or whitespace.
     */
    private val inline = Regex("\\*\\*(.+?)\\*\\*|`([^`]+)`|\\[([^\\]]+)]\\(([^)\\s]+)\\)")

    fun spans(source: String): List<Span> {
        val result = mutableListOf<Span>()
        var cursor = 0
        inline.findAll(source).forEach { match ->
            if (match.range.first > cursor) result += Text(source.substring(cursor, match.range.first))
            val strong = match.groupValues[1]
            val code = match.groupValues[2]
            val label = match.groupValues[3]
            val url = match.groupValues[4]
            // The first non-empty group tells which alternative matched.
            result += when {
                strong.isNotEmpty() -> Text(strong, bold = true)
                code.isNotEmpty() -> Text(code, code = true)
                else -> Link(label, url)
            }
            cursor = match.range.last + 1
        }
        // Text after the last match is kept as plain Text; an empty source yields an empty list.
        if (cursor < source.length) result += Text(source.substring(cursor))
        return result
    }
}
