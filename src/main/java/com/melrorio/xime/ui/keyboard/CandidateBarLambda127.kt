package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState

/** Writes [value] into [state]; kind 0 only ever switches the state on. */
class CandidateBarLambda127(
   @JvmField val value: Boolean,
   @JvmField val state: MutableState<Boolean>,
   @JvmField val kind: Int,
) : Function0<Unit> {

   override fun invoke() {
      when (kind) {
         // Kind 0 never writes false, so once the state is on, later calls leave it on.
         0 -> if (value) {
            state.value = true
         }
         else -> state.value = value
      }
   }
}
