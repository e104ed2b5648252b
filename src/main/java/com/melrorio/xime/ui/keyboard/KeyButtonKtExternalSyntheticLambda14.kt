/*
 * Builds the value a DisposableEffect body returns. Every branch wraps the shared slide targets
 * and press session in a ShiftTokenDisposable, passing a variant code that classId picks.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.DisposableEffectScope

// DisposableEffect bodies of the swipeable key buttons, selected by classId.
internal class KeyButtonKtExternalSyntheticLambda14(
    val targets: ShiftSlideTargets,
    val pressSession: Any?,
    val classId: Int,
) : (DisposableEffectScope) -> Any {

    override fun invoke(scope: DisposableEffectScope): Any {
        // classId 0 to 4 pass through unchanged, and any other value, negative ones included,
        // becomes variant 5.
        when (classId) {
            0 -> return ShiftTokenDisposable(targets, pressSession, 0)
            1 -> return ShiftTokenDisposable(targets, pressSession, 1)
            2 -> return ShiftTokenDisposable(targets, pressSession, 2)
            3 -> return ShiftTokenDisposable(targets, pressSession, 3)
            4 -> return ShiftTokenDisposable(targets, pressSession, 4)
            else -> return ShiftTokenDisposable(targets, pressSession, 5)
        }
    }
}
