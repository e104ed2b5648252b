/*
 * Pointer input handler for the language key that runs languageGestureLoop once for every gesture.
 * It passes through the shared states that the menu open job, the menu overlay and the edge-scroll
 * loop also read and write.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.view.View
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.melrorio.xime.settings.SchemaInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no logic of its own. hasMenu is a plain Boolean fixed when the handler is built, while the
 * MutableState fields are read each time the loop uses them, so their changes apply to later
 * gestures without a new handler.
 */
class LanguageGestureScope(
    private val suppressCursorMove: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val hasMenu: Boolean,
    private val scroll: ScrollState,
    private val imePicker: MutableState<Boolean>,
    private val view: View,
    private val context: Context,
    private val holdSeconds: MutableState<Float>,
    private val schemas: MutableState<List<SchemaInfo>>,
    private val menuSchemas: MutableState<List<SchemaInfo>>,
    private val selectedId: MutableState<String?>,
    private val viewport: MutableState<Rect>,
    private val pointer: MutableState<Offset>,
    private val menuSticky: MutableState<Boolean>,
    private val edgeScrollArmed: MutableState<Boolean>,
    private val menuOpen: MutableState<Boolean>,
    private val keyScreenPosition: MutableState<Offset>,
    private val currentRowHeight: MutableState<Float>,
    private val switchSchema: MutableState<((String) -> Unit)?>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // awaitEachGesture waits until all pointers are up before the next run, so two runs of the
        // loop never overlap.
        awaitEachGesture {
            languageGestureLoop(
                scope,
                suppressCursorMove,
                hasMenu,
                scroll,
                imePicker,
                view,
                context,
                holdSeconds,
                schemas,
                menuSchemas,
                selectedId,
                viewport,
                pointer,
                menuSticky,
                edgeScrollArmed,
                menuOpen,
                keyScreenPosition,
                currentRowHeight,
                switchSchema,
            )
        }
    }
}
