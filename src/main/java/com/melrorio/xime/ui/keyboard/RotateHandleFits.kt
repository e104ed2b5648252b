package com.melrorio.xime.ui.keyboard

/**
 * Predicate that tells whether the rotate handle fits at a given rotation. The view, start rect
 * and insets are captured once, so only the rotation varies between calls.
 */
private class RotateHandleFits(
    private val view: ResizeRect,
    private val d: Float,
    private val start: ResizeRect,
    private val bottomInsetDp: Float,
    private val footerDp: Int,
) : (Float) -> Boolean {
    // An unrotated angle always fits; a rotated one only if its bounds are feasible.
    override fun invoke(rotation: Float): Boolean =
        !isFloatingRotated(rotation) ||
            bounds(view, d, start, bottomInsetDp, footerDp, rotation).feasible
}
