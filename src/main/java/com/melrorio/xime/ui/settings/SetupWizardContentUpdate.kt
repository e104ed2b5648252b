/*
 * Holds every argument of one SetupWizardContent call and acts as a composable lambda taking a
 * Composer and an Int. This lets the call run again through invokeComposable with exactly the
 * captured values.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.melrorio.xime.ui.i18n.invokeComposable

import com.melrorio.xime.rime.PreparationProgress

/**
 * All values are fixed at construction, so showing newer values needs a new instance.
 */
internal class SetupWizardContentUpdate(
    private val status: SetupStatus,
    private val action1: () -> Unit,
    private val action2: () -> Unit,
    private val action3: () -> Unit,
    private val action4: () -> Unit,
    private val action5: () -> Unit,
    private val text: String,
    private val action6: () -> Unit,
    private val progress: PreparationProgress.State,
    private val duration: Long,
    private val stall: PreparationStall?,
    private val action7: () -> Unit,
    private val action8: () -> Unit,
    private val flag: Boolean,
    private val action9: () -> Unit,
    private val changed: Int
) : (Composer, Int) -> Unit {
    /**
     * Each call renders SetupWizardContent with the same captured arguments.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        // The incoming changedFlags is ignored.
        invokeComposable(composer) { SetupWizardContent(status, action1, action2, action3, action4, action5, text, action6, progress, duration, stall, action7, action8, flag, action9) }
    }
}
