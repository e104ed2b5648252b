/*
 * Supplies three pieces of Compose content, chosen by classId, around one shared LazyListState. Id
 * 0 builds the Chinese input settings list. Any id other than 0 and 1 builds the English list. Id
 * 1 is a measure block that stretches a single child over the band from the "heading" item to the
 * "add" or "note" item. The list branches and the measure branch read the same state, so the band
 * follows the list as it scrolls.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

// 英语与中文输入设置独立页的列表，以及标题项与添加/说明项之间区域的测量
class LanguageInputPagesLambda0(
    private val listState: LazyListState,
    private val classId: Int
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Returns Unit for the two list branches and the MeasureResult from scope.layout for the
     * measure branch; an argument of the wrong type for the id makes the casts throw.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (classId) {
            0 -> {
                val modifier = p1 as Modifier
                val composer = p2 as Composer
                var changed = p3 as Int
                // When bits 6 of the flags hold no answer about the modifier yet, the composer is
                // asked whether it differs from the last composition, recording 4 if it changed
                // and 2 if it did not.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(modifier)) 4 else 2
                }
                // When the flags show the modifier unchanged (masked value 18), the body may be
                // skipped, and skipToGroupEnd keeps the composition's groups aligned.
                if (composer.shouldExecute((changed and 0x13) != 18, changed and 1)) {
                    SettingsSearchAutoScroll(listState, composer, 0)
                    val listModifier = modifier.settingsGutterScroll(listState)
                        .testTag("chinese-input-settings-list")
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                    val verticalArrangement = Arrangement.spacedBy(16.dp)
                    val contentPadding = keyboardPreviewContentPadding(0.dp, composer, 3)
                    // The item content is stored in the composition once and reused on
                    // recomposition, so LazyColumn gets the same lambda instance each time.
                    var content = composer.rememberedValue()
                    if (content === Composer.Empty) {
                        content = GlidePracticeLambda27(22)
                        composer.updateRememberedValue(content)
                    }
                    @Suppress("UNCHECKED_CAST")
                    LazyColumn(listModifier, listState, contentPadding, verticalArrangement, null, null, false, null, content as LazyListScope.() -> Unit, composer, 805330944, 488)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val scope = p1 as MeasureScope
                val measurable = p2 as Measurable
                val constraints = p3 as Constraints
                val visibleItemsInfo = listState.layoutInfo.visibleItemsInfo
                // The gap in pixels depends on screen density; for example, 12.dp is 36px at
                // density 3.
                val gap = with(scope) { 12.dp.roundToPx() }

                // 区域从标题项底部开始；标题不可见时从可见区域上方一个间距处开始
                val heading = visibleItemsInfo.firstOrNull { it.key == "heading" }
                val top = if (heading != null) {
                    heading.offset + heading.size
                } else {
                    -gap
                }

                // 区域止于添加项底部；否则止于说明项顶部，都不可见时延伸到可见区域下方一个间距处
                val add = visibleItemsInfo.firstOrNull { it.key == "add" }
                val bottom = if (add == null) {
                    val note = visibleItemsInfo.firstOrNull { it.key == "note" }
                    if (note != null) {
                        note.offset
                    } else {
                        gap + constraints.maxHeight
                    }
                } else {
                    add.offset + add.size
                }

                val width = constraints.maxWidth
                // Example: a heading at offset 40 with size 60 gives top 100, and an add item at
                // offset 300 with size 56 gives bottom 356, so the child is measured 256px high at
                // full width; a bottom above top is clamped to 0.
                val height = (bottom - top).coerceAtLeast(0)
                val placeable = measurable.measure(Constraints.fixed(width, height))

                // The reported size is the full incoming size, and the child is placed at y = top,
                // which is negative when the heading is off screen.
                return scope.layout(constraints.maxWidth, constraints.maxHeight) {
                    placeable.place(0, top)
                }
            }
            else -> {
                // This branch matches branch 0 except for the English test tag and the argument 21
                // used for the item content.
                val modifier = p1 as Modifier
                val composer = p2 as Composer
                var changed = p3 as Int
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(modifier)) 4 else 2
                }
                if (composer.shouldExecute((changed and 0x13) != 18, changed and 1)) {
                    SettingsSearchAutoScroll(listState, composer, 0)
                    val listModifier = modifier.settingsGutterScroll(listState)
                        .testTag("english-input-settings-list")
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                    val verticalArrangement = Arrangement.spacedBy(16.dp)
                    val contentPadding = keyboardPreviewContentPadding(0.dp, composer, 3)
                    var content = composer.rememberedValue()
                    if (content === Composer.Empty) {
                        content = GlidePracticeLambda27(21)
                        composer.updateRememberedValue(content)
                    }
                    @Suppress("UNCHECKED_CAST")
                    LazyColumn(listModifier, listState, contentPadding, verticalArrangement, null, null, false, null, content as LazyListScope.() -> Unit, composer, 805330944, 488)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
