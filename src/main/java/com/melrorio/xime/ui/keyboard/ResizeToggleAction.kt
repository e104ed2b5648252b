/*
 * Holds two click actions. ResizeToggleAction flips split mode and reshapes the rect. Entering
 * split spreads the rect across the bounds' horizontal span and saves the previous rect in
 * boundsState. Leaving split restores that saved rect's horizontal extent while keeping the
 * current top and bottom. PluginTaskAction starts runPluginTask in a coroutine unless the busy
 * flag it was built with is set.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.plugin.core.model.PluginInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ResizeToggleAction(
    private val onToggle: ((Boolean) -> Unit)?,
    private val rect: ResizeRect,
    private val split: Boolean,
    private val preview: KeyboardResizePreviewState,
    private val fallbackBounds: ResizeRect,
    private val onSplit: (ResizeRect) -> Unit,
    private val splitState: MutableState<Boolean>,
    private val rectState: MutableState<ResizeRect?>,
    private val boundsState: MutableState<ResizeRect?>
) : () -> Unit {
    override fun invoke() {
        // The flag flips before onToggle, so the callback receives the new value.
        splitState.value = !splitState.value
        onToggle?.invoke(splitState.value)
        val current = rectState.value ?: rect
        // When split is false, turning split on changes only the flag and notifies onToggle.
        if (splitState.value && split) {
            val bounds = preview.bounds ?: fallbackBounds
            // Remember the rect from before the split so it can be restored later
            boundsState.value = current
            onSplit(current.copy(left = bounds.left, right = bounds.right))
        } else if (!splitState.value) {
            // Falls back to preview.nonSplitRect. If both are null no rect is sent, yet the saved
            // rect is still cleared.
            val baseRect = boundsState.value ?: preview.nonSplitRect
            baseRect?.let { onSplit(it.copy(top = current.top, bottom = current.bottom)) }
            boundsState.value = null
        }
    }
}

internal class PluginTaskAction(
    private val busy: Boolean,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val messageState: MutableState<String?>,
    private val info: PluginInfo,
    private val plugins: List<*>,
    private val context: Context,
    private val resultState: MutableState<*>,
    private val pluginsState: MutableState<*>
) : () -> Unit {
    override fun invoke() {
        // busy is the value captured at construction, not the current busyState.
        if (!busy) {
            // busyState is set and the message cleared before the launch, and runPluginTask
            // receives both of these states.
            busyState.value = true
            messageState.value = null
            scope.launch {
                runPluginTask(info, plugins, context, resultState, pluginsState, messageState, busyState)
            }
        }
    }
}
