/*
 * Holds one input command's kind with its wait, execution and engine times in milliseconds.
 */
package com.melrorio.xime.rime

data class InputCommandSample(
    val kind: String,
    val waitMillis: Long,
    val executionMillis: Long,
    val engineMillis: Long,
)
