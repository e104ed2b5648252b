/*
 * Calls PluginEntries.HandwritingBottomRow_ziNgDLE with a captured flag and dimension and the
 * fixed flags value 55.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

import kotlin.Unit
import kotlin.jvm.functions.Function2

class SideSymbolEditorLambda44 private constructor(
    val flag: Boolean,
    val dimension: Float,
) : Function2<Composer, Int, Unit> {

    /**
     * Arguments arrive as (flags, dimension, flag); only dimension and flag are kept, with flag
     * moved first.
     */
    constructor(flags: Int, dimension: Float, flag: Boolean) : this(flag, dimension)

    override fun invoke(composer: Composer, changed: Int) {
        val updateChangedFlags = Updater.updateChangedFlags(55)
        PluginEntries.HandwritingBottomRow_ziNgDLE(flag, dimension, composer, updateChangedFlags)
    }
}
