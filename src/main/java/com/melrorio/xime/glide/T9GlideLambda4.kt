/*
 * One function object that dispatches on jvmClass over a shared mutable items list. Some branches
 * read items: membership, index lookups, and placing Compose Placeables. Others append parsed
 * results to it, so the same list is input or output depending on the branch. Placement branches
 * must run inside a layout's placement scope, because p1 is cast to Placeable.PlacementScope.
 */
package com.melrorio.xime.glide

import androidx.compose.foundation.internal.throwIllegalArgumentException
import androidx.compose.foundation.pager.MeasuredPage
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.IntOffset
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.handwriting.training.TrainingMiss
import com.melrorio.xime.handwriting.training.TrainingPrompt
import com.melrorio.xime.handwriting.training.TrainingPromptType
import com.melrorio.xime.handwriting.training.TrainingSampleStore
import com.melrorio.xime.settings.CyimeInputDefaults
import com.melrorio.xime.settings.DictEntry
import com.melrorio.xime.ui.caption.Turn
import org.json.JSONObject

class T9GlideLambda4 (
    private val items: ArrayList<Any>,
    private val jvmClass: Int,
) : (Any?) -> Any? {

    /**
     * store is not kept; only items and jvmClass are.
     */
    constructor(store: TrainingSampleStore, items: ArrayList<Any>, jvmClass: Int) : this(items, jvmClass)

    override fun invoke(p1: Any?): Any? {
        return when (jvmClass) {
            // True for strings not yet in items.
            0 -> !items.contains(p1 as String)
            1 -> {
                val scope = p1 as Placeable.PlacementScope
                for (i in items.indices) {
                    val page = items[i] as MeasuredPage
                    // Int.MIN_VALUE marks a page whose position has not been computed; placing it
                    // throws.
                    if (page.mainAxisLayoutSize == Int.MIN_VALUE) {
                        throwIllegalArgumentException("position() should be called first")
                    }
                    for (place in page.placeables.indices) {
                        val child = page.placeables[place] as Placeable
                        val offset = when (page.isVertical) {
                            // Offsets are stored as flat x,y pairs, so placeable k uses indices 2k
                            // and 2k+1, plus visualOffset. Vertical pages place absolutely;
                            // horizontal ones use relative placement, which mirrors in
                            // right-to-left layouts.
                            true -> IntOffset(page.placeableOffsets[place * 2], page.placeableOffsets[place * 2 + 1]) + page.visualOffset
                            false -> IntOffset(page.placeableOffsets[place * 2], page.placeableOffsets[place * 2 + 1]) + page.visualOffset
                        }
                        scope.apply {
                            when (page.isVertical) {
                                true -> child.placeWithLayer(offset)
                                false -> child.placeRelativeWithLayer(offset)
                            }
                        }
                    }
                }
                Unit
            }
            2 -> {
                val scope = p1 as Placeable.PlacementScope
                for (i in items.indices) {
                    val child = items[i] as Placeable
                    // All children go at the origin, mirrored in right-to-left layouts; branch 3
                    // places them absolutely.
                    scope.apply {  child.placeRelative(0,0) }
                }
                Unit
            }
            3 -> {
                val scope = p1 as Placeable.PlacementScope
                for (i in items.indices) {
                    val child = items[i] as Placeable
                    scope.apply {  child.place(0,0) }
                }
                Unit
            }
            4 -> {
                val line = p1 as String
                // Blank lines are skipped. A JSON error or a missing id or label makes runCatching
                // yield null, and nothing is added. An empty latex falls back to label.
                if (line.isNotBlank()) runCatching {
                    val o = JSONObject(line)
                    TrainingPrompt(
                        id = o.getString("id"),
                        type = TrainingPromptType.Formula,
                        label = o.getString("label"),
                        latex = o.optString("latex").ifEmpty { o.getString("label") },
                        source = o.optString("source", "import"),
                        repaired = o.optBoolean("repaired", false),
                    )
                }.getOrNull()?.let(items::add)
                Unit
            }
            5 -> {
                val line = p1 as String
                if (line.isNotBlank()) runCatching {
                    val o = JSONObject(line)
                    // An unknown type key drops the line. Defaults: misses 1, streak 0, source
                    // "builtin".
                    val type = TrainingPromptType.entries.firstOrNull { it.key == o.getString("type") } ?: return@runCatching null
                    val prompt = TrainingPrompt(
                        id = o.getString("id"),
                        type = type,
                        label = o.getString("label"),
                        latex = o.optString("latex").ifEmpty { null },
                        source = o.optString("source", "builtin"),
                    )
                    TrainingMiss(prompt, o.optInt("misses", 1), o.optInt("streak", 0), o.optString("last_wrong"))
                }.getOrNull()?.let(items::add)
                Unit
            }
            // Returns -1 when the first companion need is not in items; first() throws if
            // companionNeeds is empty.
            6 -> items.indexOf(CyimeInputDefaults.companionNeeds(p1 as String).first())
            7 -> {
                val (first, write) = p1 as Map.Entry<String, Map<String, String>>
                listOf(first).plus(items.map { (write[it as String] ?: "").filterNot { c -> c == '\u001e' || c == '\u001f' } }).joinToString("\u001f")
            }
            8 -> {
                items.add(p1 as DictEntry)
                Unit
            }
            // p1 is an index into items; the item there must be a Turn.
            9 -> {
                (items[p1 as Int] as Turn).key
            }
            10 -> {
                val scope = p1 as Placeable.PlacementScope
                // Children go left to right: widths 10 and 20 give x = 0 and x = 10.
                var x = 0
                for (item in items) {
                    val child = item as Placeable
                    scope.apply { child.placeRelative(x, 0) }
                    x += child.width
                }
                Unit
            }
            // p1 is an index into items; the item there must be a ClipboardCard.
            11 -> {
                (items[p1 as Int] as ClipboardCard).key
            }
            else -> {
                // Any other jvmClass appends the string to items.
                items.add(p1 as String)
                Unit
            }
        }
    }
}
