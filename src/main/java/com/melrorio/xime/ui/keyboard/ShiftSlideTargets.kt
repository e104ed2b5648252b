package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/**
 * 滑动选择的共享状态：targets 目标轮廓 + 滑动 hover/drag/ctrl 状态。
 */
/** The targets that hold the Ctrl modifier now: one at a time. */
internal var ctrlHolder: ShiftSlideTargets? = null

internal class ShiftSlideTargets(
    val candidates: CandidateDropTargets = CandidateDropTargets.shared,
    /** Ctrl 修饰时，把键字符映射到 Ctrl 快捷键字符；null → 无快捷键。 */
    val ctrlLetterOf: (Char) -> Char? = { it.lowercaseChar() },
) {
    data class Target(val key: String, val bounds: Rect, val ctrl: Char?, val commit: () -> Unit)
    data class Drag(val origin: Offset, val pointer: Offset)

    val targets = mutableMapOf<Any?, List<Target>>()
    /** 由 putCtrl 或 putEnter 登记的键。 */
    val ctrlOnly = mutableSetOf<Any?>()
    /** 键盘内容区边界：落点在内查槽位目标，在外查候选区。 */
    var keyboardBounds: Rect = Rect.Zero
    var hovered by mutableStateOf<Target?>(null)
    var drag by mutableStateOf<Drag?>(null)
    /** move 进入拖动时置 true，finish 清零。 */
    var dragging by mutableStateOf(false)

    var ctrl by mutableStateOf(false)
    var ctrlFaces by mutableStateOf(false)
    /** Ctrl 修饰时触发快捷键的回调。 */
    var ctrlShortcut: ((Char) -> Unit)? = null
    /** 是否已通过 Ctrl 触发过快捷键。 */
    var ctrlUsed = false
    val slideTaps = mutableMapOf<Any?, Any?>()
    var slideHovered by mutableStateOf<Any?>(null)
    var sliding by mutableStateOf(false)

    fun finish() {
        drag = null
        hovered = null
        candidates.dragLine = null
        candidates.hoveredBounds = null
        dragging = false
        ctrl = false
        ctrlFaces = false
        ctrlShortcut = null
        // Clear the holder only if this instance holds it.
        if (ctrlHolder === this) ctrlHolder = null  // 释放全局 Ctrl holder 登记
    }

    /** Ctrl 修饰下点单字符键：映射后触发快捷键，成功返回 true。 */
    fun ctrlTap(key: String): Boolean {
        val ch = key.singleOrNull()?.takeIf { ctrl } ?: return false
        val sym = ctrlLetter(ch) ?: return false
        val shortcut = ctrlShortcut ?: return false
        // ctrlUsed is set before the shortcut runs, so it stays true even if the shortcut throws.
        ctrlUsed = true
        shortcut(sym)
        return true
    }

    /** Ctrl+退格 → shortcut('\b')。置 ctrlUsed。 */
    fun ctrlBackspace(): Boolean {
        if (!ctrl) return false
        val shortcut = ctrlShortcut ?: return false
        ctrlUsed = true
        shortcut('\b')
        return true
    }

    /** Ctrl+换行 → shortcut('\n')。置 ctrlUsed。 */
    fun ctrlEnter(): Boolean {
        if (!ctrl) return false
        val shortcut = ctrlShortcut ?: return false
        ctrlUsed = true
        shortcut('\n')
        return true
    }

    fun ctrlLetter(ch: Char): Char? = ctrlLetterOf(ch)

    /** 登记回车目标（Ctrl 字符 '\n'）。 */
    fun putEnter(o: Any?, r: Rect) {
        targets[o] = listOf(Target("\n", r, '\n') {})
        ctrlOnly += o
    }

    /** 登记 Ctrl+字母目标：a-z 以大写为 key 进表并记入 ctrlOnly；其他字符移除该键。 */
    fun putCtrl(o: Any?, c: Char, bounds: Rect) {
        val lower = c.lowercaseChar()
        // A non-letter drops any earlier registration. For example, 'q' or 'Q' gives key "Q" with
        // Ctrl char 'q'.
        if (lower !in 'a'..'z') { remove(o); return }
        targets[o] = listOf(Target(c.uppercaseChar().toString(), bounds, lower) {})
        ctrlOnly += o
    }

    fun remove(o: Any?) { targets.remove(o); ctrlOnly.remove(o) }

    /** A key that acts on the held Ctrl (enter) has used it: the modifier is let go. */
    fun consumeCtrl() {
        if (!ctrl && !ctrlFaces) return
        ctrlUsed = true
        finish()
    }

    /** Delete pressed: with nothing composed it is Ctrl+backspace while Ctrl is held. */
    fun onDelete(composing: Boolean) {
        if (!composing) ctrlBackspace()
    }

    /**
     * 更新拖动：指针仍在 bounds 内则清空拖动/hover；否则在槽位区（keyboardBounds 内）或候选区
     * 查找命中目标，更新 hover 与候选区连线/高亮，返回命中目标。
     */
    fun move(bounds: Rect, at: Offset): Target? {
        val inside = bounds.contains(at)
        // Returning inside the origin key cancels hover and the line, but dragging stays true
        // until finish.
        if (inside) {
            drag = null; hovered = null
            candidates.dragLine = null; candidates.hoveredBounds = null
            return null
        }
        drag = Drag(bounds.center, at)
        dragging = true
        val newKey: Target? = if (keyboardBounds.contains(at)) {
            // Only keys registered by putCtrl or putEnter are hit-tested. While Ctrl is on, this instance must
            // be ctrlHolder, and only slots with a Ctrl char count.
            targets.entries
                .filter { (key, _) -> key in ctrlOnly && (!ctrl || ctrlHolder === this) }
                .flatMap { (_, slots) -> slots.asSequence() }
                .firstOrNull { it.bounds.contains(at) }
                ?.takeIf { !ctrl || it.ctrl != null }
        } else {
            // Candidates are never hit while Ctrl is on.
            candidates.at(at)?.let { (r, commit) -> Target("candidate", r, null, commit) }?.takeIf { !ctrl }
        }
        // Target is a data class holding a lambda, so a candidate Target built on each move never
        // equals the old one; comparing key and bounds avoids a state write while hovering the
        // same slot.
        if (hovered?.key != newKey?.key || hovered?.bounds != newKey?.bounds) hovered = newKey
        // In Ctrl mode the drag line and candidate highlight are left as they were.
        if (ctrl) {
            ctrlFaces = true
            return newKey
        }
        candidates.dragLine =
            drag?.let { Pair(it.origin, it.pointer) }
        val ch = newKey?.takeIf { it.key == "candidate" }?.bounds
        candidates.hoveredBounds = ch
        return newKey
    }
}
