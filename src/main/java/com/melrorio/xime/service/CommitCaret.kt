/*
 * NONE is the shared instance with caretBack zero and no overtype.
 */
package com.melrorio.xime.service

data class CommitCaret(val caretBack: Int = 0, val overtype: String? = null) { companion object { val NONE = CommitCaret() } }
