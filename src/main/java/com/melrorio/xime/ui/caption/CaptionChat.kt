/*
 * Renders a live caption transcript as a chat list and draws each message in it. CaptionChat
 * rebuilds turns from the controller's segments on every recomposition. Adjacent segments are
 * merged when they share a speaker, the gap is short and the length stays within a limit. Segments
 * from ignored speakers are dropped and counted for a collapsed footer. A pointer observer records
 * touch state, and several effects combine it with a following flag so the list auto-scrolls to
 * the newest item only when the user is not holding or browsing it. Message draws one turn as a
 * header with a colour dot and start time, then a bubble that is right-aligned for owner roles.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.theme.VisualStyles
import com.melrorio.xime.ui.theme.visualMaterial
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Top-level formatter used by Message for turn start times; the default locale is read once, when
 * this file's class is initialised.
 */
val clockFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

@Composable
fun CaptionChat(
    controller: CaptionController,
    fontSize: Int,
    onSpeakerClick: (SpeakerUi) -> Unit,
    onMessageClick: (Turn) -> Unit,
) {
    val speakers = controller.speakers
    val segments = controller.segments
    // Example: segments from one speaker at wallMs 0 (1000 ms, 50 chars) and at 2000 (60 chars)
    // merge, because the gap is 2000 - 1000 = 1000 < 1500 and the total 110 ≤ 120; a following
    // 20-char segment pushes the total to 130 and starts a new turn.
    val turns = run {
        val turns = mutableListOf<Turn>()
        var current = mutableListOf<SegmentUi>()
        var currentSpeaker: SpeakerUi? = null
        // End time of the last kept segment; empty or ignored segments are skipped before it is
        // updated, so they do not break a gap.
        var lastEnd = 0L
        // 同一说话人、间隙 < 1.5s 的相邻片段并入同一轮；
        // 单轮字符上限 120，超过则强制折分
        val gapMs = 1500L
        val maxChars = 120
        // Emits the pending turn keyed by its first segment id, which LazyColumn and Message use
        // as the stable key. It then assigns a fresh list instead of clearing, so the list already
        // stored in the Turn is not mutated.
        fun flush() {
            if (current.isNotEmpty()) {
                turns.add(
                    Turn(
                        key = current.first().id,
                        speaker = currentSpeaker,
                        segments = current,
                    )
                )
            }
            current = mutableListOf()
        }
        for (seg in segments) {
            val text = seg.text
            val wallMs = seg.wallMs
            if (text.isEmpty()) continue
            val sid = seg.speakerId?.toInt()
            // An unknown or null speaker id gives a null sp. Two null speakers compare equal
            // below, and null != -1, so segments without a speaker still merge with each other.
            val sp = sid?.let { id -> speakers.firstOrNull { it.id == id } }
            // 隐藏被忽略的说话人
            if (sp != null && sp.ignored) continue
            // 把当前能聚合的（同人 + 间隙 < gapMs + 总字数未超限）尽量并到上一轮
            if (current.isNotEmpty()
                && sp?.id == currentSpeaker?.id
                && (sp?.id != -1)  // id 为 -1 的说话人从不聚合
                && (wallMs - lastEnd) < gapMs
                && (current.sumOf { it.text.length } + text.length) <= maxChars
            ) {
                current.add(seg)
            } else {
                // 不能聚合：flush 当前轮，起新一轮
                flush()
                // Replaces the empty list left by flush with one holding the segment that could
                // not be merged.
                current = mutableListOf(seg)
                currentSpeaker = sp
            }
            lastEnd = wallMs + seg.durationMs
        }
        // Emits the trailing turn, which is the one still growing while captions arrive.
        flush()
        turns
    }

    // Counts segments, not turns, so the footer number can exceed the number of bubbles that would
    // have appeared.
    val hiddenCount = segments.count { seg ->
        seg.text.isNotEmpty() && speakers.any { it.id == seg.speakerId && it.ignored }
    }

    val listState = rememberLazyListState()
    val chatListScope = rememberCoroutineScope()
    // Set and cleared only by the pointer observer below and by the jump effect; lastTouchMs is
    // stamped on both finger down and finger up.
    var touching by remember { mutableStateOf(false) }
    val lastTouchMs = remember { mutableLongStateOf(0L) }
    // Whether new content should pull the list to the bottom; starts true so the first captions
    // are followed.
    val following = remember { mutableStateOf(true) }
    // Holds the running scroll so catchUp never starts a second one and a new touch can cancel it.
    val catchUpJob = remember { mutableStateOf<Job?>(null) }
    // Counter bumped by the return button; only changes matter, so the starting 0 is ignored by
    // its effect.
    val jumpRequests = remember { mutableIntStateOf(0) }

    val isAtBottom by remember {
        // True when the list cannot scroll further down, including when it is too short to scroll
        // at all.
        derivedStateOf { !listState.canScrollForward }
    }

    // totalItemsCount 用于驱动 effect 的 key 监听
    val totalItemsCount = turns.size + if (hiddenCount > 0) 1 else 0

    // 手指离开且已静置 2s
    fun idle(): Boolean =
        !touching && System.currentTimeMillis() - lastTouchMs.longValue >= 2000L

    // 滚到最新一项；已有进行中的滚动时不重复启动
    fun catchUp() {
        // The target index totalItemsCount - 1 is the collapsed footer when it exists, otherwise
        // the last turn; a zero count would give -1, hence the guard.
        if (catchUpJob.value?.isActive == true || totalItemsCount == 0) return
        catchUpJob.value = chatListScope.launch {
            listState.animateScrollToItem(totalItemsCount - 1)
            // If a finger went down during the animation, following is left for the touch effect
            // to decide.
            if (!touching) following.value = true
        }
    }

    LaunchedEffect(Unit) {
        // Runs once on entry; like the next two effects, it needs 2000 ms since the last touch, so
        // content arriving just after a lift does not yank the list.
        if (turns.isNotEmpty() && following.value && idle()) catchUp()
    }

    // Restarts when a turn is added, the footer appears, or the last turn's text grows.
    LaunchedEffect(totalItemsCount, turns.lastOrNull()?.text) {
        if (following.value && idle()) catchUp()
    }

    val lastSegments = turns.lastOrNull()?.segments
    // Catches a segment merging into the last turn, which keeps the turn count the same.
    LaunchedEffect(lastSegments?.firstOrNull()?.id, lastSegments?.size) {
        if (lastSegments != null && following.value && idle()) catchUp()
    }

    LaunchedEffect(touching) {
        // The effect restarts when touching becomes false, which cancels the collection below.
        if (!touching) return@LaunchedEffect
        catchUpJob.value?.cancel()
        // While the finger is down, following mirrors whether the user has left the bottom; this
        // is how scrolling up stops auto-follow.
        snapshotFlow { isAtBottom }.collect { following.value = it }
    }

    LaunchedEffect(touching, lastTouchMs.longValue) {
        // Runs on each lift without the idle delay, so releasing the finger at the bottom resumes
        // following at once.
        if (!touching && following.value) catchUp()
    }

    LaunchedEffect(jumpRequests.intValue) {
        if (jumpRequests.intValue == 0) return@LaunchedEffect
        // Clears touching so the scroll is not treated as user-driven and following is kept true.
        touching = false
        following.value = true
        catchUp()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                awaitEachGesture {
                    // The Initial pass and requireUnconsumed = false let this see touches before
                    // the list and the bubbles consume them, without consuming anything itself, so
                    // scrolling and clicks still work.
                    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    touching = true
                    lastTouchMs.longValue = System.currentTimeMillis()
                    do {
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                    } while (event.changes.any { it.pressed })
                    touching = false
                    lastTouchMs.longValue = System.currentTimeMillis()
                }
            }
    ) {
        // The placeholder sits under the list, which is still composed, so the footer can appear
        // alone over it.
        if (turns.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    text = "等对方说话，字会出现在这里。",
                    modifier = Modifier.padding(horizontal = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = fontSize.sp,
                    lineHeight = (fontSize * 1.3f).sp,
                )
            }
        }

        BoxWithConstraints(Modifier.fillMaxSize()) {
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 4.dp, end = 14.dp, top = 6.dp, bottom = 6.dp),
            ) {
                items(
                    items = turns,
                    key = { it.key },
                ) { turn ->
                    val isOwner = turn.speaker?.role?.startsWith("owner_") == true
                    Message(
                        turn = turn,
                        isOwner = isOwner,
                        fontSize = fontSize,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 6.dp),
                        onSpeakerClick = onSpeakerClick,
                        onMessageClick = onMessageClick,
                    )
                }

                if (hiddenCount > 0) {
                    // A fixed key keeps the footer stable while its count text changes.
                    item(key = "ignored-collapsed") {
                        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            Text(
                                text = "已折叠 $hiddenCount 个被忽略说话人的字",
                                fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(vertical = 6.dp),
                            )
                        }
                    }
                }
            }
        }

        // 未跟随最新且不在底部时显示的"回到直播"按钮
        AnimatedVisibility(
            visible = !following.value && !isAtBottom,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(12.dp),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            FilledTonalButton(
                onClick = { jumpRequests.intValue++ },
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
            ) {
                Text("⤓ 回到直播", fontSize = 13.sp)
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Message(
    turn: Turn,
    isOwner: Boolean,
    fontSize: Int,
    modifier: Modifier,
    onSpeakerClick: (SpeakerUi) -> Unit,
    onMessageClick: (Turn) -> Unit,
) {
    val speaker = turn.speaker
    // The outline colour is used when the turn has no speaker.
    val accent = speaker?.let { speakerColor(it.colorIndex) }
        ?: MaterialTheme.colorScheme.outline
    // Keyed by turn.key, the first segment's id, whose wallMs is the turn's start, so merging
    // later segments never changes the shown time.
    val time = remember(turn.key) {
        clockFormat.format(Date(turn.segments.first().wallMs))
    }
    Column(
        modifier = modifier,
        horizontalAlignment = if (isOwner) Alignment.End else Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .combinedClickable(onClick = { speaker?.let(onSpeakerClick) })
                .padding(horizontal = 4.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(14.dp)
                    .clip(CircleShape)
                    .background(accent),
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = speaker?.name ?: "正在说",
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                color = if (speaker == null)
                    MaterialTheme.colorScheme.onSurfaceVariant
                else MaterialTheme.colorScheme.onSurface,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = time,
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.size(4.dp))
        Row(
            modifier = Modifier
                .height(IntrinsicSize.Min)
                .clip(RoundedCornerShape(16.dp))
                .background(
                    if (isOwner) MaterialTheme.colorScheme.primaryContainer
                    else MaterialTheme.colorScheme.surfaceContainerHigh.translucent(0.86f)
                )
                .visualMaterial(VisualStyles.current, 16.dp, 2)
                .combinedClickable(onClick = { if (speaker != null) onMessageClick(turn) }),
        ) {
            // The coloured side bar is only drawn on the left-aligned, non-owner bubbles.
            if (!isOwner) {
                Box(
                    modifier = Modifier
                        .width(6.dp)
                        .fillMaxHeight()
                        .background(accent),
                )
            }
            ProgressiveText(
                segments = turn.segments,
                fontSize = fontSize.sp,
                lineHeight = (fontSize * 1.3f).sp,
                defaultColor = if (isOwner) MaterialTheme.colorScheme.onPrimaryContainer
                        else MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                suffix = if (turn.live) "…" else "",
            )
        }
    }
}
