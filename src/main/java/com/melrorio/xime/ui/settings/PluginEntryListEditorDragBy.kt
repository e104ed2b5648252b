/*
 * Turns drag deltas from a row's handle into list reordering. Each call adds the delta to the
 * shared offset, then moves the dragged entry one slot down or up while the offset reaches half of
 * the neighbour's height plus gap. After each move it takes that step off the offset so the row
 * stays under the finger.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.collections.getOrNull

/** 拖动手柄的手势回调：累加偏移量，越过相邻项一半高度（含间距）时与其交换位置 */
internal class PluginEntryListEditorDragBy(
    private val heights: SnapshotStateMap<Int, Int>,
    private val gap: Float,
    private val dragging: MutableState<Int?>,
    private val dragOffset: MutableFloatState,
    private val entries: MutableState<List<PluginEntries.Entry>>,
) : (Float) -> Unit {
    override operator fun invoke(delta: Float) {
        // With no dragged uid set, the delta is ignored.
        val dragId = dragging.value ?: return
        dragOffset.floatValue += delta
        while (true) {
            // The index is looked up again on each pass because the previous pass moved the entry.
            val from = entries.value.indexOfFirst { it.uid == dragId }
            val down = entries.value.getOrNull(from + 1)
            val up = entries.value.getOrNull(from - 1)
            if (down != null && dragOffset.floatValue > 0f) {
                // A neighbour with no measured height ends the loop.
                val step = (heights[down.uid] ?: break) + gap
                // Example: neighbour height 60, gap 8 gives step 68, so the move happens from
                // offset 34; an offset of 40 becomes -28.
                if (dragOffset.floatValue < step / 2f) break
                entries.value = entries.value.swapped(from, from + 1)
                dragOffset.floatValue -= step
            } else if (up != null && dragOffset.floatValue < 0f) {
                val step = (heights[up.uid] ?: break) + gap
                if (-dragOffset.floatValue < step / 2f) break
                entries.value = entries.value.swapped(from, from - 1)
                dragOffset.floatValue += step
            } else {
                break
            }
        }
    }
}

/** 把 from 处的元素移到 to 处；下标越界或相同时原样返回 */
private fun <T> List<T>.swapped(from: Int, to: Int): List<T> {
    // Neighbours are always adjacent, so removing and inserting the element here amounts to a
    // swap.
    if (from != to && from >= 0 && from < size && to >= 0 && to < size) {
        val list = ArrayList(this)
        list.add(to, list.removeAt(from))
        return list
    }
    return this
}
