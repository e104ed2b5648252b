/*
 * Builds a Modifier that draws the indication from an interaction source and runs the tolerant
 * click gesture for each press on that same source. The callbacks and the enabled flag go through
 * rememberUpdatedState, so new lambdas reach a running gesture without restarting input handling.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

internal class TolerantClickModifierFactory(
    private val onClick: () -> Unit,
    private val onLongClick: (() -> Unit)?,
    private val enabled: Boolean,
    private val interactionSource: MutableInteractionSource?,
    private val indicationEnabled: Boolean,
) {
    @Composable
    operator fun Modifier.invoke(): Modifier {
        val currentOnClick = rememberUpdatedState(onClick)
        val currentOnLongClick = rememberUpdatedState(onLongClick)
        val currentEnabled = rememberUpdatedState(enabled)
        // The indication and the gesture share this source, so the Press, Release and Cancel that
        // the gesture emits drive the indication.
        val source = interactionSource ?: remember { MutableInteractionSource() }
        val indication = if (indicationEnabled) LocalIndication.current else null

        return this
            .let { modifier ->
                if (indication != null) {
                    modifier.indication(source, indication)
                } else {
                    modifier
                }
            }
            .pointerInput(currentEnabled.value, onLongClick != null) {
                // consumeInitialPointerEvents never returns, so a disabled block stops here until
                // a key change restarts it.
                if (!currentEnabled.value) {
                    // While disabled, swallow every pointer event.
                    awaitPointerEventScope { consumeInitialPointerEvents() }
                }
                val longPressTimeoutMs = viewConfiguration.longPressTimeoutMillis
                val slopPx = viewConfiguration.touchSlop
                // Each pass runs one gesture, and the next one starts only after all pointers are
                // up.
                awaitEachGesture {
                    tolerantClickGesture(
                        source,
                        onLongClick,
                        longPressTimeoutMs,
                        slopPx,
                        currentOnLongClick,
                        currentOnClick,
                    )
                }
            }
    }
}
