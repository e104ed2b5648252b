/*
 * Composes the trailing pair of hardware toolbar controls: the keyboard action that runs onClick,
 * followed by the language key. Both get size 0, unlike HardwareKeyboardToolbarContent, which
 * passes its own size. There is no icon box or content slot here.
 */
package com.melrorio.xime.ui.keyboard

import androidx.camera.camera2.pipe.RequestsKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.graphics.vector.ImageVector

class HardwareToolbarTrailingContent(
	val tint: Long,
	val onClick: () -> Unit,
	val actions: KeyboardInputActions,
	val label: String,
	val onLanguageClick: () -> Unit,
	val flag: Boolean,
	val flagColor: Long,
) : Function2<Composer, Int, Unit> {
	override fun invoke(composer: Composer, changed: Int) {
		val gapComposer = composer as GapComposer
		// When nothing needs redoing, both controls are skipped and their last output is kept.
		if (gapComposer.shouldExecute(changed and 0x1, (changed and 0x3) != 0x2)) {
			val keyboard: ImageVector = RequestsKt.getKeyboard()
			InfoPanelKt.HardwareToolbarAction_rT3HnGc(
				keyboard,
				"展开屏幕键盘",
				"hardware-toolbar-keyboard",
				tint,
				0.0f,
				false,
				onClick,
				gapComposer,
				432,
				48,
			)
			InfoPanelKt.HardwareToolbarLanguageKey_GRIsaFA(
				tint,
				actions,
				label,
				onLanguageClick,
				0.0f,
				flag,
				flagColor,
				gapComposer,
				64,
				16,
			)
		} else {
			gapComposer.skipToGroupEnd()
		}
	}
}
