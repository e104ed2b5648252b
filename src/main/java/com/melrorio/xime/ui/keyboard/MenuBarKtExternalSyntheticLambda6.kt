/*
 * Gives a menu item its accessibility semantics or its drawing alpha, depending on classId.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.stateDescription

// Semantics (classId 0) or graphics layer alpha (other ids) of a menu item.
class MenuBarKtExternalSyntheticLambda6(
    val item: MenuItem,
    val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        // Any classId other than 0 expects a GraphicsLayerScope and draws a hidden item at 0.58
        // alpha and a visible one fully opaque.
        when (classId) {
            0 -> {
                val receiver = arg as SemanticsPropertyReceiver
                val currentState = item.currentState
                // A null currentState or selected leaves that property unset rather than clearing
                // it.
                if (currentState != null) {
                    receiver.stateDescription = currentState
                }
                val selected = item.selected
                if (selected != null) {
                    receiver.selected = selected
                }
                return Unit
            }
            else -> {
                (arg as GraphicsLayerScope).alpha = if (item.hidden) 0.58f else 1.0f
                return Unit
            }
        }
    }
}
