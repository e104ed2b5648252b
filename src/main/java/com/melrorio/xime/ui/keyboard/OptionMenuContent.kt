/*
 * Renders a compact option list: an optional centred title, then one fixed-height row per item,
 * labelled from labels at the same index. The highlight follows selectedIndex by position. The
 * check mark and the selected semantics follow selectedItem by string equality, so the two can
 * land on different rows. Rows report their screen bounds through onItemPositioned and take taps
 * only when onItemClick is given.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import com.melrorio.xime.ui.common.CompactMenuStyle

/**
 * 紧凑选项菜单的内容 Column：可选的标题行，以及逐项的选项行。
 * 高亮行（[selectedIndex]）加背景与描边，当前选中项（[selectedItem]）前显示对勾。
 * [onItemPositioned] 收到每行在屏幕坐标下的边界。
 */
@Composable
fun OptionMenuContent(
    title: String,
    items: List<String>,
    colors: LanguageMenuColors,
    selectedIndex: Int?,
    selectedItem: String?,
    onItemPositioned: ((Int, Rect) -> Unit)?,
    borderSelectedColor: Color,
    backgroundSelectedColor: Color,
    onItemClick: ((String) -> Unit)?,
    labels: List<String>,
) {
    Column(
        modifier = Modifier
            .padding(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // An empty title drops the 28dp header entirely, so the first row starts right under the
        // 6dp padding.
        if (title.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(28.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = title,
                    color = colors.secondary,
                    fontSize = CompactMenuStyle.FontSize,
                    lineHeight = CompactMenuStyle.LineHeight,
                    textAlign = TextAlign.Center,
                )
            }
        }

        items.forEachIndexed { index, item ->
            val isHighlighted = index == selectedIndex
            // This compares strings, so every duplicate item equal to selectedItem gets a check
            // mark.
            val isSelected = item == selectedItem
            val itemShape = CompactMenuStyle.Shape
            // Rows are a fixed 40dp. Below a title, row n's top sits 6 + 28 + 40n dp from the
            // Column top, so row 2 starts at 114dp.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .testTag("option-menu-row:$item")
                    .semantics {
                        // The accessibility selected state reflects the checked item, not the
                        // highlighted row.
                        selected = isSelected
                        contentDescription = item
                    }
                    .let { mod ->
                        if (onItemPositioned != null) {
                            // This sits before clip and padding, so the reported rect covers the
                            // full row. The screen position of its origin plus its size gives the
                            // bounds in screen px, and the callback fires again whenever layout
                            // moves the row.
                            mod.onGloballyPositioned { coordinates ->
                                onItemPositioned(
                                    index,
                                    Rect(coordinates.localToScreen(Offset.Zero), coordinates.size.toSize()),
                                )
                            }
                        } else {
                            mod
                        }
                    }
                    .clip(itemShape)
                    .background(
                        color = if (isHighlighted) backgroundSelectedColor else Color.Transparent,
                        shape = RectangleShape,
                    )
                    .then(
                        if (isHighlighted) {
                            // The border uses itemShape and a 32% alpha copy of
                            // borderSelectedColor. The background above is rectangular, but clip
                            // has already cut it to itemShape.
                            Modifier.border(
                                width = 1.dp,
                                color = borderSelectedColor.copy(alpha = 0.32f),
                                shape = itemShape,
                            )
                        } else {
                            Modifier
                        },
                    )
                    .then(
                        if (onItemClick != null) {
                            // This sits after clip and before padding, so the whole row, including
                            // its side padding, takes taps.
                            Modifier.clickable { onItemClick(item) }
                        } else {
                            Modifier
                        },
                    )
                    .padding(horizontal = CompactMenuStyle.HorizontalPadding),
                contentAlignment = Alignment.Center,
            ) {
                if (isSelected) {
                    // The icon is decorative, with a null description. It pins to the start edge
                    // while the label stays centred.
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .size(CompactMenuStyle.IconSize),
                        tint = colors.text,
                    )
                }
                // labels[index] needs labels to be at least as long as items. The symmetric 20dp
                // padding keeps the label centred and clear of both edges, and the label is
                // ellipsized on one line.
                Text(
                    text = labels[index],
                    color = colors.text,
                    fontSize = CompactMenuStyle.FontSize,
                    lineHeight = CompactMenuStyle.LineHeight,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.padding(horizontal = 20.dp),
                )
            }
        }
    }
}
