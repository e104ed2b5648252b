/*
 * Restarts T9KeyboardLayout by calling it again with every argument captured at construction,
 * including the content lambda and the stored changed flags.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.viewmodel.KeyboardUiState

class T9KeyboardLayoutContentLambda(
    val onSelect: (Int) -> Unit,
    val callbacks: KeyboardCallbacks,
    val uiState: KeyboardUiState,
    val controller: T9InputController,
    val colorA: Long,
    val colorB: Long,
    val colorC: Long,
    val colorD: Long,
    val colorE: Long,
    val colorF: Long,
    val isFlagged: Boolean,
    val scaleA: Float,
    val scaleB: Float,
    val scaleC: Float,
    val dpA: Dp?,
    val dpB: Dp?,
    val modifier: Modifier,
    val onDismiss: (Int) -> Unit,
    val flag: Boolean,
    val colorG: Long,
    val state: State<*>,
    val content: (Composer, Int) -> Unit,
    val changed: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The changed parameter of invoke shadows the property and goes unused; what reaches
     * updateChangedFlags is this.changed with bit 1 set, so the this qualifier has to stay or the
     * incoming argument would be read instead.
     */
    override operator fun invoke(composer: Composer, changed: Int) {
        T9KeyboardLayout(
            onSelect,
            callbacks,
            uiState,
            controller,
            colorA,
            colorB,
            colorC,
            colorD,
            colorE,
            colorF,
            isFlagged,
            scaleA,
            scaleB,
            scaleC,
            dpA,
            dpB,
            modifier,
            onDismiss,
            flag,
            colorG,
            state,
            content,
            composer,
            updateChangedFlags(this.changed or 1)
        )
    }
}
