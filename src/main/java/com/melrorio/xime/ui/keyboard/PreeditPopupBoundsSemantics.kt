/*
 * Declares a semantics key typed as IntRect, plus a receiver function that writes one captured
 * rect under that key. This lets the popup bounds be read back from the semantics tree.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.IntRect

/** The preedit popup's bounds, kept in the semantics tree. */
internal val PreeditPopupBoundsKey = SemanticsPropertyKey<IntRect>("PreeditPopupBounds")

/** 在语义中记录预编辑弹窗的边界。 */
internal class PreeditPopupBoundsSemantics(
    private val rect: IntRect,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver[PreeditPopupBoundsKey] = rect
    }
}
