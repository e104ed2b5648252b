/*
 * Renders the trailing edit entry of a lazy side rail, choosing the target by kind. Both branches
 * follow the same flow: enlarge the font by 10 percent, remember a click wrapper around onEdit,
 * build a full-width row of the given height with a test tag, and pass everything to
 * MenuBarKt.SideRailEditItem_1oL4kX8 with the matching SideSymbolTarget.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

// kind 0 edits the number symbol rail, any other value the stroke side symbols
class NumberSymbolEditItem(
    private val textColor: Long,
    private val keyColor: Long,
    private val fontSize: Long,
    private val onEdit: Function1<*, *>,
    private val height: Float,
    private val kind: Int
) : Function3<LazyItemScopeImpl, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScopeImpl, composer: Composer, changed: Int) {
        val gapComposer = composer as GapComposer
        when (kind) {
            0 -> {
                // Skipping is allowed only when bit 4 of changed is set and bit 0 is clear; any
                // other combination redraws the item.
                if (gapComposer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // getValue_impl reads the number inside the packed TextUnit, so 14 becomes
                    // 15.4; the result is a plain Float, and the unit is not carried along.
                    val scaledFontSize = TextUnit.getValue_impl(fontSize) * 1.1f
                    val editChanged = gapComposer.changed(onEdit)
                    var rememberedClick = gapComposer.rememberedValue()
                    // A new onEdit replaces the remembered wrapper, so clicking the row never
                    // calls an outdated handler.
                    if (editChanged || rememberedClick === Composer.Empty) {
                        rememberedClick = SemicolonShiftKeyCallbacks(10, onEdit)
                        gapComposer.updateRememberedValue(rememberedClick)
                    }
                    val onClick = rememberedClick as Function0<*>
                    // The test tag lets UI tests tell this row apart from the stroke variant.
                    val modifier = Modifier.fillMaxWidth(1.0f).height(Dp(height)).testTag("number-symbols-edit")
                    MenuBarKt.SideRailEditItem_1oL4kX8(SideSymbolTarget.NUMBER, textColor, keyColor, scaledFontSize, onClick, null, modifier, gapComposer, 6)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            else -> {
                if (gapComposer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val scaledFontSize = TextUnit.getValue_impl(fontSize) * 1.1f
                    val editChanged = gapComposer.changed(onEdit)
                    var rememberedClick = gapComposer.rememberedValue()
                    if (editChanged || rememberedClick === Composer.Empty) {
                        // This follows the same flow as kind 0, but the click is wrapped by
                        // T9KeyboardLayoutCallbacks instead of SemicolonShiftKeyCallbacks.
                        rememberedClick = T9KeyboardLayoutCallbacks(2, onEdit)
                        gapComposer.updateRememberedValue(rememberedClick)
                    }
                    val onClick = rememberedClick as Function0<*>
                    // Height and full width match the number branch; only the tag and the target
                    // differ.
                    val modifier = Modifier.fillMaxWidth(1.0f).height(Dp(height)).testTag("stroke-side-symbols-edit")
                    MenuBarKt.SideRailEditItem_1oL4kX8(SideSymbolTarget.STROKE, textColor, keyColor, scaledFontSize, onClick, null, modifier, gapComposer, 6)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
        }
    }
}
