/*
 * Routes a restore to the engine's suppressed or hidden table, depending on the t9 flag.
 */
package com.melrorio.xime.ui.settings

// 九键词从压制表复原，26 键词从隐藏表复原。
internal fun restoreCandidate(
    word: String,
    t9: Boolean,
) = if (t9) {
    com.melrorio.xime.rime.RimeEngine.getInstance().restoreSuppressedCandidate(word)
} else {
    com.melrorio.xime.rime.RimeEngine.getInstance().restoreHiddenCandidate(word)
}
