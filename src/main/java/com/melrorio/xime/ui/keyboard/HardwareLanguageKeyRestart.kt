/*
 * Recomposes the toolbar language key by calling HardwareToolbarLanguageKey again with the stored
 * arguments.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

class HardwareLanguageKeyRestart(
	val tint: Long,
	val actions: KeyboardInputActions,
	val label: String,
	val onLanguageClick: () -> Unit,
	val size: Float,
	val flag: Boolean,
	val flagColor: Long,
	changed: Int,
	val changed1: Int,
) : Function2<Composer, Int, Unit> {
	override fun invoke(composer: Composer, changed: Int) {
		// The flags come from the fixed value 65, not from the changed argument of invoke, and the
		// stored changed1 is passed through as is.
		val flags = Updater.updateChangedFlags(65)
		InfoPanelKt.HardwareToolbarLanguageKey_GRIsaFA(
			tint,
			actions,
			label,
			onLanguageClick,
			size,
			flag,
			flagColor,
			composer,
			flags,
			changed1,
		)
	}
}
