/*
 * Lays out live captions as a horizontally scrolling timeline with one row per speaker plus a row
 * for segments without a speaker. CaptionTimeline groups the controller's segments into blocks and
 * collapses long silences. It turns times into left offsets, pushing blocks right so they never
 * overlap, and passes each placed block to TimelineBlock. TrackLabel draws the speaker names in a
 * column that scrolls vertically with the rows. Horizontal scrolling follows the newest content
 * until the user drags; a pointer observer, several effects and a jump button share the
 * manualScroll, autoFollow and trackRev state to decide when following resumes.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** A run of one speaker's segments placed on the timeline from [startMs] (wall clock). */
internal class Block(val turn: Turn, val startMs: Long)

/**
 * Shared formatter for the hour-and-minute label on each block, using the device's default locale.
 */
private val clock = SimpleDateFormat("HH:mm", Locale.getDefault())

/**
 * Grouping and layout are rebuilt on every recomposition from the controller's current speakers
 * and segments; only scroll and follow state is remembered. Tapping a block reports its Turn and
 * tapping a label reports its speaker.
 */
@Composable
internal fun CaptionTimeline(
    controller: CaptionController,
    fontSize: Int,
    onTurnClick: (Turn) -> Unit,
    onSpeakerClick: (SpeakerUi) -> Unit,
) {
    val speakers = controller.speakers
    val segments = controller.segments
    // Groups consecutive segments of the same speaker into blocks; unassigned blocks go to the main row.
    val turnsByTrack = run {
        val turns = ArrayList<Block>()
        val tracks = HashMap<Int, MutableList<Block>>()
        var current: MutableList<SegmentUi>? = null
        var speakerId: Int? = null
        var prevEnd = 0L
        fun close() {
            val group = current ?: return
            val turn = Turn(group.first().id, speakers.firstOrNull { it.id == speakerId }, group)
            val block = Block(turn, group.first().wallMs)
            val trackId = speakerId
            // Blocks without a speaker id go to the main-row list; the rest are appended to their
            // speaker's list in segment order.
            if (trackId == null) turns += block else tracks.getOrPut(trackId) { mutableListOf() } += block
            current = null
        }
        // Segments with empty text or from an ignored speaker are dropped before grouping, so they
        // neither start nor split a block.
        segments.filter { it.text.isNotEmpty() && speakers.none { s -> s.id == it.speakerId && s.ignored } }.forEach { s ->
            val length = current?.sumOf { it.text.length } ?: 0
            // A block breaks on a speaker change, on a pause of at least 1500 ms after the
            // previous kept segment ends, or when the text would pass 36 characters; e.g. 30
            // characters plus a 7-character segment starts a new block.
            if (current == null || speakerId != s.speakerId || s.wallMs - prevEnd >= 1500L || length + s.text.length > 36) {
                close()
                speakerId = s.speakerId
                current = mutableListOf()
            }
            current!!.add(s)
            prevEnd = s.wallMs + s.durationMs
        }
        // Flushes the last open block, which the loop only closes when a later segment breaks it.
        close()
        turns to tracks
    }
    /**
     * Only speakers that are not ignored and own at least one block get a row and a label.
     */
    val activeSpeakers = speakers.filter { !it.ignored && it.id in turnsByTrack.second }
    val ignoredCount = segments.count { it.text.isNotEmpty() && speakers.any { s -> s.id == it.speakerId && s.ignored } }
    val density = LocalDensity.current; val measurer = rememberTextMeasurer()
    val style = TextStyle(fontSize = fontSize.sp)
    val trackHeight = with(density) { (fontSize * 1.3f).sp.toDp() } + 22.dp
    /**
     * Horizontal scale in dp per second of collapsed time; at fontSize 20 one second spans 48 dp.
     */
    val pps = fontSize * 2.4f
    val hScroll = rememberScrollState()
    val trackRail = rememberScrollState()
    var manualScroll by remember { mutableStateOf(false) }
    var lastScrollAt by remember { mutableLongStateOf(0L) }
    var trackRev by remember { mutableIntStateOf(0) }
    val atEnd by remember { derivedStateOf { hScroll.value >= hScroll.maxValue } }
    val slop = LocalViewConfiguration.current.touchSlop
    /**
     * With nothing to draw, a centered placeholder replaces the timeline and the function returns
     * before any scroll effect is registered.
     */
    if (activeSpeakers.isEmpty() && turnsByTrack.first.isEmpty()) { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("等对方说话，字会出现在这里。", Modifier.padding(horizontal = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = fontSize.sp, lineHeight = (fontSize * 1.3f).sp) }; return }
    val nonEmpty = segments.filter { it.text.isNotEmpty() }
    /**
     * The time origin is the earliest non-empty segment, ignored speakers included, so the first
     * drawn block need not start at x 0.
     */
    val zero = (nonEmpty.minOfOrNull { it.wallMs } ?: 0L)
    // Silences longer than 1.5 s are collapsed so the timeline stays compact.
    val gaps = HashMap<Long, Long>(); var offset = 0L; var prev = Long.MIN_VALUE
    /**
     * Each segment records the total silence removed before it. Gaps are measured from the latest
     * end seen so far, so overlaps add nothing; e.g. a segment at 0 ms lasting 1000 ms followed by
     * one at 5000 ms removes 2500 ms, placing the second at 2500 ms.
     */
    nonEmpty.sortedBy { it.wallMs }.forEach { segment ->
        if (prev != Long.MIN_VALUE) {
            val gap = segment.wallMs - prev
            if (gap > 1500L) offset += gap - 1500L
        }
        gaps[segment.id] = offset
        prev = maxOf(prev, segment.wallMs + segment.durationMs)
    }
    /**
     * Lane is a speaker id, or null for the main row. Block does not override equals, so map keys
     * compare by identity.
     */
    val lanes = HashMap<Block, Int?>()
    turnsByTrack.second.forEach { (trackId, trackBlocks) -> trackBlocks.forEach { lanes[it] = trackId } }
    turnsByTrack.first.forEach { lanes[it] = null }
    val positions = HashMap<Block, Pair<Dp, Dp>>()
    val laneEnd = HashMap<Int?, Dp>()
    var x = 0f
    var shift = 0f
    // A block never starts left of the previous block or over the end of its lane's previous block.
    lanes.keys.sortedBy { it.startMs }.forEach { block ->
        val turn = block.turn
        // Measured text, with the ellipsis when live, plus 36 dp for the color bar and padding,
        // and never below fontSize×2 dp.
        val blockWidth = (with(density) { measurer.measure(turn.text + if (turn.live) "…" else "", style).size.width.toDp() } + 36.dp).coerceAtLeast((fontSize * 2).dp)
        val startX = (block.startMs - zero - (gaps[turn.segments.first().id] ?: 0L)) / 1000f * pps
        val lane = lanes[block]
        // shift carries how far earlier blocks were pushed, so later blocks keep the push and
        // their time spacing; e.g. at 48 dp/s a 100 dp block at 0 pushes a same-lane block due at
        // 48 to 110 (shift 62), and a block in another lane due at 96 then lands at 158.
        x = maxOf(Dp(startX + shift), maxOf(laneEnd[lane] ?: 0.dp, Dp(x))).value
        // The next block in this lane must start at least 10 dp after this one ends.
        laneEnd[lane] = Dp(x + blockWidth.value + 10f)
        positions[block] = Dp(x) to blockWidth
        shift = x - startX
    }
    val tracks = activeSpeakers.associate { it.id to layout(positions, turnsByTrack.second[it.id].orEmpty()) }
    val mainBlocks = layout(positions, turnsByTrack.first)
    /**
     * Content width is the rightmost block edge plus 24 dp of trailing space, or just 24 dp with
     * no blocks.
     */
    val totalWidth = ((tracks.values.flatten() + mainBlocks).maxOfOrNull { it.second + it.third } ?: 0.dp) + 24.dp
    val scope = rememberCoroutineScope()
    var job by remember { mutableStateOf<Job?>(null) }
    var autoFollow by remember { mutableStateOf(true) }
    /**
     * Starts no second animation while one runs; the follow check runs inside the coroutine, so a
     * drag that began meanwhile prevents the scroll.
     */
    fun catchUp() {
        if (job?.isActive == true) return
        job = scope.launch { if (autoFollow && !manualScroll) hScroll.animateScrollTo(hScroll.maxValue) }
    }
    /**
     * Whenever content grows, scrolls to the new end while following.
     */
    LaunchedEffect(Unit) { snapshotFlow { hScroll.maxValue }.collect { if (autoFollow && !manualScroll) catchUp() } }
    /**
     * A drag cancels any catch-up and stops following; when it ends, following resumes only if the
     * view was left at the end.
     */
    LaunchedEffect(manualScroll) { if (manualScroll) { job?.cancel(); autoFollow = false } else if (atEnd) autoFollow = true }
    /**
     * lastScrollAt changes on every finished drag, so this restarts even when manualScroll ends
     * with the same value.
     */
    LaunchedEffect(manualScroll, lastScrollAt) { if (!manualScroll && autoFollow) catchUp() }
    /**
     * trackRev is raised only by the jump button; the check skips the first composition.
     */
    LaunchedEffect(trackRev) { if (trackRev > 0) { manualScroll = false; autoFollow = true; catchUp() } }
    BoxWithConstraints(Modifier.fillMaxSize().pointerInput(Unit) {
        awaitEachGesture {
            // Observes in the Initial pass without consuming, so the scroll containers below still
            // get the events; any drag past touch slop, vertical ones included, counts as manual
            // scrolling.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            var travelled = Offset.Zero
            while (true) {
                // Ends when the first pointer lifts or stops being reported.
                val change = awaitPointerEvent(PointerEventPass.Initial).changes.firstOrNull { it.id == down.id } ?: break
                if (!change.pressed) break
                travelled += change.positionChange()
                if (!manualScroll && travelled.getDistance() > slop) manualScroll = true
            }
            // Clearing the flag and stamping the time let the effects above re-evaluate following
            // once the finger is up.
            if (manualScroll) {
                manualScroll = false
                lastScrollAt = System.currentTimeMillis()
            }
        }
    }) {
        // Rows are at least as wide as the viewport, so short timelines still fill it.
        val rowWidth = maxOf(totalWidth, maxWidth)
        // Labels and rows share one vertical scroll and the same height, so each label stays
        // beside its row.
        Row(Modifier.fillMaxSize().verticalScroll(trackRail)) {
            Column(Modifier.width(IntrinsicSize.Max)) {
                activeSpeakers.forEachIndexed { index, speaker -> TrackLabel(speaker, index, trackHeight, onSpeakerClick) }
            }
            Column(Modifier.weight(1f).horizontalScroll(hScroll)) {
                activeSpeakers.forEach { speaker ->
                    Box(Modifier.width(rowWidth).height(trackHeight)) {
                        tracks[speaker.id].orEmpty().forEach { (block, left, width) -> TimelineBlock(block.turn, left, width, trackHeight, MaterialTheme.colorScheme.primary, fontSize, onTurnClick) }
                    }
                }
                // The unassigned row sits below all speaker rows, uses the outline color and has
                // no label.
                if (mainBlocks.isNotEmpty()) Box(Modifier.width(rowWidth).height(trackHeight)) {
                    mainBlocks.forEach { (block, left, width) -> TimelineBlock(block.turn, left, width, trackHeight, MaterialTheme.colorScheme.outline, fontSize, onTurnClick) }
                }
            }
        }
        // The jump button shows only after following stopped and the view is away from the end.
        if (!autoFollow && !atEnd) {
            Surface(onClick = { trackRev++ }, modifier = Modifier.align(Alignment.BottomEnd).padding(12.dp), shape = CircleShape, color = MaterialTheme.colorScheme.primaryContainer) {
                Text("→", Modifier.padding(horizontal = 14.dp, vertical = 8.dp))
            }
        }
    }
}

/**
 * Keeps input order; getValue throws for an unplaced block, and every block in either list was
 * placed above.
 */
private fun layout(positions: HashMap<Block, Pair<Dp, Dp>>, turns: List<Block>): ArrayList<Triple<Block, Dp, Dp>> = turns.mapTo(ArrayList(turns.size)) { block -> positions.getValue(block).let { Triple(block, it.first, it.second) } }

@Composable
internal fun TimelineBlock(turn: Turn, left: Dp, width: Dp, height: Dp, speakerColor: Color, fontSize: Int, onClick: ((Turn) -> Unit)?) {
    val labelColor = MaterialTheme.colorScheme.onSurfaceVariant
    // The first segment's wall time is formatted once per turn key.
    val time = remember(turn.key) { clock.format(Date(turn.segments.first().wallMs)) }
    // Blocks are offset from the row's left edge rather than laid out in sequence, so spacing
    // comes only from the computed positions.
    Row(Modifier.offset(left, 0.dp).width(width).height(height).clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surfaceContainerHigh.translucent(0.86f)).combinedClickable(onClick = { onClick?.invoke(turn) }), verticalAlignment = Alignment.Top) {
        Box(Modifier.width(6.dp).fillMaxHeight().background(speakerColor))
        Box(Modifier.fillMaxSize().padding(start = 10.dp, top = 0.dp, end = 12.dp, bottom = 0.dp), contentAlignment = Alignment.CenterStart) {
            // One line, with the same ellipsis that was counted when measuring the width.
            ProgressiveText(turn.segments, fontSize.sp, (fontSize * 1.3f).sp, MaterialTheme.colorScheme.onSurface, maxLines = 1, overflowInside = false, suffix = if (turn.live) "…" else "")
            Text(time, Modifier.align(Alignment.TopEnd).padding(top = 2.dp), color = labelColor, fontSize = 11.sp)
        }
    }
}

@Composable
internal fun TrackLabel(speaker: SpeakerUi, index: Int, height: Dp, onClick: (SpeakerUi) -> Unit) {
    // Inside the IntrinsicSize.Max column, fillMaxWidth makes every label as wide as the widest
    // name.
    Surface(onClick = { onClick(speaker) }, modifier = Modifier.height(height).fillMaxWidth().padding(end = 8.dp), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceContainerHigh.translucent(0.86f)) {
        Box(Modifier.fillMaxSize().padding(horizontal = 12.dp), contentAlignment = Alignment.CenterStart) { Text(speaker.name) }
    }
}
