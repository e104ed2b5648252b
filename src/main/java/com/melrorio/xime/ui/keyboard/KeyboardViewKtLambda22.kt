/*
 * Forwards the node's key to the tool panel action callback. Nothing happens if the node, its key
 * or the callback is null.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.plugin.core.config.UiNode

@Suppress("FunctionName", "ktlint")
internal class KeyboardViewKtLambda22(
    private val node: UiNode?,
    private val callbacks: KeyboardCallbacks,
) : () -> Unit {
    override fun invoke() {
        node?.key?.let { callbacks.onToolPanelAction?.invoke(it) }
    }
}
