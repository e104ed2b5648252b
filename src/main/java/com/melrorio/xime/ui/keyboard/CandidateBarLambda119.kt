/*
 * Stores the arguments of one ToolbarHalf call, including the action list, so Compose can rerun
 * that half of the toolbar. On each invocation the captured values are forwarded with the stored
 * changed bits, after the low bit is set and the bits pass through updateChangedFlags. The kind
 * field and incoming flags are not consulted.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

import com.melrorio.xime.keyboard.ToolbarAction
import com.melrorio.xime.speech.RecognitionState

/** Recomposes one half of the toolbar with the captured arguments. */
class CandidateBarLambda119(
   @JvmField val safeLeftActions: List<*>,
   @JvmField val visuals: CandidateBarVisuals,
   @JvmField val iconTint: Long,
   @JvmField val size: Float,
   @JvmField val recognitionState: RecognitionState?,
   @JvmField val onActionActivated: (ToolbarAction) -> Unit,
   @JvmField val targetCenterX: Float,
   @JvmField val targetPitch: Float,
   @JvmField val controlsEnabled: Boolean,
   @JvmField val changed: Int,
   @JvmField val kind: Int,
) : Function2<Composer, Int, Unit> {

   override fun invoke(composer: Composer, flags: Int) {
      val updatedFlags = Updater.updateChangedFlags(changed or 1)
      CandidateBarKt.ToolbarHalf_5_ewzos(safeLeftActions, visuals, iconTint, size, recognitionState, onActionActivated, targetCenterX, targetPitch, controlsEnabled, composer, updatedFlags)
   }
}
