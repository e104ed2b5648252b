/*
 * Recomposes a toolbar action by calling HardwareToolbarAction again with the stored icon, label,
 * tag, tint, size, flag and click handler.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.vector.ImageVector

class HardwareToolbarActionRestart(
	val icon: ImageVector,
	val label: String,
	val tag: String,
	val tint: Long,
	val size: Float,
	val flag: Boolean,
	val onClick: () -> Unit,
	val changed: Int,
	val changed1: Int,
) : Function2<Composer, Int, Unit> {
	override fun invoke(composer: Composer, changed: Int) {
		// The lowest bit is ORed into the stored changed value before updateChangedFlags, while
		// changed1 passes through unchanged.
		val flags = Updater.updateChangedFlags(this.changed or 0x1)
		InfoPanelKt.HardwareToolbarAction_rT3HnGc(
			icon,
			label,
			tag,
			tint,
			size,
			flag,
			onClick,
			composer,
			flags,
			changed1,
		)
	}
}
