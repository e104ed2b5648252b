/*
 * Carries out one cell action in the side-symbol editor, chosen by classId: 0 moves the entry up
 * one place, 1 moves it down, 2 deletes it, and any other value selects it. The three edits work
 * on a copy of list and hand the result, with the Context held in payload, to
 * SideSymbolEditor$save, then write the new index (or null after a delete) into keyState.
 * Selecting instead writes the text, the target key and the index into three states, with payload
 * as the index state.
 */
package com.melrorio.xime.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.melrorio.xime.ui.keyboard.SideSymbolTarget

import kotlin.jvm.functions.Function0

internal class SideSymbolCellAction(
    private val target: SideSymbolTarget,
    private val list: List<String>,
    private val index: Int,
    private val payload: Any?,
    private val textState: MutableState<Any?>,
    private val keyState: MutableState<Any?>,
    private val classId: Int,
) : Function0<Unit> {
    /**
     * Builds the select form, classId 3, as SideSymbolCellSlot uses it: state2 becomes payload,
     * the state that receives the index.
     */
    constructor(
        list: List<String>,
        index: Int,
        target: SideSymbolTarget,
        state: MutableState<Any?>,
        state1: MutableState<Any?>,
        state2: MutableState<Any?>,
    ) : this(target, list, index, state2, state, state1, 0x3)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (classId) {
            0 -> {
                val context = payload as Context
                val moved = ArrayList(list)
                // Needs index >= 1, since add(-1) throws; e.g. [a, b, c] at index 2 becomes [a, c,
                // b] and keyState gets 1.
                val newIndex = index - 1
                moved.add(newIndex, moved.removeAt(index))
                PluginEntries.`SideSymbolEditor$save`(context, textState, target, moved)
                keyState.value = newIndex
            }
            1 -> {
                val context = payload as Context
                val moved = ArrayList(list)
                // Needs index + 1 below the list size, or add throws.
                val newIndex = index + 1
                moved.add(newIndex, moved.removeAt(index))
                PluginEntries.`SideSymbolEditor$save`(context, textState, target, moved)
                keyState.value = newIndex
            }
            2 -> {
                val context = payload as Context
                val remaining = ArrayList(list)
                remaining.removeAt(index)
                PluginEntries.`SideSymbolEditor$save`(context, textState, target, remaining)
                keyState.value = null
            }
            else -> {
                val indexState = payload as MutableState<Any?>
                val text = list.getOrNull(index)
                // Past the end, as for the add slot, getOrNull gives null and the text is set
                // empty.
                textState.value = text ?: ""
                keyState.value = target.key
                indexState.value = index
            }
        }
    }
}
