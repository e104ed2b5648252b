package com.melrorio.xime.ui.caption

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Shows the loading overlay only after a short delay
class LoadingOverlayJob(
	private val visible: MutableState<Boolean>
) {
	suspend operator fun invoke() {
		delay(300L)
		visible.value = true
	}
}

// Toggles the visibility state forever, e.g. for a blinking cursor
class CursorBlinkJob(
	private val visible: MutableState<Boolean>
) {
	/**
	 * Never returns, so the caller must cancel it. Each state lasts 530 ms, making a 1060 ms blink
	 * cycle.
	 */
	suspend operator fun invoke() {
		delay(530L)
		while (true) {
			visible.value = !visible.value
			delay(530L)
		}
	}
}
