/*
 * Draws a number sketch from a stored value and content lambda: classId 0 calls NumberRowSketch,
 * any other value NumberSketch.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl

import kotlin.jvm.functions.Function2

internal class SideSymbolSketchContent(
    private val value: Int,
    private val content: ComposableLambdaImpl,
    changed: Int,
    private val classId: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        when (classId) {
            0 -> {
                // Both branches pass the fixed flag word 49 (0x31: bit 0 plus 0x30) rather than
                // p2.
                PluginEntries.NumberRowSketch(value, content, p1, Updater.updateChangedFlags(49))
            }
            else -> {
                PluginEntries.NumberSketch(value, content, p1, Updater.updateChangedFlags(49))
            }
        }
    }
}
