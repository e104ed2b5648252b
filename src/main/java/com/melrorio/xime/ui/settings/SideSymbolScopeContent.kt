/*
 * Adapts composable content to four lambda shapes chosen by classId, each taking untyped arguments
 * with the composer third and changed flags fourth. Branch 0 and the default take an index and a
 * modifier and forward them with a fixed SideSymbolTarget; branch 1 forwards p1 alone and branch 2
 * forwards p2 alone. Every branch first fills in missing changed bits from the composer, then
 * either invokes content with rearranged flags or skips the group.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

import com.melrorio.xime.ui.keyboard.SideSymbolTarget

import kotlin.jvm.functions.Function4

internal class SideSymbolScopeContent(
    private val content: ComposableLambdaImpl,
    private val classId: Int,
) : Function4<Any?, Any?, Any?, Any?, Unit> {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?,
    ) {
        when (classId) {
            0 -> {
                val index = p1 as Int
                val modifier = p2 as Modifier?
                val composer = p3 as GapComposer
                val changed = p4 as Int
                var dirty = changed
                if ((changed and 6) == 0) {
                    dirty = changed or if (composer.changed(index)) 4 else 2
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or if (composer.changed(modifier)) 32 else 16
                }
                // Skips only when bits 0, 1, 4 and 7 read exactly 146 (0x92): force bit clear and
                // each checked slot reporting same.
                if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
                    val shifted = dirty shl 3
                    // Shifting by three moves index and modifier up one slot to make room for the
                    // target; e.g. dirty 0x24 becomes 0x120, index gets 0x20, modifier 0x100, and
                    // with 0xc06 the word is 0xd26.
                    content.invoke(SideSymbolTarget.HANDWRITING, index, modifier, composer, (shifted and 0x380) or ((shifted and 0x70) or 0xc06))
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val composer = p3 as GapComposer
                var dirty = p4 as Int
                if ((dirty and 6) == 0) {
                    dirty = dirty or if (composer.changed(p1)) 4 else 2
                }
                if (composer.shouldExecute((dirty and 0x83) != 130, dirty and 1)) {
                    // Only p1's slot (0xe) is passed on; p2 is not read in this branch.
                    content.invoke(p1, composer, dirty and 0xe)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                val composer = p3 as GapComposer
                var dirty = p4 as Int
                if ((dirty and 0x30) == 0) {
                    // Bit 0x40 picks changedInstance over changed for p2.
                    val changed = if ((dirty and 0x40) == 0) composer.changed(p2) else composer.changedInstance(p2)
                    dirty = dirty or if (changed) 32 else 16
                }
                if (composer.shouldExecute((dirty and 0x91) != 144, dirty and 1)) {
                    // Shifting right by three moves p2's flags into the first slot; dirty 0x20
                    // (changed) gives 4.
                    content.invoke(p2, composer, (dirty shr 3) and 0xe)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val index = p1 as Int
                val modifier = p2 as Modifier?
                val composer = p3 as GapComposer
                val changed = p4 as Int
                var dirty = changed
                if ((changed and 6) == 0) {
                    dirty = changed or if (composer.changed(index)) 4 else 2
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or if (composer.changed(modifier)) 32 else 16
                }
                if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
                    val shifted = dirty shl 3
                    content.invoke(SideSymbolTarget.HANDWRITING_ROW, index, modifier, composer, (shifted and 0x380) or ((shifted and 0x70) or 0xc06))
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
