/*
 * Fades the ctrl overlay in over 250 ms when there is a ctrl letter, and hides it at once without
 * animation when there is none.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

class SwipeableKeyButtonCtrlFade(
    val ctrlLetter: Char?,
    val ctrlFade: Animatable<Float, AnimationVector1D>
) {
    suspend operator fun invoke() {
        if (ctrlLetter != null) {
            ctrlFade.animateTo(1f, animationSpec = tween(250))
        } else {
            ctrlFade.snapTo(0f)
        }
    }
}
