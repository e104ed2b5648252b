/*
 * Value-equal record of one pending candidate commit: its owner, text, the t9 flag and optional
 * settings.
 */
package com.melrorio.xime.service

data class PendingCandidateCommit(
    val owner: InputCommandOwner,
    val text: String,
    val t9: Boolean,
    val learnSelection: Boolean = true,
    val caret: CommitCaret = CommitCaret.NONE,
    val isPrivate: Boolean = false,
)
