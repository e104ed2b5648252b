/*
 * Holds a fixed set of InfoPanel arguments in a composable function object, so the panel can be
 * passed where a no-argument composable slot is expected.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.plugin.core.config.UiNode

class InfoPanelContentLambda(
    private val title: String?,
    private val nodes: List<UiNode>,
    private val actions: List<UiNode>,
    private val expanded: Boolean,
    private val tint: Color,
    private val contentColor: Color,
    private val secondaryTint: Color,
    private val secondaryContentColor: Color,
    private val count: Int,
    private val onCancel: () -> Unit,
    private val onAction: (String) -> Unit,
    private val onSelect: (String) -> Unit,
    private val modifier: Modifier,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arguments are passed by position, so their order here must match the order of
        // InfoPanel's parameters.
        InfoPanel(title, nodes, actions, expanded, tint, contentColor, secondaryTint, secondaryContentColor, count, onCancel, onAction, onSelect, modifier)
    }
}
