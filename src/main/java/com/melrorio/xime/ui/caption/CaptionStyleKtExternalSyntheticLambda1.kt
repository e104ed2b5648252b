/*
 * Replays one of two composables from stored arguments. The untyped target is cast according to
 * classId, and the size Float is converted to Dp at call time. The changed and defaults
 * constructor values are not stored, so each call forwards only target, size and content.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.melrorio.xime.ui.settings.PluginEntries

// Re-runs CaptionPanel (classId 0) or ToggleRowLegend (otherwise) with the captured arguments.
class CaptionStyleKtExternalSyntheticLambda1(
    private val target: Any?,
    private val size: Float,
    private val content: ComposableLambda,
    changed: Int,
    defaults: Int,
    private val classId: Int,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The casts assume target matches classId: a String with classId 0, or a Modifier with any
        // other value, throws ClassCastException.
        when (classId) {
            0 -> CaptionPanel(target as Modifier, Dp(size), content as @Composable ColumnScope.() -> Unit)
            else -> PluginEntries.ToggleRowLegend(target as String, Dp(size), content as @Composable () -> Unit)
        }
    }
}
