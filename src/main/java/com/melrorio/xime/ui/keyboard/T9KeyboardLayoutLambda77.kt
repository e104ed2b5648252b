/*
 * Restarts T9KeyboardContent with the exact arguments captured from its previous call, so the
 * composer can recompose that keyboard body by itself. Every captured field is passed through
 * unchanged and in its original order. Only the stored changed flags are adjusted first.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags

import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.viewmodel.KeyboardUiState

internal class T9KeyboardLayoutLambda77(
  private val onKey: (String?) -> Unit,
  private val callbacks: KeyboardCallbacks,
  private val uiState: KeyboardUiState,
  private val controller: T9InputController,
  private val backgroundColor: Long,
  private val keyColor: Long,
  private val textColor: Long,
  private val accentColor: Long,
  private val enabled: Boolean,
  private val sizeA: Float,
  private val sizeB: Float,
  private val onSideSymbol: (String?) -> Unit,
  private val onLongPress: @Composable () -> Unit,
  private val onSwipe: () -> Unit,
  private val flag: Boolean,
  private val pinyinState: State<String?>,
  private val content: @Composable () -> Unit,
  private val onReset: () -> Unit,
  private val targets: ShiftSlideTargets,
  private val changed: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, unused: Int) {
    // The incoming Int is ignored. The stored flags get their lowest bit set and go through
    // updateChangedFlags before being passed as the call's changed parameter.
    val changed = updateChangedFlags(this.changed or 1)
    T9KeyboardContent(
      onKey, callbacks, uiState, controller, backgroundColor, keyColor, textColor, accentColor, enabled, sizeA,
      sizeB, onSideSymbol, onLongPress, onSwipe, flag, pinyinState, content, onReset, targets, composer, changed
    )
  }
}
