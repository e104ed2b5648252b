/*
 * Restarts a T9SpaceKey call by invoking it again with the captured arguments and two stored flag
 * words.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class T9SpaceKeyLambda(
    val isFirst: Boolean,
    val isSecond: Boolean,
    val onTap: (Int) -> Unit,
    val onLongPress: (Int) -> Unit,
    val onSwipe: (Int) -> Unit,
    val colorA: Long,
    val colorB: Long,
    val modifier: Modifier,
    val enabled: Boolean,
    val heightA: Float,
    val heightB: Float,
    val label: () -> Unit,
    val text: String,
    val flag: Boolean,
    val changedA: Int,
    val changedB: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The changed argument of invoke is unused; changedA gets bit 1 set before updateChangedFlags,
     * while changedB goes through updateChangedFlags as stored.
     */
    override operator fun invoke(composer: Composer, changed: Int) {
        T9SpaceKey(
            isFirst,
            isSecond,
            onTap,
            onLongPress,
            onSwipe,
            colorA,
            colorB,
            modifier,
            enabled,
            heightA,
            heightB,
            label,
            text,
            flag,
            composer,
            updateChangedFlags(changedA or 1),
            updateChangedFlags(changedB)
        )
    }
}
