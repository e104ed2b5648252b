/*
 * Replays one of four composables that take two objects, a Boolean, changed flags and a defaults
 * mask. variant picks the call and the casts: 0 gives a String and Modifier to
 * PluginEntries.FixedKey, 1 an ImageVector and SampleLook to SampleEdge, 2 two actions to
 * SchemaSettingsContent, and any other value two strings to LegendChip.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

/**
 * first and second are nullable, but every cast in invoke is to a non-null type, so null or a
 * value not matching variant throws on invoke.
 */
class SideSymbolEditorLambda45(
    val first: Any?,
    val second: Any?,
    val flag: Boolean,
    val changedFlags: Int,
    val defaultMask: Int,
    val variant: Int,
) : Function2<Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        when (variant) {
            0 -> {
                val key = first as String
                val modifier = second as Modifier
                val updateChangedFlags = Updater.updateChangedFlags(changedFlags or 1)
                // defaultMask passes through unchanged, after the flags with bit 0 set.
                PluginEntries.FixedKey(key, modifier, flag, composer, updateChangedFlags, defaultMask)
            }
            1 -> {
                val vector = first as ImageVector
                val look = second as SampleLook
                val updateChangedFlags = Updater.updateChangedFlags(changedFlags or 1)
                CandidateBarSampleKt.SampleEdge(vector, look, flag, composer, updateChangedFlags, defaultMask)
            }
            2 -> {
                val firstAction = first as Function0<Unit>
                val secondAction = second as Function0<Unit>
                val updateChangedFlags = Updater.updateChangedFlags(changedFlags or 1)
                PluginEntries.SchemaSettingsContent(
                    firstAction,
                    secondAction,
                    flag,
                    composer,
                    updateChangedFlags,
                    defaultMask
                )
            }
            else -> {
                val text = first as String
                val secondText = second as String
                val updateChangedFlags = Updater.updateChangedFlags(changedFlags or 1)
                SettingsIllustrationsKt.LegendChip(text, secondText, flag, composer, updateChangedFlags, defaultMask)
            }
        }
    }
}
