/*
 * Maps Int keys to bounds and an action, with Compose state for drag feedback and one shared
 * instance.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/** 候选拖拽目标的注册表：记录各候选的边界，供拖拽时做命中检测。 */
internal class CandidateDropTargets {
    val targets = LinkedHashMap<Int, Pair<Rect, () -> Unit>>()
    /** 拖拽插入线位置。 */
    var dragLine: Pair<Offset, Offset>? by mutableStateOf<Pair<Offset, Offset>?>(null)
    /** 当前悬停目标的边界。 */
    var hoveredBounds: Rect? by mutableStateOf<Rect?>(null)

    /**
     * The first match in insertion order wins if bounds overlap; null when none contain the
     * offset.
     */
    fun at(offset: Offset): Pair<Rect, () -> Unit>? =
        targets.values.firstOrNull { it.first.contains(offset) }

    companion object {
        val shared = CandidateDropTargets()
    }
}
