/*
 * Returns the captured Float; id 0 clamps it into 0..1, so 1.3 yields 1.0.
 */
package com.melrorio.xime.ui.keyboard

import kotlin.ranges.coerceIn

class ToolPanelLambda2(private val captured: Float, private val classId: Int) : Function0<Float> {
    override fun invoke(): Float =
        when (classId) {
            0 -> captured.coerceIn(0f, 1f)
            else -> captured
        }
}
