/*
 * A Function2 that the Compose runtime calls with a Composer and an Int. It calls ScaleLabels
 * again with the arguments it captured.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags

/** Recompose entry that renders the scale labels row again with the captured arguments. */
class ScaleLabelsContent(
    private val scalePercents: List<Any?>,
    private val stepPercent: Float,
    private val colorScheme: Boolean,
    private val colorScheme2: ComposableLambdaImpl,
    private val composableLambdaImpl: Int,
    private val defaultFlags: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(p0: Any?, p1: Any?): Any? {
        val composer = p0 as Composer
        p1 as Int
        // The flags passed on are composableLambdaImpl, an Int field, with bit 1 set and run
        // through updateChangedFlags. The incoming p1 is cast but never used.
        val changedFlags = updateChangedFlags(composableLambdaImpl or 1)
        ScaleLabels(scalePercents, stepPercent, colorScheme, colorScheme2, composer, changedFlags, defaultFlags)
        return Unit
    }
}
