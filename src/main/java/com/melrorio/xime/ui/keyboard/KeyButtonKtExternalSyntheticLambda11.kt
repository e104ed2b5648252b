package com.melrorio.xime.ui.keyboard

// Shared no-argument callbacks of the shift slide handling, selected by classId.
internal class KeyButtonKtExternalSyntheticLambda11(
    val targets: ShiftSlideTargets,
    val classId: Int,
) : () -> Any {

    override fun invoke(): Any {
        // Cases 1, 3 and any unknown id all return the keyboard's top-left corner.
        when (classId) {
            0 -> {
                // Commit the hovered slide target, if any, after resetting the slide state.
                val hovered = targets.slideHovered
                // A hovered key with no entry in slideTaps commits nothing.
                val target = if (hovered != null) targets.slideTaps[hovered] as ShiftSlideTargets.Target? else null
                targets.slideHovered = null
                targets.sliding = false
                target?.commit?.invoke()
                return Unit
            }
            1 -> return targets.keyboardBounds.topLeft
            2 -> {
                // Ends the slide like case 0 but never commits a target.
                targets.slideHovered = null
                targets.sliding = false
                return Unit
            }
            3 -> return targets.keyboardBounds.topLeft
            else -> return targets.keyboardBounds.topLeft
        }
    }
}
