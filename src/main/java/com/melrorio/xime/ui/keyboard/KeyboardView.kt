package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melrorio.xime.clipboard.ClipboardEntry
import com.melrorio.xime.clipboard.ClipboardLiveQuery
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.shownPreedit
import com.melrorio.xime.settings.InputProfile
import com.melrorio.xime.ui.menubar.ConnectedClipboardBoard

val LocalStretchFactor = compositionLocalOf { 1f }

val LocalSuppressCursorMove = compositionLocalOf { false }

/**
 * Being static, a change in the provided value recomposes the whole subtree under the provider,
 * not just its readers.
 */
val LocalDeleteDrag = staticCompositionLocalOf { false }

// ── 固定按键 chip 动作菜单 ──
// 全屏 scrim 居中的键盘内卡片，点击空白处关闭。

@Composable
fun CandidatePinCard(
    title: String,
    subtitle: String?,
    actions: List<PinCardAction>,
    modifier: Modifier,
    onDismiss: () -> Unit,
    chips: List<String>,
    onChipClick: (String) -> Unit,
) {
    val colors = keyboardCardColors()
    // 全屏 scrim 居中
    Box(
        modifier = modifier
            .background(colors.scrim, RectangleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss,
            )
            .testTag("forget-learning-confirm"),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            modifier = Modifier.widthIn(max = 360.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = colors.card),
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
                if (subtitle != null) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.labelMedium,
                        color = colors.secondaryText,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                    )
                }
                // The chip row and its spacer appear only when there is at least one chip.
                if (chips.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    ConfirmCardButtons {
                        chips.forEach { chip ->
                            Text(
                                text = chip,
                                color = colors.text,
                                modifier = Modifier
                                    .clickable { onChipClick(chip) }
                                    .padding(horizontal = 10.dp, vertical = 6.dp),
                            )
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
                // 按钮区域 — FlowRow 支持动态数量的动作
                ConfirmCardButtons {
                    // Cancel is always present and always first, so the card can be closed even
                    // with an empty action list.
                    Text(
                        text = "取消",
                        color = colors.accent,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clickable(onClick = onDismiss)
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                    )
                    actions.forEach { action ->
                        Text(
                            text = action.label,
                            color = if (action.isDanger) colors.actionDanger else colors.accent,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .testTag(action.testTag)
                                .clickable(onClick = action.onClick)
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                        )
                    }
                }
            }
        }
    }
}

// ── 剪贴板搜索结果 ──

/**
 * 以剪贴板面板展示搜索结果；查询词取剪贴板搜索框内容与当前输入串。
 */
@Composable
fun ClipboardSearchResults(
    clipboardManager: ClipboardManager,
    candidateState: State<CandidateState>,
    includePreedit: Boolean,
    profile: InputProfile,
    items: List<ClipboardEntry>,
    callbacks: KeyboardCallbacks,
    onItemClick: (ClipboardEntry) -> Unit,
    modifier: Modifier,
    active: Boolean,
) {
    val boardQuery by clipboardManager.boardQuery.collectAsStateWithLifecycle()
    val state = candidateState.value
    // When not composing, the preedit part is empty, so only the search box text can drive the
    // query.
    val preedit = if (state.isComposing) shownPreedit(state, profile) else ""
    // The query object is rebuilt only when the flag, the search box text or the shown preedit
    // changes. Otherwise the same instance survives recomposition.
    val liveQuery = remember(includePreedit, boardQuery, preedit) {
        ClipboardLiveQuery(boardQuery, preedit, includePreedit)
    }
    // 弹出时的进入动画
    val enter = remember { Animatable(0f) }
    // Keyed on Unit, the fade runs once each time this enters composition. It does not run again
    // when items or the query change.
    LaunchedEffect(Unit) { enter.animateTo(1f) }
    Box(modifier = modifier.clipToBounds()) {
        // Only commit, item click and delete reach the caller. The other positional callbacks are
        // deliberate no-ops in this embedded board.
        ConnectedClipboardBoard(
            items,
            false,
            false,
            {},
            {},
            { callbacks.onClipboardCommit(it) },
            onItemClick,
            {},
            { _, _ -> },
            { callbacks.onClipboardDelete(it) },
            { _, _ -> },
            {},
            null,
            Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = enter.value },
            embedded = true,
            liveQuery = liveQuery,
            active = active,
        )
    }
}

/** 确认卡底部按钮行：右对齐，放不下时自动换行。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ConfirmCardButtons(content: @Composable () -> Unit) {
    // With the card capped at 360dp, buttons that do not fit wrap onto a new line, still
    // right-aligned.
    FlowRow(
        horizontalArrangement = Arrangement.End,
        verticalArrangement = Arrangement.Center,
    ) {
        content()
    }
}

// ===== 忘记学习确认卡 =====

/**
 * 忘记学习 / 固定候选的长按确认卡。
 *
 * - [pinned] 为 null：只显示忘记学习确认卡。
 * - [pinned] 非空：显示固定/取消固定、固定当前位置与忘记等动作。
 */
@Composable
fun ForgetLearningConfirm(
    word: String,
    message: String?,
    modifier: Modifier,
    onDismiss: () -> Unit,
    onForget: () -> Unit,
    pinned: Boolean?,
    onTogglePin: () -> Unit,
    chips: List<String>,
    onChipClick: (String) -> Unit,
    pinnedPosition: Int,
    currentPosition: Int,
    onPinAtCurrent: () -> Unit,
) {
    // A null pinned state means pinning does not apply, so the plain forget card is shown and the
    // pin actions are never built.
    if (pinned == null) {
        KeyboardConfirmCard(
            "忘掉学习",
            message ?: "忘掉「$word」的学习记录？词库里本来有的词会回到原来的位置，自己打出来的新词会消失。",
            "忘掉",
            true,
            "forget-learning-confirm",
            modifier,
            onDismiss,
            onForget,
            chips = chips,
            onChipClick = onChipClick,
        )
        return
    }
    // 已在首位时“固定首位”即可，不再单独提供当前位置
    val canPinHere = !pinned && currentPosition >= 2
    // Action order is the pin toggle, then the optional pin-here action, with forget always last.
    // CandidatePinCard puts its cancel button in front of these.
    val actions = buildList {
        if (pinned) {
            add(PinCardAction("取消固定", "forget-learning-confirm-extra", PinCardIcon.Unpin, false, onTogglePin))
        } else {
            add(PinCardAction("固定首位", "forget-learning-confirm-extra", PinCardIcon.Pin, false, onTogglePin))
            if (canPinHere) {
                add(
                    PinCardAction(
                        "固定当前位置($currentPosition)",
                        "forget-learning-confirm-extra2",
                        PinCardIcon.PinAt(currentPosition),
                        false,
                        onPinAtCurrent,
                    ),
                )
            }
        }
        add(PinCardAction("忘记", "forget-learning-confirm-forget", PinCardIcon.Forget, true, onForget))
    }
    // An explicit message always wins. Otherwise the subtitle appears only when pinned with
    // pinnedPosition of 1 or more, e.g. 2 gives "已固定在第 2 位". Zero or a negative value leaves the
    // subtitle out.
    val subtitle = message ?: if (pinned && pinnedPosition >= 1) "已固定在第 $pinnedPosition 位" else null
    CandidatePinCard(word, subtitle, actions, modifier, onDismiss, chips, onChipClick)
}
