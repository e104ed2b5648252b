/*
 * Applies one of three edits to a CustomKeyboardLayout fixed at construction: merging a selected
 * key, splitting a selected key into one key per character, or resetting the rows to a default
 * letter grid. invoke picks the edit by classId. Each branch builds a new layout with merge or
 * copy and passes it, with two stored states, to customLayoutManagerUpdate. The public constructor
 * takes classId directly for 0 and 1, and the secondary constructor fixes it at 2 and reorders its
 * arguments into the first, third and fourth slots.
 */
package com.melrorio.xime

import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.CustomKeyboardLayout

// synthetic class used by generated lambdas
@Suppress("unused")
internal class CustomLayoutActivityLambda68(
    private val first: MutableState<Any?>,
    private val layout: CustomKeyboardLayout,
    private val third: MutableState<Any?>,
    private val fourth: MutableState<Any?>,
    private val classId: Int,
) : () -> Unit {
    // classId 2
    constructor(
        layout: CustomKeyboardLayout,
        selectedKey: MutableState<Any?>,
        showDialog: MutableState<Any?>,
        onLayoutUpdated: MutableState<Any?>,
    ) : this(selectedKey, layout, showDialog, onLayoutUpdated, 2)

    override fun invoke() {
        when (classId) {
            0 -> {
                val onSave = third
                val onCancel = fourth
                val selectedKey = first
                // The selected key is read as a nullable String, and when it is null no update is
                // made.
                val tappedKey = selectedKey.value as String?
                if (tappedKey != null) {
                    customLayoutManagerUpdate(
                        onSave,
                        onCancel,
                        layout.merge(tappedKey)
                    )
                }
                // The selection is cleared even when nothing was merged, so the next tap starts
                // fresh.
                selectedKey.value = null
            }
            1 -> {
                val onSave = third
                val onCancel = fourth
                val selectedKey = first
                val tappedKey = selectedKey.value as String?
                if (tappedKey != null) {
                    var currentLayout = layout
                    val rows = currentLayout.rows

                    // The loop only finds the first row that contains the key. After that,
                    // rows.map rewrites every occurrence of the key in all rows, and the loop
                    // stops.
                    loop@ for (i in rows.indices) {
                        val row = rows[i]
                        if (tappedKey in row) {
                            val tapCount = tappedKey.length
                            val newBaseWidth = currentLayout.widthOf(tappedKey)
                            // The key's width is shared evenly among its characters. For example,
                            // "ab" with width 3f gives 1.5f per character.
                            val perCharWidth = newBaseWidth / tapCount

                            // The width of the old multi-character key is dropped from the map.
                            val rest = currentLayout.widths - tappedKey
                            // Split the key into one key per character
                            val newRows = rows.map { r ->
                                r.flatMap { key ->
                                    if (key == tappedKey) {
                                        // "ab" becomes the two keys "a" and "b" at the same
                                        // position in the row.
                                        key.map { it.toString() }
                                    } else {
                                        listOf(key)
                                    }
                                }
                            }

                            // If each character gets exactly 1f, the characters get no width
                            // entries. For example, "ab" with width 2f leaves widths without "a"
                            // or "b".
                            val newWidths = if (perCharWidth == 1f) {
                                rest
                            } else {
                                val extra = buildMap {
                                    for (c in tappedKey) {
                                        put(c.toString(), perCharWidth)
                                    }
                                }
                                rest + extra
                            }

                            currentLayout = currentLayout.copy(rows = newRows, widths = newWidths)
                            break@loop
                        }
                    }
                    // If no row contains the key, the unchanged layout is still passed to the
                    // update.
                    customLayoutManagerUpdate(onSave, onCancel, currentLayout)
                }
                selectedKey.value = null
            }
            else -> {
                val currentLayout = third
                val showDialog = fourth
                val onLayoutUpdated = first
                // The default grid has three rows of single-character keys with 10, 10 and 7 keys.
                val defaultRows = listOf(
                    "qwertyuiop",
                    "asdfghjkl_",
                    "zxcvbnm"
                ).map { it.map { ch -> ch.toString() } }
                // The first and third slots are passed as the two states. The new layout keeps
                // every other field of layout, and its widths map is empty, so no old entries
                // carry over.
                customLayoutManagerUpdate(
                    onLayoutUpdated,
                    currentLayout,
                    layout.copy(rows = defaultRows, widths = emptyMap())
                )
                // The state in the fourth slot is cleared after the update.
                showDialog.value = null
            }
        }
    }
}
