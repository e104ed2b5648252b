/*
 * Renders one InfoAction per UiNode, in list order, as FlowRow content that shares one set of
 * colors and one callback.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.plugin.core.config.UiNode

class InfoActionsRowContent(
    private val nodes: List<UiNode>,
    private val tint: Color,
    private val contentColor: Color,
    private val hidden: Boolean,
    private val onAction: (String) -> Unit,
) : @Composable (FlowRowScope) -> Unit {
    @Composable
    override fun invoke(scope: FlowRowScope) {
        // Passes !hidden on to InfoAction, and the scope receiver is not used.
        nodes.forEach { node -> InfoAction(node, tint, contentColor, !hidden, onAction) }
    }
}
