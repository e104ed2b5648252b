/*
 * Writes a saved caption into a Compose state holder: classId 0 ignores a null caption and leaves
 * the state as it is, while any other classId stores the value even when it is null.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.runtime.MutableState

// Java-like class lambda
class CaptionScreenKtExternalSyntheticLambda59(@JvmField val caption: SavedCaption?, @JvmField val state: MutableState<SavedCaption?>, @JvmField val classId: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                if (caption != null) {
                    state.value = caption
                }
            }
            else -> { state.value = caption }
        }
        return Unit
    }
}
