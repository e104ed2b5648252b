/*
 * Captures every argument of one CandidateExpansionButton call, so Compose can rerun the button in
 * isolation. Each invocation forwards the captured colors, sizes, state and click handler
 * unchanged. The incoming flags argument is not used.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.unit.Dp

/** Recomposes the candidate expansion button with the captured arguments. */
class CandidateBarLambda126(
   @JvmField val onClick: Function0<*>,
   @JvmField val containerColor: Long,
   @JvmField val contentColor: Long,
   @JvmField val enabled: Boolean,
   @JvmField val alpha: Float,
   @JvmField val borderColor: Long,
   @JvmField val cornerRadius: Dp?,
   @JvmField val width: Dp?,
   @JvmField val expanded: Boolean,
   changed: Int,
) : Function2<Composer, Int, Unit> {

   override fun invoke(composer: Composer, flags: Int) {
      val updatedFlags = Updater.updateChangedFlags(100663297)
      CandidateBarKt.CandidateExpansionButton_wyMMboc(onClick, containerColor, contentColor, enabled, alpha, borderColor, cornerRadius, width, expanded, composer, updatedFlags)
   }
}
