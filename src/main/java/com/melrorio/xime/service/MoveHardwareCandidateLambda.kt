/*
 * Moves the hardware candidate highlight one step. kind 0 sends a left D-pad move with delta -1,
 * and any other kind sends a right move with +1. Each call first checks that the captured
 * candidate state shares its selection source with the service's current state, so a press on a
 * stale bar does nothing.
 */
package com.melrorio.xime.service

import android.view.KeyEvent

internal class MoveHardwareCandidateLambda(
    private val state: CandidateState,
    private val service: XimeInputMethodService,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                if (state.hasSameSelectionSource(service.candidateState.value)) {
                    val router = service.keyRouter
                    router.moveHardwareCandidate(KeyEvent.KEYCODE_DPAD_LEFT, -1)
                }
            }

            else -> {
                if (state.hasSameSelectionSource(service.candidateState.value)) {
                    val router = service.keyRouter
                    router.moveHardwareCandidate(KeyEvent.KEYCODE_DPAD_RIGHT, 1)
                }
            }
        }
    }
}
