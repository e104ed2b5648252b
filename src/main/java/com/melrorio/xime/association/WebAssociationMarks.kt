package com.melrorio.xime.association

import java.io.Reader

/** Which predictions of a context only complete the word being typed (not a next word). */
object WebAssociationMarks {
    /** Reads lines "context TAB word SPACE word ..." into the completions of each context. */
    fun readWordCompletions(reader: Reader): Map<String, Set<String>> =
        reader.buffered().lineSequence().mapNotNull { line ->
            val cols = line.split('\t')
            if (cols.size < 2 || cols[0].isEmpty()) null
            else cols[0] to cols[1].split(' ').filter { it.isNotEmpty() }.toSet()
        }.toMap()
}
