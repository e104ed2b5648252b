/*
 * Draws one plugin entry row: a medium-weight single-line name and a muted prompt of up to two
 * lines. Each falls back to fixed placeholder text when blank. With classId 0 the texts sit in a
 * padded Row, in a weighted column on the left, with a drag-handle icon on the right. Any other
 * classId emits only the two texts, so the caller's layout places them. Only the Row form wraps
 * the texts in UntranslatedContent.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.UntranslatedContent

/**
 * 插件入口列表中的一行：名称与提示词，右侧为拖动手柄。
 * classId 为 1 时只绘制名称与提示词两行文字。
 */
internal class PluginEntryListEditorLambda(
    private val entry: PluginEntries.Entry,
    private val classId: Int,
) {
    /**
     * Because invoke is composable, an instance can be called like a composable function inside
     * the caller's composition.
     */
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                Row(
                    Modifier.padding(start = 16.dp, top = 10.dp, end = 8.dp, bottom = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the text column all the width the icon leaves, so long text
                    // is ellipsized and the handle is not pushed out.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        UntranslatedContent {
                            // ifBlank also covers names made only of whitespace, which then show
                            // the placeholder.
                            Text(entry.name.ifBlank { "未命名" }, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
                            Text(
                                text = entry.text.ifBlank { "（提示词空着，面板上不显示）" },
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                            )
                        }
                    }
                    // This icon has no gesture modifier in this code; its contentDescription
                    // carries the drag hint for accessibility.
                    Icon(
                        Icons.Filled.DragHandle, contentDescription = "长按拖动排序",
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .size(20.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            else -> {
                // Outside the Row branch, both Text calls are laid out by whatever layout encloses
                // this call, and they are not wrapped in UntranslatedContent.
                Text(entry.name.ifBlank { "未命名" }, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
                Text(
                    text = entry.text.ifBlank { "（提示词空着，面板上不显示）" },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
    }
}
