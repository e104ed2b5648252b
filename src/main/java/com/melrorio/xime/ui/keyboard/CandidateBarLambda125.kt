/*
 * Draws the down-arrow icon of the candidate expansion button. The icon is sized by the local
 * candidate size factor, then rotated by the captured angle, and its description depends on
 * whether the bar is expanded. The body is skipped when Compose reports that no inputs changed.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.IconKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt

import kotlin.math.MathKt

/** Arrow icon of the candidate expansion button, rotated by [rotation]. */
class CandidateBarLambda125(
   @JvmField val rotation: Float,
   @JvmField val tint: Long,
   @JvmField val expanded: Boolean,
) : Function2<Composer, Int, Unit> {

   override fun invoke(composer: Composer, changed: Int) {
      val gapComposer = composer as GapComposer
      // When the change bits show nothing changed, the draw is skipped and the earlier icon stays
      // in place.
      if (gapComposer.shouldExecute((changed and 3) != 2, changed and 1)) {
         val arrow = MathKt.getKeyboardArrowDown()
         // Only the accessibility description switches with expanded. The arrow always stays the
         // same and is turned only by the rotation.
         val description = if (expanded) "\u8fd4\u56de\u952e\u76d8" else "\u5c55\u5f00\u5019\u9009\u8bcd"
         // The icon is 24 dp times the size factor; for example, a factor of 0.9 gives 21.6 dp.
         // The rotation is applied after sizing, around the sized box.
         val iconSize = (gapComposer.consume(CandidateBarScaleKt.LocalCandidateSizeFactor) as Number).toFloat() * 24.0f
         IconKt.Icon_ww6aTOc_2(
            arrow,
            description,
            ClipKt.rotate(SizeKt.size_3ABfNKs(Modifier, iconSize), rotation),
            tint,
            gapComposer,
            0,
            0
         )
      } else {
         gapComposer.skipToGroupEnd()
      }
   }
}
