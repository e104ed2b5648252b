/*
 * Builds three private composables for the caption panel, the toolbar and the setup page.
 * CaptionActions draws category tabs plus two action buttons above a scrollable row of phrases,
 * and routes each phrase tap through the controller together with onCommit. ToolbarSlots lays the
 * toolbar actions out either as equal weighted slots or as fixed 36dp slots that scroll, depending
 * on how many fit. It records each slot's bounds in root coordinates into the caller's positionMap
 * and outlines the slot whose id matches dragSource. SetupStatusContent shows exactly one of three
 * states (preparing progress, an error with retry, or the schema list), then a hint and a next
 * button.
 */
package com.melrorio.xime.ui.caption

import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.keyboard.ToolbarAction
import com.melrorio.xime.rime.PreparationProgress
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.InlineQuickActionEditor
import com.melrorio.xime.ui.keyboard.toolbarPillSize
import com.melrorio.xime.ui.settings.PreparationStall
import com.melrorio.xime.ui.settings.PreparationStallNotice
import com.melrorio.xime.ui.settings.SetupStatus

/**
 * The tabs write selectedCategory and the phrase row reads it, so it must stay a valid index into
 * categories. An empty list, or an out-of-range value, makes the
 * categories[selectedCategory.value] lookup throw.
 */
@Composable
private fun ColumnScope.CaptionActions(
    categories: List<Pair<String, List<String>>>,
    selectedCategory: MutableState<Int>,
    controller: CaptionController,
    onCancel: () -> Unit,
    onDone: () -> Unit,
    context: Context,
    indicatorColor: Color,
    onCommit: (String) -> Unit,
) {
    // 第一行：类别选择（可横向滚动）+ 自己写 + 收起
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 类别按钮
        Row(
            modifier = Modifier
                .weight(1f)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Only the title of each pair is used here; the tab's position in the list is its
            // identity, so reordering categories changes which tab counts as selected.
            categories.forEachIndexed { index, (title, _) ->
                val isSelected = index == selectedCategory.value
                Text(
                    text = title,
                    color = if (isSelected) MaterialTheme.colorScheme.onSurface
                           else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 19.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { selectedCategory.value = index }
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                        .drawWithContent {
                            // The content is drawn first so the indicator paints over the text.
                            // Because this modifier comes after padding, size is the inner text
                            // area. At density 3 the stroke is 6px, placed at y = height − 6 and
                            // spanning the text width.
                            drawContent()
                            // 选中的类别下方画一条指示线
                            if (isSelected) {
                                val stroke = 2.dp.toPx()
                                drawRect(
                                    color = indicatorColor,
                                    topLeft = Offset(0f, size.height - stroke),
                                    size = Size(size.width, stroke),
                                )
                            }
                        },
                )
            }
        }

        // 自己写按钮
        CaptionButton(
            text = "自己写",
            size = 44.dp,
            fontSize = 17.sp,
            onClick = onCancel,
        )
        // 收起按钮
        CaptionButton(
            text = "收起",
            size = 44.dp,
            fontSize = 17.sp,
            onClick = onDone,
        )
    }

    // 第二行：常用类别先放紧急按钮，再放当前类别的短语
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The emergency and dial buttons appear only on the first category, ahead of its phrases.
        // The emergency action hands onCommit to the controller, while dialing goes straight to
        // the context.
        if (selectedCategory.value == 0) {
            // 紧急按钮
            CaptionButton(
                "紧急：打120",
                Modifier,
                Icons.Rounded.Warning,
                3,
                52.dp,
                19.sp,
                onClick = { controller.onEmergency(onCommit) },
            )
            // 拨号按钮
            CaptionButton(
                "拨号 120",
                Modifier,
                Icons.Rounded.Call,
                4,
                52.dp,
                19.sp,
                onClick = { context.startDial() },
            )
        }

        // 当前类别的短语内容
        val (_, phrases) = categories[selectedCategory.value]
        // Each phrase becomes one button, and the controller decides what gets committed through
        // onCommit.
        phrases.forEach { phrase ->
            CaptionButton(
                text = phrase,
                size = 52.dp,
                fontSize = 19.sp,
                onClick = {
                    controller.onItem(phrase, onCommit)
                },
            )
        }
    }
}

/**
 * 工具栏槽位。
 *
 * 槽数 × 36dp 超出容器宽度时，每个槽位固定 36dp，整行可横向滚动（拖拽中禁用滚动）；
 * 否则槽位按权重等分整行。
 */
@Composable
private fun BoxWithConstraintsScope.ToolbarSlots(
    positions: List<String>,
    scrollState: ScrollState,
    editor: InlineQuickActionEditor?,
    itemByIdString: List<ToolbarAction>,
    positionMap: MutableMap<String, Rect>,
    actionSlot: @Composable (ToolbarAction?) -> Unit,
    dragSource: MutableState<String?>,
    outlineColor: Color,
) {
    // The count is floored at 1 so the maxWidth / n division below never divides by zero. With no
    // positions the Row is simply empty.
    val n = positions.size.coerceAtLeast(1)
    // Density converts 36dp to pixels so it can be compared with constraints.maxWidth, which is in
    // pixels. At density 2.75, 36dp is 99px, so 10 slots need 990px and overflow a 900px
    // container.
    val density = LocalDensity.current
    // 槽宽 = max(36dp, 容器宽/槽数)。当容器窄到放不下 36dp×n 时切到 fixed-width 模式，
    // 让 Row 走 horizontalScroll；否则走 weight 等分。
    val overflows = with(density) { 36.dp.roundToPx() } * n > constraints.maxWidth
    // This width feeds only the pill outline size. Without overflow it matches each weighted
    // share, e.g. 360dp / 6 = 60dp. With overflow it is floored to 36dp, the fixed slot width.
    val slotWidth = (maxWidth / n).coerceAtLeast(36.dp)
    // Scrolling is turned off while editor reports a drag, so the drag gesture isn't taken over by
    // the scroll. widthIn keeps the scrolling row at least as wide as the container.
    Row(
        modifier = if (overflows) Modifier
            .horizontalScroll(scrollState, enabled = editor?.dragging == null)
            .widthIn(min = maxWidth)
        else Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Ids with no matching action are skipped without a slot, but they still count in n above.
        positions.forEach { idStr ->
            val item = itemByIdString.find { it.item.id == idStr } ?: return@forEach
            // Keying by id keeps each slot's composition state attached to its action when
            // positions are reordered.
            key(idStr) {
                // Every layout pass overwrites this id's entry in positionMap with the slot's
                // current bounds in root coordinates.
                Box(
                    modifier = (if (overflows) Modifier.width(36.dp) else Modifier.weight(1f))
                        .testTag("toolbar-slot")
                        .onGloballyPositioned { positionMap[idStr] = it.boundsInRoot() },
                    contentAlignment = Alignment.Center,
                ) {
                    // item is never null here, because unmatched ids returned earlier.
                    actionSlot(item)
                    // 拖拽源高亮描边，形状与当前槽位胶囊一致（不是正方形）
                    if (dragSource.value == idStr) {
                        // The outline is drawn after the action inside the same Box, so it sits on
                        // top. It uses toolbarPillSize of the slot width, so its shape matches the
                        // slot's pill.
                        val pillSize = toolbarPillSize(slotWidth)
                        Box(
                            modifier = Modifier
                                .size(pillSize.width, pillSize.height)
                                .border(2.dp, outlineColor, CircleShape)
                                .testTag("toolbar-drag-outline"),
                        )
                    }
                }
            }
        }
    }
}

/**
 * The states are checked in order: preparing wins over error, and error wins over the ready schema
 * list. The hint and the next button are always shown.
 */
@Composable
private fun ColumnScope.SetupStatusContent(
    status: SetupStatus,
    progress: PreparationProgress.State,
    elapsedMs: Long,
    stall: PreparationStall?,
    onRetry: () -> Unit,
    onNext: () -> Unit,
    onStallPrimaryAction: () -> Unit,
    onStallDismiss: () -> Unit,
) {
    if (status.preparing) {
        // DONE counts as having no current step, which gives an indeterminate bar and hides the
        // step text.
        val step = progress.step?.takeIf { it != PreparationProgress.Step.DONE }
        if (step == null) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        } else {
            // The bar shows done/total, so 3 of 12 gives 0.25. A total of zero shows 0 instead of
            // dividing by zero.
            LinearProgressIndicator(
                progress = {
                    if (progress.total > 0) progress.done.toFloat() / progress.total else 0f
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Text("正在准备词库，首次使用可能需要几分钟…")
        // The denominator is the number of entries minus one, so with five entries the text reads
        // "n/4". Elapsed time is truncated to whole seconds, so 2999ms shows as 2.
        step?.let { current ->
            Text(
                text = "第 ${current.ordinal + 1}/${PreparationProgress.Step.entries.size - 1} 步：${current.label}（${elapsedMs / 1000L} 秒）",
                style = MaterialTheme.typography.bodyMedium,
            )
            // The dictionary count appears only during COMPILE and only once a total is known.
            if (current == PreparationProgress.Step.COMPILE && progress.total > 0) {
                Text(
                    text = "已编译词典 ${progress.done}/${progress.total}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The engine-supplied detail line is omitted when it is empty.
            if (progress.detail.isNotEmpty()) {
                Text(
                    text = progress.detail,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // The status detail is independent of step, so it can show even when the bar is
        // indeterminate.
        status.detail?.let {
            Text(
                text = it,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The stall notice appears only while preparing; its primary action and dismissal are left
        // to the caller.
        stall?.let {
            PreparationStallNotice(
                stall = it,
                onPrimaryAction = onStallPrimaryAction,
                onDismiss = onStallDismiss,
            )
        }
    } else if (status.error != null) {
        // Reached only when not preparing, so an error raised during preparation stays hidden
        // until preparing turns false.
        Text(
            text = status.error,
            color = MaterialTheme.colorScheme.error,
        )
        OutlinedButton(onClick = onRetry) { Text("重试") }
    } else {
        // In the ready state the schema names are joined with " · "; an empty list shows an empty
        // line.
        Text(status.schemas.joinToString(" · "))
    }
    Text(
        text = "用全拼、双拼还是五笔，26 键、14 键还是九键，完成后下一页会问你。",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    // The button is disabled only while preparing, so it stays enabled in the error state.
    TextButton(onClick = onNext, enabled = !status.preparing) { Text("下一步") }
}
