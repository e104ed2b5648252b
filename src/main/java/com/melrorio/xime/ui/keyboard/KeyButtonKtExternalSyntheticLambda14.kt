package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.DisposableEffectScope

// DisposableEffect bodies of the swipeable key buttons, selected by classId.
class KeyButtonKtExternalSyntheticLambda14(
    val targets: ShiftSlideTargets,
    val pressSession: Any?,
    val classId: Int,
) : (DisposableEffectScope) -> Any {

    /**
     * scope is unused. Every id above 4 falls through to handler 5.
     */
    override fun invoke(scope: DisposableEffectScope): Any {
        when (classId) {
            // The returned handler keeps targets and pressSession for cleanup when the key leaves
            // composition.
            0 -> return SwipeableKeyButtonOnDispose(targets, pressSession, 0)
            1 -> return SwipeableKeyButtonOnDispose(targets, pressSession, 1)
            2 -> return SwipeableKeyButtonOnDispose(targets, pressSession, 2)
            3 -> return SwipeableKeyButtonOnDispose(targets, pressSession, 3)
            4 -> return SwipeableKeyButtonOnDispose(targets, pressSession, 4)
            else -> return SwipeableKeyButtonOnDispose(targets, pressSession, 5)
        }
    }
}
