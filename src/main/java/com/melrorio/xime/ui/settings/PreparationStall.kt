package com.melrorio.xime.ui.settings

/** A stalled preparation step: how long it has run, where it stopped, the last log lines, and advice. */
data class PreparationStall(
    val seconds: Long,
    val where: String,
    val logTail: List<String>,
    val advice: List<String>,
)
