/*
 * Holds every argument of one digit-key call so the key can be drawn again later. When invoked
 * with a composer, it refreshes the two saved changed-flag words and forwards all captured values,
 * in their declared order, to T9KeyboardLayoutKt.T9DigitKey_HpvCqA4.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/**
 * Every field is fixed at construction. The changed argument of invoke is not read, so only the
 * two saved flag words decide what the callee treats as changed.
 */
class T9DigitKeyLambda(
    private val text: String,
    private val label: String,
    private val subLabels: List<String>,
    private val onClick: () -> Unit,
    private val onLongPress: ((String) -> Unit)?,
    private val onSwipe: Function2<*, *, *>?,
    private val textColor: Long,
    private val backgroundColor: Long,
    private val modifier: Modifier,
    private val onRelease: (() -> Unit)?,
    private val isPressed: Boolean,
    private val width: Float,
    private val height: Float,
    private val accentColor: Long,
    private val swipes: T9KeySwipes?,
    private val isSelected: Boolean,
    private val onPress: ((Boolean) -> Unit)?,
    private val changedFlags: Int,
    private val changedFlags1: Int,
) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Recomposition forces the first changed flag's low bit.
        val flags = updateChangedFlags(changedFlags or 1)
        // The second flag word goes through updateChangedFlags with no bit forced, unlike the
        // first.
        val flags1 = updateChangedFlags(changedFlags1)
        T9KeyboardLayoutKt.T9DigitKey_HpvCqA4(
            text,
            label,
            subLabels,
            onClick,
            onLongPress,
            onSwipe,
            textColor,
            backgroundColor,
            modifier,
            onRelease,
            isPressed,
            width,
            height,
            accentColor,
            swipes,
            isSelected,
            onPress,
            composer,
            flags,
            flags1,
        )
    }
}
