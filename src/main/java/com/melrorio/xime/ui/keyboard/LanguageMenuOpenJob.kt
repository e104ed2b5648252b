/*
 * Waits for the hold time and then opens the language menu. It takes a snapshot of the current
 * schema list and resets the selection, viewport, pointer, stickiness and edge-scroll arming
 * before setting menuOpen. It also keeps cursor movement suppressed and plays a long-press haptic.
 */
package com.melrorio.xime.ui.keyboard

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.melrorio.xime.settings.SchemaInfo
import kotlinx.coroutines.delay
import kotlin.math.roundToLong

/** 按住 holdSeconds 后打开语言菜单，并重置菜单的选中、视口与指针状态 */
suspend fun languageMenuOpenJob(
    holdSeconds: MutableState<Float>,
    schemas: MutableState<List<SchemaInfo>>,
    menuSchemas: MutableState<List<SchemaInfo>>,
    selectedId: MutableState<String?>,
    viewport: MutableState<Rect>,
    pointer: MutableState<Offset>,
    menuSticky: MutableState<Boolean>,
    edgeScrollArmed: MutableState<Boolean>,
    menuOpen: MutableState<Boolean>,
    suppressCursorMove: MutableState<Boolean>,
    view: View,
) {
    // If the coroutine is cancelled during this delay, for example because the finger lifts early,
    // none of the state below changes.
    delay((holdSeconds.value * 1000f).roundToLong())
    // The menu keeps the list as it was at open time, so later changes to schemas do not reorder
    // rows under the finger.
    menuSchemas.value = schemas.value
    selectedId.value = null
    // A zero viewport and an unspecified pointer keep the edge-scroll loop from acting until the
    // card reports its bounds and the finger moves.
    viewport.value = Rect.Zero
    pointer.value = Offset.Unspecified
    menuSticky.value = false
    edgeScrollArmed.value = false
    // menuOpen is set only after the resets, so code reacting to it sees the cleared state.
    menuOpen.value = true
    suppressCursorMove.value = true
    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
}
