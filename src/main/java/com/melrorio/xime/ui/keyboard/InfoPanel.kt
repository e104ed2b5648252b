/*
 * Draws the panel a tool plugin shows over the keyboard from its UI nodes. Both InfoPanel
 * overloads lay out a header row, then a LazyColumn that hands each node to InfoNode. The first
 * overload adds a scrolling row of InfoAction chips, and the second lists the plugin's result
 * items after the nodes. Buttons and actions are drawn as Chip pills, and taps only call the given
 * callbacks.
 */
@file:JvmName("InfoPanelKt")

package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import com.melrorio.xime.ui.i18n.tr
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.plugin.core.api.PluginResultItem
import com.melrorio.xime.plugin.core.config.UiNode
import com.melrorio.xime.plugin.core.config.UiNodeType

/**
 * A tool plugin's panel: its title (with [count] results), the nodes it describes (sections,
 * metrics, text, entries to pick) and a row of its action buttons. Picking an entry or option
 * reports it through [onSelect]; a button reports its key through [onAction]; the close button
 * calls [onCancel]. Folded ([expanded] false) it shows the first three nodes only.
 */
@Composable
fun InfoPanel(
    title: String?,
    nodes: List<UiNode>,
    actions: List<UiNode>,
    expanded: Boolean,
    tint: Color,
    contentColor: Color,
    secondaryTint: Color,
    secondaryContentColor: Color,
    count: Int,
    onCancel: () -> Unit,
    onAction: (String) -> Unit,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.padding(8.dp).testTag("info-panel")) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The count is added only when it is positive: title "A" with count 3 reads "A (3)",
            // and with count 0 just "A". The text's weight keeps the close icon at the right edge
            // even when the text is empty.
            Text(
                title.orEmpty() + if (count > 0) " ($count)" else "", Modifier.weight(1f),
                color = contentColor, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1,
            )
            Icon(
                Icons.Default.Close, "关闭", Modifier.clickable(onClick = onCancel).padding(4.dp).testTag("info-panel-close"),
                tint = secondaryContentColor,
            )
        }
        // weight(1f, fill = false) lets the list grow no taller than its rows or the height left
        // in the column, so a long list scrolls while the action row below stays on screen.
        LazyColumn(Modifier.weight(1f, fill = false).fillMaxWidth()) {
            // Folded, take(3) shows at most three nodes, and a shorter list is shown whole.
            items(if (expanded) nodes else nodes.take(3)) { node -> InfoNode(node, tint, contentColor, secondaryTint, secondaryContentColor, onAction, onSelect) }
        }
        // With no actions the row is left out entirely, so no empty 6 dp strip remains.
        if (actions.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                for (action in actions) InfoAction(action, tint, contentColor, true, onAction)
            }
        }
    }
}

/**
 * A tool plugin's panel over the keys: its [title], the nodes it describes, and the results it
 * made ([loading] while it works): a result picked goes out through [onItem]; the generate chip
 * runs the plugin again ([onRefresh]); a node's button reports its key through [onAction]; the
 * close button calls [onClose].
 */
@Composable
fun InfoPanel(
    title: String,
    nodes: List<UiNode>,
    items: List<PluginResultItem>,
    loading: Boolean,
    textColor: Color,
    accentColor: Color,
    dividerColor: Color,
    iconColor: Color,
    padding: Int,
    onRefresh: () -> Unit,
    onItem: (PluginResultItem) -> Unit,
    onAction: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // padding is a count of dp for the bottom gap only; the sides keep 8 dp.
    Column(modifier.padding(start = 8.dp, end = 8.dp, bottom = padding.dp).testTag("tool-panel")) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(title + if (loading) " …" else "", Modifier.weight(1f), color = textColor, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1)
            // The generate chip uses the accent colour at 20% alpha as its fill.
            Chip(tr("生成"), accentColor.copy(alpha = 0.2f), textColor, "tool-panel-generate", onRefresh)
            Icon(
                Icons.Default.Close, "关闭", Modifier.clickable(onClick = onClose).padding(4.dp).testTag("tool-panel-close"),
                tint = iconColor,
            )
        }
        LazyColumn(Modifier.weight(1f, fill = false).fillMaxWidth()) {
            // onAction is passed as both InfoNode callbacks, so a picked option also goes out
            // through onAction, carrying the option string. Accent maps to tint, text to content,
            // divider to the secondary tint and icon to the secondary content colour.
            items(nodes) { node -> InfoNode(node, accentColor, textColor, dividerColor, iconColor, onAction, onAction) }
            // Rows are addressed by position, e.g. tool-item:0 for the first. A tap hands the
            // whole PluginResultItem to onItem.
            items(items.size) { index ->
                Text(
                    items[index].text,
                    Modifier.fillMaxWidth().clickable { onItem(items[index]) }.padding(vertical = 8.dp).testTag("tool-item:$index"),
                    color = textColor, fontSize = 16.sp,
                )
            }
        }
    }
}

/**
 * Draws one node according to its type. Option lists highlight, in tint, the option equal to
 * node.value, and any type not listed shows its label, text and help. Buttons report through
 * onAction and options through onSelect.
 */
@Composable
private fun InfoNode(
    node: UiNode,
    tint: Color,
    contentColor: Color,
    secondaryTint: Color,
    secondaryContentColor: Color,
    onAction: (String) -> Unit,
    onSelect: (String) -> Unit,
) {
    // A missing label becomes empty, and the later isNotEmpty checks then skip its Text.
    val label = node.label.orEmpty()
    when (node.type) {
        UiNodeType.SECTION -> Text(label, Modifier.padding(top = 8.dp, bottom = 2.dp), color = secondaryContentColor, fontSize = 12.sp)
        UiNodeType.DIVIDER -> Box(Modifier.fillMaxWidth().padding(vertical = 4.dp).height(1.dp).background(secondaryTint))
        UiNodeType.METRIC -> Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
            Text(label, Modifier.weight(1f), color = secondaryContentColor, fontSize = 13.sp)
            Text(node.value ?: node.defaultValue.orEmpty(), color = contentColor, fontSize = 13.sp)
        }
        // Reports the node's key, or its label when the key is null.
        UiNodeType.BUTTON -> Chip(label, tint, contentColor, "info-action:" + node.key) { onAction(node.key ?: label) }
        UiNodeType.ENTRIES, UiNodeType.SELECT, UiNodeType.MULTI_SELECT -> Column {
            if (label.isNotEmpty()) Text(label, color = secondaryContentColor, fontSize = 12.sp)
            for (option in node.options) {
                // Shows the option's entry in optionLabels, or the option itself when there is
                // none. A tap reports the raw option, not the shown label.
                Text(
                    node.optionLabels[option] ?: option,
                    Modifier.fillMaxWidth().clickable { onSelect(option) }.padding(vertical = 6.dp).testTag("info-entry:$option"),
                    color = if (option == node.value) tint else contentColor, fontSize = 15.sp,
                )
            }
        }
        else -> Column(Modifier.padding(vertical = 2.dp)) {
            if (label.isNotEmpty()) Text(label, color = secondaryContentColor, fontSize = 12.sp)
            // Uses the first non-null of value, defaultValue and placeholder. When all three are
            // null, no text line is drawn.
            val text = node.value ?: node.defaultValue ?: node.placeholder
            if (text != null) Text(text, color = contentColor, fontSize = 15.sp)
            node.helpText?.let { Text(it, color = secondaryContentColor, fontSize = 11.sp) }
        }
    }
}

/** A node's action chip: tapped, it reports the node's key (its label when it has none); a disabled one is dimmed and takes no taps. */
@Composable
internal fun InfoAction(node: UiNode, tint: Color, contentColor: Color, enabled: Boolean, onAction: (String) -> Unit) =
    Chip(node.label ?: node.key.orEmpty(), tint, if (enabled) contentColor else contentColor.copy(alpha = 0.38f), "info-action:" + node.key) {
        // The chip is clickable either way, and this check drops taps on a disabled one.
        if (enabled) onAction(node.key ?: node.label.orEmpty())
    }

@Composable
private fun Chip(label: String, background: Color, contentColor: Color, tag: String, onClick: () -> Unit) {
    // clip comes before background and clickable, so both the fill and the press ripple follow the
    // 14 dp rounded shape. Padding comes after clickable, so the whole pill takes the tap.
    Text(
        label,
        Modifier.clip(RoundedCornerShape(14.dp)).background(background).clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp).testTag(tag),
        color = contentColor, fontSize = 14.sp, maxLines = 1,
    )
}
