/*
 * Stores every argument of one ToolbarActionButton call, so Compose can rerun that button on its
 * own when it recomposes. Each invocation forwards the captured values unchanged and ignores the
 * flags it is given. The stored changed bits, with the low bit set, pass through
 * updateChangedFlags first.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

import com.melrorio.xime.keyboard.ToolbarAction
import com.melrorio.xime.speech.RecognitionState

/** Recomposes a toolbar action button with the captured arguments. */
class CandidateBarLambda117(
   @JvmField val action: ToolbarAction,
   @JvmField val visuals: CandidateBarVisuals,
   @JvmField val iconTint: Long,
   @JvmField val size: Float,
   @JvmField val recognitionState: RecognitionState?,
   @JvmField val interactionSource: MutableInteractionSourceImpl,
   @JvmField val modifier: Modifier,
   @JvmField val changed: Int,
) : Function2<Composer, Int, Unit> {

   override fun invoke(composer: Composer, flags: Int) {
      val updatedFlags = Updater.updateChangedFlags(changed or 1)
      CandidateBarKt.ToolbarActionButton_TgFrcIs(action, visuals, iconTint, size, recognitionState, interactionSource, modifier, composer, updatedFlags)
   }
}
