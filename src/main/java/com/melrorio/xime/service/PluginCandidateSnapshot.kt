/*
 * Immutable text-and-comment pair compared by value. Two snapshots are equal when both strings
 * match, and the hash is 31 × the text hash + the comment hash, which keeps it consistent with
 * equals.
 */
package com.melrorio.xime.service

class PluginCandidateSnapshot(val text: String, val comment: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginCandidateSnapshot) return false
        return text == other.text && comment == other.comment
    }

    override fun hashCode(): kotlin.Int {
        var result = text.hashCode()
        result = 31 * result + comment.hashCode()
        return result
    }

    override fun toString(): String {
        return "PluginCandidateSnapshot(text=$text, comment=$comment)"
    }
}
