/*
 * Holds every argument of KeyboardViewKt.ForgetLearningConfirm so the dialog can be drawn later as
 * a plain (Composer?, Int) function. On invoke it casts items and onItemSelect back to their
 * OptimizeDictItem types and passes the given composer. It ignores the incoming changed value and
 * supplies updateChangedFlags(1) instead.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class ForgetLearningConfirmLambda(
    private val title: String,
    private val message: String,
    private val modifier: Modifier,
    private val onDismiss: () -> Unit,
    private val onCancel: () -> Unit,
    private val checked: Boolean?,
    private val onConfirm: () -> Unit,
    private val items: List<*>,
    private val onItemSelect: (Any?) -> Unit,
    private val page: Int,
    private val pageSize: Int,
    private val onRetry: () -> Unit,
) : (Composer?, Int) -> Unit {
    override operator fun invoke(composer: Composer?, changed: Int) {
        KeyboardViewKt.ForgetLearningConfirm(
            title, message, modifier, onDismiss, onCancel, checked, onConfirm,
            items as List<com.melrorio.xime.data.remote.api.OptimizeDictItem?>?, onItemSelect as ((com.melrorio.xime.data.remote.api.OptimizeDictItem?) -> Unit), page, pageSize, onRetry, composer, updateChangedFlags(1),
        )
    }
}
