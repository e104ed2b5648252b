/*
 * Draws a candidate string as a preedit label inside the hardware strip. invoke builds
 * candidate-bar visuals from the stored colors, layers the frosted text surface over them, and
 * passes both to PreeditLabel.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.graphics.Color

class HardwareCandidatePreedit(
	val label: String,
	val textColor: Long,
	val highlightColor: Long,
	val labelColor: Long,
	val backgroundColor: Long,
	val surface: FrostedTextSurface,
) : Function2<Composer, Int, Unit> {
	override fun invoke(composer: Composer, changed: Int) {
		val gapComposer = composer as GapComposer
		// When the composer reports nothing to redo, skipToGroupEnd keeps the previous output
		// instead of rebuilding the label.
		if (gapComposer.shouldExecute(changed and 0x1, (changed and 0x3) != 0x2)) {
			val transparent = Color.Transparent
			val visuals =
				FrostedTextSurfaceKt.withTextSurface(
					CandidateBarVisuals(
						textColor,
						highlightColor,
						transparent,
						labelColor,
						backgroundColor,
						transparent,
						false,
						928,
					),
					surface,
				)
			CandidateBarKt.PreeditLabel_yZUFuyM(
				label,
				visuals,
				null,
				null,
				true,
				null,
				0,
				gapComposer,
				24576,
				108,
			)
		} else {
			gapComposer.skipToGroupEnd()
		}
	}
}
