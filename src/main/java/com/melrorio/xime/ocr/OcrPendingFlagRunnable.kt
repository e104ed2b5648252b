/*
 * Runs on the executor and sets the pending flag only if enabled still holds at that moment; both
 * classId branches do the same.
 */
package com.melrorio.xime.ocr

import androidx.compose.runtime.MutableState

import java.util.concurrent.atomic.AtomicBoolean

class OcrPendingFlagRunnable(
    val enabled: AtomicBoolean,
    val pendingState: MutableState<Boolean>,
    val classId: Int,
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> if (enabled.get()) pendingState.value = true
            else -> if (enabled.get()) pendingState.value = true
        }
    }
}
