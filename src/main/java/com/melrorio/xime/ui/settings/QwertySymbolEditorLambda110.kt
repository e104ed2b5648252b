/*
 * Click handler that starts applying a chosen corner variant. When a corner is active, it clears
 * the loading flag and takes a snapshot of the enabled flag. It then launches
 * QwertySymbolEditorApplyVariant in the given coroutine scope, passing the shared editor states so
 * the coroutine can act on them after this call returns.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class QwertySymbolEditorLambda110(
    private val cornerState: MutableState<CornerVariant?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val fixed: Boolean,
    private val layout: CustomKeyboardLayout,
    private val variant: CornerVariant,
    private val loadingState: MutableState<Boolean>,
    private val enabledState: MutableState<Boolean>,
    private val dirtyState: MutableState<Any?>,
    private val mapState: MutableState<Any?>,
    private val valuesState: MutableState<Any?>,
    private val widthState: MutableState<Any?>,
    private val pairState: MutableState<Any?>,
    private val sourceState: MutableState<Any?>,
    private val errorState: MutableState<Any?>
) : () -> Unit {
    override fun invoke() {
        // With no active corner, the handler returns at once and leaves every state unchanged,
        // including loadingState.
        val active = cornerState.value ?: return
        loadingState.value = false
        // This is read before launching, so the coroutine gets the enabled value as it was at
        // click time, even if enabledState changes before the block runs.
        val enableAfterSave = enabledState.value
        scope.launch(
            block = QwertySymbolEditorApplyVariant(
                active,
                variant,
                context,
                enableAfterSave,
                dirtyState,
                fixed,
                layout,
                scope,
                mapState,
                valuesState,
                widthState,
                pairState,
                enabledState,
                sourceState,
                errorState
            )
        )
    }
}
