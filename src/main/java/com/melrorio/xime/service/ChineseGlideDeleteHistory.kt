package com.melrorio.xime.service

class ChineseGlideDeleteHistory {
    data class State(
        val input: String,
        val caret: Int,
        val confirmed: Int,
        val confirmedText: String,
        val schema: String,
        val session: Long,
        val target: InputTarget,
        val revision: Long,
    ) {
        /** 除修订号外与 [other] 完全一致。 */
        fun sameComposition(other: State): Boolean = copy(revision = other.revision) == other
    }

    data class Entry(
        val before: State,
        val after: State,
        val ends: List<Int>,
        val separatorLength: Int,
        val trailingInput: Boolean,
    ) {
        /** 待删除区间的起点。 */
        val removeStart: Int
            get() =
                if (ends.size == 1) {
                    // With a single end, removal starts at the caret.
                    before.caret
                } else {
                    // For example, caret 3, separatorLength 1 and ends [2, 5] give 6. The ends
                    // list must not be empty.
                    before.caret + separatorLength + ends[ends.lastIndex - 1]
                }
    }

    data class TypedTail(val before: State, val code: String)
}
