/*
 * Binds a SideSymbolTarget to a composable content lambda taking target, index and modifier,
 * exposing it as a lambda of index, modifier, composer and changed flags. The four classId
 * branches compute the same flags: any index or modifier slot the caller left unset is filled by
 * asking the composer, the group is skipped when the checked bits read as unchanged, and otherwise
 * content runs with the stored target prepended.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

import com.melrorio.xime.ui.keyboard.SideSymbolTarget

import kotlin.jvm.functions.Function4

internal class SideSymbolTargetContent(
    private val content: ComposableLambdaImpl,
    private val target: SideSymbolTarget,
    private val classId: Int,
) : Function4<Int, Modifier?, Composer, Int, Unit> {
    override fun invoke(
        p1: Int,
        p2: Modifier?,
        p3: Composer,
        p4: Int,
    ) {
        when (classId) {
            0 -> {
                var dirty = p4
                // 4 means the index differs from the last composition, 2 that it is the same; the
                // modifier uses 32 and 16 one slot higher.
                if ((p4 and 6) == 0) {
                    dirty = (if ((p3 as GapComposer).changed(p1)) 4 else 2) or p4
                }
                if ((p4 and 0x30) == 0) {
                    dirty = dirty or if ((p3 as GapComposer).changed(p2)) 32 else 16
                }
                val composer = p3 as GapComposer
                // Runs unless dirty and 0x93 is exactly 146, that is force bit clear and the
                // index, modifier and third slots all reporting same; e.g. 0x92 skips while 0x94
                // runs.
                if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
                    val shifted = dirty shl 3
                    // Flags shift up one slot for the prepended target and 0xc00 sets bits 10 and
                    // 11, while the target's own slot stays zero, unlike the 0xc06 used in
                    // SideSymbolScopeContent.
                    content.invoke(target, p1, p2, composer, (shifted and 0x380) or ((shifted and 0x70) or 0xc00))
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                var dirty = p4
                if ((p4 and 6) == 0) {
                    dirty = p4 or if ((p3 as GapComposer).changed(p1)) 4 else 2
                }
                if ((p4 and 0x30) == 0) {
                    dirty = dirty or if ((p3 as GapComposer).changed(p2)) 32 else 16
                }
                val composer = p3 as GapComposer
                if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
                    val shifted = dirty shl 3
                    content.invoke(target, p1, p2, composer, (shifted and 0x380) or ((shifted and 0x70) or 0xc00))
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                var dirty = p4
                if ((p4 and 6) == 0) {
                    dirty = (if ((p3 as GapComposer).changed(p1)) 4 else 2) or p4
                }
                if ((p4 and 0x30) == 0) {
                    // Same test as the other branches written inverted: unchanged gives 16.
                    dirty = dirty or if (!(p3 as GapComposer).changed(p2)) 16 else 32
                }
                val composer = p3 as GapComposer
                if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
                    val shifted = dirty shl 3
                    content.invoke(target, p1, p2, composer, (shifted and 0x380) or ((shifted and 0x70) or 0xc00))
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                var dirty = p4
                if ((p4 and 6) == 0) {
                    dirty = p4 or if ((p3 as GapComposer).changed(p1)) 4 else 2
                }
                if ((p4 and 0x30) == 0) {
                    dirty = dirty or if ((p3 as GapComposer).changed(p2)) 32 else 16
                }
                val composer = p3 as GapComposer
                if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
                    val shifted = dirty shl 3
                    content.invoke(target, p1, p2, composer, (shifted and 0x380) or ((shifted and 0x70) or 0xc00))
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
