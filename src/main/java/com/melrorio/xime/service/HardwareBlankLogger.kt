/*
 * After an 800 ms pause, writes one warning log line with the candidate, window, toolbar, viewport
 * and display details of the hardware-keyboard view.
 */
package com.melrorio.xime.service

import android.util.Log
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import com.melrorio.xime.ui.keyboard.HardwareToolbarPosition
import kotlinx.coroutines.delay

internal suspend fun logHardwareBlank(
    service: XimeInputMethodService,
    cand: CandidateState,
    hardwareWindow: Int,
    bottomDocked: Boolean,
    position: HardwareToolbarPosition,
    boxScope: BoxWithConstraintsScope,
    pendingPrediction: () -> Long
) {
    // pendingPrediction is called only after this pause, and cancelling the coroutine during the
    // pause means nothing is logged.
    delay(800)
    val window = service.window.window
    // If the window or its decor view is missing, the display is logged as null:null.
    val display = window?.decorView?.display
    Log.w(
        "CyIME-HW",
        "hardware-blank input=${cand.inputText.length} candidates=${cand.candidates.size} " +
            "windowStart=$hardwareWindow rev=${cand.engineRevision} " +
            "pending=${pendingPrediction()} docked=$bottomDocked pos=$position " +
            "viewport=${boxScope.maxWidth.value}x${boxScope.maxHeight.value}dp " +
            "display=${display?.displayId}:${display?.name}"
    )
}
