/*
 * Draws a light effect in the gaps around keyboard keys and keeps the state that drives it. Keys
 * call register and place with their layout coordinates and padding. ensureNet then measures them
 * into flat cap and cell arrays, builds a GapNet over their edges, finds the row gutters and drops
 * the cached clip mask; the net stays cached until a key moves or `uncovered` is set. Input calls
 * (press, tap, takeHandoff, voice) queue Bands, Pulses or voice samples, set `running` and bump
 * `stamp`, and draw then paints them, clipped to the gap mask. Every age is measured from `now` in
 * nanoseconds, and an item whose `start` is still -1 counts as 8 ms old.
 */
package com.melrorio.xime.ui.keyboard

import android.os.SystemClock

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.LayoutCoordinates

import com.melrorio.xime.settings.KeyGapLightConfig
import com.melrorio.xime.settings.KeyGapLightStyle

import kotlin.math.abs
import kotlin.math.round

/** Full until [edge] of progress [p], then fading linearly to nothing at 1. */
fun gapLightCut(p: Float, edge: Float): Float =
    if (p <= edge) 1f else ((1f - p) / (1f - edge)).coerceIn(0f, 1f)

/** Progress [p] eased out (cubic): fast at first, settling at 1. */
fun gapLightEase(p: Float): Float {
    // Cubic ease-out: p = 0.5 gives rest 0.5 and 1 − 0.125 = 0.875, and any p outside 0..1 is
    // clamped first, so the result stays in 0..1.
    val rest = 1f - p.coerceIn(0f, 1f)
    return 1f - rest * rest * rest
}

/**
 * The gutters between the rows of the cells [edges] (left, top, right, bottom; a NaN left is no
 * cell) of the first [count]: midway between a row's bottom and the next row's top.
 */
fun gapLightRowGutters(edges: FloatArray, count: Int): FloatArray {
    // One (top, bottom) pair per cell with a non-NaN left edge, sorted by top; keys in the same
    // row give repeated pairs with the same top.
    val rows = (0 until count).filter { !edges[it * 4].isNaN() }
        .map { edges[it * 4 + 1] to edges[it * 4 + 3] }
        .sortedBy { it.first }
    val gutters = ArrayList<Float>()
    // Running bottom of the current row band; NaN until the first pair is seen.
    var bottom = Float.NaN
    rows.forEach { (top, rowBottom) ->
        if (!bottom.isNaN() && top >= bottom - 1f) gutters += (bottom + top) / 2f
        // A new row band starts from the pair's own bottom; an overlapping pair only extends the
        // band, so a taller key in the row pushes the next gutter down.
        bottom = if (bottom.isNaN() || top >= bottom - 1f) rowBottom else maxOf(bottom, rowBottom)
    }
    // One gutter per boundary between row bands, top to bottom; an empty or single-row input gives
    // an empty array.
    return gutters.toFloatArray()
}

/**
 * State and drawing for the light that runs through the gaps between keys.
 */
class KeyGapLightField {

    /** Latest settings snapshot. */
    var config: KeyGapLightConfig = KeyGapLightConfig()

    // Per-key measured regions, keyed by the key's token.
    class Spot {
        // Null until place is called; ensureNet dereferences it with !!, so a registered but
        // unplaced key makes the build throw and ensureNet return null.
        var coordinates: LayoutCoordinates? = null
        // Four insets in px (left, top, right, bottom) by which the cell extends beyond the
        // measured key box.
        var pads: FloatArray? = null
    }

    /**
     * Compose state; draw returns early unless this or voiceActive is true. add, press and voice
     * set it, and no code in this class clears it.
     */
    var running by mutableStateOf(false)
    /**
     * Converts dp to px for the bead widths, the wave's rear margin and the wave's speed.
     */
    var pixelsPerDp = 1f
    // In-flight bands; at most eight are kept.
    val bands = ArrayList<Band>()
    /**
     * Frame time in nanoseconds; every Band, Pulse, Tick, bead and voice glide is aged against it.
     */
    var now = 0L
    /**
     * Even-odd clip path from gapMask; ensureNet sets it to null whenever the geometry is rebuilt.
     */
    var mask: AndroidPath? = null
    /**
     * Number of filled four-float slots in caps and cells; caps can be longer than this.
     */
    var capCount = 0
    /**
     * Y of each gutter between key rows, top first; drawVoice draws one lane per entry, up to the
     * eight voiceLevels.
     */
    var gutters = FloatArray(0)

    // Scratch path for DIAMOND bands: two nested rhombi filled EvenOdd form a ring.
    val ring: AndroidPath = AndroidPath()

    /**
     * holdEnd removes entries from this list by matching tokens by identity.
     */
    val holds = ArrayList<Hold>()
    val ticks = ArrayList<Tick>()
    val pulses = ArrayList<Pulse>()
    /**
     * Insertion order decides the slot index each attached key gets in ensureNet, and so in cells,
     * caps and netKeys.
     */
    val spots = LinkedHashMap<Any?, Spot>()

    /**
     * True from a voice sample until the next reset; while false, voiceProgress reports 1.
     */
    var voiceGliding = false
    /**
     * True while any lane level or glide start is above zero; draw keeps running for the voice
     * lanes even when `running` is false.
     */
    var voiceActive = false

    /**
     * Cleared on every press.
     */
    var aimPoint: Offset? = null
    var lastTouch: Any? = null
    /**
     * Root coordinates: caps, cells, the net and the mask are all in its local space, and it must
     * be attached for ensureNet to build.
     */
    var layer: LayoutCoordinates? = null
    /**
     * A scaleFactor of zero or less suppresses every new effect; otherwise it multiplies each
     * duration through scaled.
     */
    var motionScale: MotionDurationScale? = null
    var caseAnchor: Any? = null
    var translucentCaps = false
    // 0 = hidden, 2 = fading out since [beadEndStart], anything else = fully shown.
    var beadState = 0
    /**
     * Nanosecond time from which the bead fades out over 120 ms; -1 keeps it fully shown.
     */
    var beadEndStart = -1L

    // --- spacebar voice seismograph -----------------------------------------
    // One lane per row gutter; levels are sampled as 0..48 and glide from
    // [voiceFrom] to [voiceLevels] over 80 ms.
    val voiceLevels = IntArray(8)
    /**
     * Displayed level each lane glides from; voice freezes the current interpolated value here
     * before shifting the lanes.
     */
    val voiceFrom = FloatArray(8)
    /**
     * -1 means the glide has not been anchored to a frame yet, and voiceProgress then returns 0.
     */
    var voiceGlideStart = -1L
    /**
     * Token → slot index into cells, caps and the net, rebuilt on each ensureNet.
     */
    val netKeys = HashMap<Any?, Int>()
    /**
     * Cached net; place and `uncovered` set it to null so the next ensureNet measures again.
     */
    var net: GapNet? = null
    /**
     * Centre of the bead that drawBead paints, in root px.
     */
    var beadX = 0f
    var beadY = 0f
    /**
     * Mean horizontal and vertical pad per key from ensureNet; drawBead and drawVoice use gapY as
     * the half-height of their strips, and drawPulses uses both as rail thickness.
     */
    var gapX = 0f
    var gapY = 0f
    // Flat [left, top, right, bottom] cache: no per-frame geometry objects.
    // A NaN left edge means the net has no cell for that slot.
    var cells = FloatArray(0)
    // Measured caps, same layout as [cells].
    var caps = FloatArray(0)
    /**
     * Corner radius of the cap round-rects cut out of the gap mask.
     */
    var cornerRadius = 0f

    // Bumped whenever drawable state changes.
    val stamp = mutableIntStateOf(0)

    // Scratch path for DIAMOND pulses.
    val outline: AndroidPath = AndroidPath()
    /**
     * Reused for DIAMOND pulse outlines and replaced only when the thickness changes, so frames do
     * not allocate.
     */
    var stroke = Stroke(width = 1f)

    // Set when the symbol panel that covered the keys has gone, so the gaps are measured afresh.
    var uncovered = false

    // The pressed key's window-space centre and when it was published, for the next wave.
    var x = 0f
    /**
     * Window-space centre published by press for takeHandoff.
     */
    var y = 0f
    /**
     * Long.MIN_VALUE means nothing is published; takeHandoff resets it after using a fresh value.
     */
    var at = Long.MIN_VALUE

    /** Makes [token] a key of the field (measured once placed). */
    fun register(token: Any?) {
        // Adds an empty spot without coordinates and does not drop the cached net.
        spots.getOrPut(token) { Spot() }
    }

    /** Places the key [token] at [coordinates], its face inset by [pads] (left, top, right, bottom px). */
    fun place(token: Any?, coordinates: LayoutCoordinates, pads: FloatArray) {
        // An earlier register may already have created the spot.
        val spot = spots.getOrPut(token) { Spot() }
        // Same coordinates object and equal pad values leave the net cached; a null pads array
        // never matches, so the first placement always invalidates.
        if (spot.coordinates === coordinates && spot.pads.contentEquals(pads)) return
        spot.coordinates = coordinates
        spot.pads = pads
        // Forces the next ensureNet to measure every key again.
        net = null
    }

    /**
     * The net of the gaps around the cells [regions] (left, top, right, bottom each): edges closer
     * than [gapX]/[gapY] are one gap line; a node where lines meet at a cell corner; an edge along
     * each cell side between its nodes.
     */
    private fun build(regions: FloatArray, gapX: Float, gapY: Float): GapNet {
        // Number of cells; regions holds exactly four floats per cell.
        val count = regions.size / 4
        // Merges sorted values into lines, compared with the last kept line rather than the
        // previous value. With tolerance 1.5, [0, 1, 2, 3.6] gives [0, 2, 3.6].
        fun lines(values: List<Float>, tolerance: Float): FloatArray {
            val out = ArrayList<Float>()
            values.sorted().forEach { v -> if (out.isEmpty() || v - out.last() > tolerance) out += v }
            return out.toFloatArray()
        }
        val xs = ArrayList<Float>()
        val ys = ArrayList<Float>()
        for (i in 0 until count) {
            xs += regions[i * 4]; xs += regions[i * 4 + 2]
            ys += regions[i * 4 + 1]; ys += regions[i * 4 + 3]
        }
        // Cell edges closer than the gap collapse into one column or row line, so neighbours'
        // facing edges share a line.
        val columns = lines(xs, gapX)
        val rows = lines(ys, gapY)
        // Index of the closest line; 0 only when there are no lines.
        fun nearest(lines: FloatArray, v: Float) = lines.indices.minByOrNull { abs(lines[it] - v) } ?: 0
        // For each cell, the indices of its left, top, right and bottom lines.
        val cellLines = IntArray(count * 4)
        for (i in 0 until count) {
            cellLines[i * 4] = nearest(columns, regions[i * 4])
            cellLines[i * 4 + 1] = nearest(rows, regions[i * 4 + 1])
            cellLines[i * 4 + 2] = nearest(columns, regions[i * 4 + 2])
            cellLines[i * 4 + 3] = nearest(rows, regions[i * 4 + 3])
        }
        // Nodes: every cell corner, once.
        val nodeIndex = LinkedHashMap<Long, Int>()
        // Packs the column into the high 32 bits and the row into the low 32; indices follow
        // first-seen order, so a shared corner is one node.
        fun node(column: Int, row: Int): Int =
            nodeIndex.getOrPut(column.toLong() shl 32 or row.toLong()) { nodeIndex.size }
        for (i in 0 until count) {
            val l = cellLines[i * 4]; val t = cellLines[i * 4 + 1]
            val r = cellLines[i * 4 + 2]; val b = cellLines[i * 4 + 3]
            node(l, t); node(r, t); node(l, b); node(r, b)
        }
        val nodeColumn = IntArray(nodeIndex.size)
        val nodeRow = IntArray(nodeIndex.size)
        // Unpacks each node key into its column and row indices.
        nodeIndex.forEach { (key, index) ->
            nodeColumn[index] = (key shr 32).toInt()
            nodeRow[index] = (key and 0xffffffffL).toInt()
        }
        // Edges: along each cell side, between consecutive nodes lying on it.
        val edges = LinkedHashSet<Long>()
        fun side(fixedIsColumn: Boolean, fixed: Int, from: Int, to: Int) {
            // Finds every node on this side's line within its span, ordered along it. This scans
            // all nodes for each side.
            val on = nodeIndex.values.filter {
                if (fixedIsColumn) nodeColumn[it] == fixed && nodeRow[it] in from..to
                else nodeRow[it] == fixed && nodeColumn[it] in from..to
            }.sortedBy { if (fixedIsColumn) nodeRow[it] else nodeColumn[it] }
            // Consecutive nodes become edges, so a side crossed by other corners is split. A
            // bottom from column 0 to 4 with corners at 0, 2 and 4 gives edges 0–2 and 2–4.
            for (k in 1 until on.size) {
                val a = minOf(on[k - 1], on[k]); val b = maxOf(on[k - 1], on[k])
                edges += a.toLong() shl 32 or b.toLong()
            }
        }
        for (i in 0 until count) {
            val l = cellLines[i * 4]; val t = cellLines[i * 4 + 1]
            val r = cellLines[i * 4 + 2]; val b = cellLines[i * 4 + 3]
            side(false, t, l, r); side(false, b, l, r); side(true, l, t, b); side(true, r, t, b)
        }
        val nodeX = FloatArray(nodeColumn.size) { columns[nodeColumn[it]] }
        val nodeY = FloatArray(nodeRow.size) { rows[nodeRow[it]] }
        val edgeA = IntArray(edges.size)
        val edgeB = IntArray(edges.size)
        val edgeLength = FloatArray(edges.size)
        val links = Array(nodeX.size) { ArrayList<Int>() }
        edges.forEachIndexed { e, key ->
            val a = (key shr 32).toInt(); val b = (key and 0xffffffffL).toInt()
            edgeA[e] = a; edgeB[e] = b
            // Both ends share a line, so this Manhattan sum equals the straight length.
            edgeLength[e] = abs(nodeX[a] - nodeX[b]) + abs(nodeY[a] - nodeY[b])
            // Adjacency: each node lists the indices of the edges touching it.
            links[a] += e; links[b] += e
        }
        // The unit is the mean cell height: a key's size.
        var heights = 0f
        // Mean height of the cells (caps plus pads), used as the net's unit; the result falls back
        // to 1 only when there are no cells.
        for (i in 0 until count) heights += regions[i * 4 + 3] - regions[i * 4 + 1]
        return GapNet(
            nodeX, nodeY, nodeColumn, nodeRow, edgeA, edgeB, edgeLength,
            Array(links.size) { links[it].toIntArray() }, cellLines, columns, rows,
            if (count > 0) heights / count else 1f,
        )
    }

    /**
     * Draws the light into the key gaps of [scope] in [color]: the bands, the bead and its ticks,
     * the pulses and the voice lanes, clipped to the gap mask.
     */
    fun draw(scope: DrawScope, color: Color) {
        // Read so the layer draws again whenever the drawable state changes.
        stamp.intValue
        // Consumed before the idle check, so the net is dropped even when nothing is animating.
        if (uncovered) {
            uncovered = false
            net = null
        }
        // Nothing to show: no band, bead, tick or pulse is painted while both flags are false.
        if (!running && !voiceActive) return
        // No measurable layout, no net, no frame.
        ensureNet() ?: return
        val cfg = config
        // 2 dp in px, passed as the line thickness to the band, bead and pulse painters.
        val thickness = 2f * scope.density
        // Drawn in order bands, bead, pulses, voice, so later layers sit on top; the clip keeps
        // all of it inside the gaps.
        scope.clipPath(gapMask()) {
            drawBands(this, cfg, color, thickness)
            drawBead(this, cfg, color, thickness)
            drawPulses(this, cfg, color, thickness, gapX, gapY)
            if (voiceActive) drawVoice(this, cfg, color)
        }
    }

    /**
     * Keeps at most eight bands by dropping the oldest, then wakes drawing.
     */
    fun add(band: Band) {
        if (bands.size >= 8) bands.removeAt(0)
        bands += band
        running = true
        stamp.intValue++
    }

    /**
     * Midpoint of the key's net cell; null when the key is null, has no slot in netKeys, or the
     * net has no cell for it.
     */
    fun centerOf(key: Any?, outNet: GapNet): Offset? =
        key?.let(netKeys::get)
            ?.takeIf(outNet::has)
            ?.let { Offset((outNet.left(it) + outNet.right(it)) / 2f, (outNet.top(it) + outNet.bottom(it)) / 2f) }

    /**
     * Returns the cached mask while the geometry is unchanged.
     */
    fun gapMask(): AndroidPath {
        mask?.let { return it }
        val path = AndroidPath().apply {
            // Even-odd: each cell rect plus the cap round-rect inside it cancels over the cap,
            // leaving only the padding ring around the key.
            this.fillType = PathFillType.EvenOdd
        }
        val radius = CornerRadius(cornerRadius)
        for (index in 0 until capCount) {
            val slot = index * 4
            if (!cells[slot].isNaN()) {
                path.addRect(Rect(cells[slot], cells[slot + 1], cells[slot + 2], cells[slot + 3]))
                // Only slots with a net cell get a ring; NaN slots add nothing.
                path.addRoundRect(RoundRect(caps[slot], caps[slot + 1], caps[slot + 2], caps[slot + 3], radius))
            }
        }
        // Bridge the gap to the nearest neighbour on the right in the same row.
        for (index in 0 until capCount) {
            val slot = index * 4
            if (cells[slot].isNaN()) continue
            val top = cells[slot + 1]
            val bottom = cells[slot + 3]
            // rowLeft holds this cell's right edge, and othRight in the loop below holds each
            // other cell's left edge.
            val rowLeft = cells[slot + 2]
            var neighbor = Float.POSITIVE_INFINITY
            for (other in 0 until capCount) {
                val locus = other * 4
                val othRight = cells[locus]
                // Skips cells whose left edge lies more than 0.5 px left of this cell's right
                // edge.
                if (other == index || othRight.isNaN() || othRight < rowLeft - 0.5f) continue
                // Only cells in the same row count, matching top and bottom within 1 px.
                if (abs(cells[locus + 1] - top) < 1f && abs(cells[locus + 3] - bottom) < 1f) {
                    neighbor = minOf(neighbor, othRight)
                }
            }
            // A gap wider than 1 px is filled. Right edge 100 and neighbour at 104 add a rect
            // 100..104 over the row's height.
            if (neighbor.isFinite() && neighbor - rowLeft > 1f) {
                path.addRect(Rect(rowLeft, top, neighbor, bottom))
            }
        }
        return path.also { mask = it }
    }

    fun drawBands(scope: DrawScope, cfg: KeyGapLightConfig, color: Color, thickness: Float) {
        if (bands.isEmpty()) return
        val tail = cfg.tail
        val brightness = cfg.brightness
        // Trail length in px: tail 0.5 gives 8 + 55 = 63 dp.
        val trail = scope.density * (8f + 110f * tail)
        bands.forEach { band ->
            val dark = color
            val y = band.y
            val x = band.x
            val extent = band.extent
            // An item not yet anchored to the frame clock counts as 8 ms old.
            val elapsed = if (band.start < 0L) 8_000_000L else now - band.start
            // A band stays invisible until its delay has passed.
            val unfolded = elapsed - band.delayNanos
            if (unfolded < 0) return@forEach
            // Progress 0..1 over the band's duration after its delay.
            val p = (unfolded / band.durationNanos.toFloat()).coerceIn(0f, 1f)
            when (band.type) {
                0 -> {
                    // Type 0 is the ring wave: full until 60% of its time, then fading; the alpha
                    // peaks at 0.85 × brightness.
                    val alpha = gapLightCut(p, 0.6f) * 0.85f * brightness
                    if (alpha <= 0f) return@forEach
                    // Expanding waves grow from the origin; collapsing ones shrink towards it.
                    val reveal = if (band.expand) p else 1f - p
                    val ext = extent * reveal
                    val width = if (cfg.style == KeyGapLightStyle.DIAMOND) trail * 1.2f else trail
                    // An expanding trail is capped at the radius so it never crosses the origin.
                    val w = if (band.expand) minOf(width, ext) else width
                    val step = w / 5f
                    if (step <= 0f) return@forEach
                    // Five slices of width step, each 20% dimmer than the last: alphas 1, 0.8,
                    // 0.6, 0.4, 0.2 of alpha.
                    for (i in 0 until 5) {
                        val o: Float
                        val n: Float
                        // Expanding: the brightest slice sits on the outer edge ext and the rest
                        // trail inwards. Collapsing: the brightest slice sits on the inner edge
                        // ext and the rest trail outwards.
                        if (band.expand) {
                            o = ext - i * step
                            n = o - step
                        } else {
                            n = i * step + ext
                            o = n + step
                        }
                        val a = (1f - i / 5f) * alpha
                        if (cfg.style == KeyGapLightStyle.DIAMOND) {
                            ring.rewind()
                            ring.fillType = PathFillType.EvenOdd
                            ring.moveTo(x, y - o)
                            ring.lineTo(x + o, y)
                            ring.lineTo(x, y + o)
                            ring.lineTo(x - o, y)
                            ring.close()
                            // Once the inner radius reaches zero only the outer rhombus is added,
                            // so the slice is a solid diamond.
                            if (n > 0f) {
                                ring.moveTo(x, y - n)
                                ring.lineTo(x + n, y)
                                ring.lineTo(x, y + n)
                                ring.lineTo(x - n, y)
                                ring.close()
                            }
                            scope.drawPath(ring, dark, a.coerceIn(0f, 1f))
                        } else {
                            // The square ring is four rects: top and bottom strips the full outer
                            // width, and left and right strips between them.
                            fill(scope, x - o, y - o, x + o, y - n, dark, a)
                            fill(scope, x - o, y + n, x + o, y + o, dark, a)
                            fill(scope, x - o, y - n, x - n, y + n, dark, a)
                            fill(scope, x + n, y - n, x + o, y + n, dark, a)
                        }
                    }
                }
                // Type 1 rises from the key's top edge: x ± extent, sliding up from band.y as head
                // eases to 1.
                1 -> {
                    val alpha = gapLightCut(p, 0.8f) * 0.9f * brightness
                    val length = 0.7f * trail
                    val head = gapLightEase(p)
                    steps(
                        scope, x - extent, x + extent,
                        y + (-length - y) * head, length, band.y, dark, alpha
                    )
                }
                // Type 2 sweeps the whole width from the bottom edge up past the top.
                2 -> {
                    val alpha = gapLightCut(p, 0.8f) * 0.9f * brightness
                    val height = scope.size.height
                    val length = trail
                    steps(
                        scope, 0f, scope.size.width,
                        height - (height + length) * gapLightEase(p), length, height, dark, alpha
                    )
                }
                else -> {
                    // Any other type is the top-edge flash: full until 60% of its time, then
                    // fading.
                    val alpha = gapLightCut(p, 0.6f)
                    // Half-width grows from 4% to 100% of extent/2 within the first 60% of
                    // progress and then holds.
                    val half = (0.04f + 0.96f * gapLightEase((p / 0.6f).coerceAtMost(1f))) *
                        extent / 2f
                    fill(
                        scope, x - half, 0f, x + half, maxOf(2f * scope.density, thickness),
                        dark, alpha * brightness
                    )
                }
            }
        }
    }

    fun drawBead(scope: DrawScope, cfg: KeyGapLightConfig, color: Color, thickness: Float) {
        if (gapY < 0.5f) return
        // The bead is drawn up to 1.35× brighter, capped at 1.
        val brightness = minOf(1f, cfg.brightness * 1.35f)
        val envelope = when (beadState) {
            0 -> 0f
            // State 2 fades linearly over 120 ms: 60 ms after beadEndStart the envelope is 0.5.
            2 -> if (beadEndStart >= 0L)
                1f - ((now - beadEndStart) / 120_000_000f).coerceIn(0f, 1f)
            else 1f
            else -> 1f
        }
        if (envelope > 0f) {
            val morning = color
            // A dim horizontal strip across the canvas, gapY above and below beadY.
            fill(
                scope, 0f, beadY - gapY, scope.size.width, beadY + gapY, morning,
                0.34f * brightness * envelope
            )
            val lateral = 11f * pixelsPerDp
            // A brighter vertical stem, 22 dp wide, from the top edge down to the strip.
            fill(
                scope, beadX - lateral, 0f, beadX + lateral, beadY - gapY, morning,
                0.62f * brightness * envelope
            )
        }
        // Half the tick width: the largest of the line thickness, 2 dp and 1 px, halved.
        val ink = thickness.coerceAtLeast(pixelsPerDp * 2f).coerceAtLeast(1f) / 2f
        // Ticks are drawn whatever the envelope, so they can outlive the bead.
        ticks.forEach { tick ->
            val elapsed = if (tick.start < 0L) 8_000_000L else now - tick.start
            val age = (elapsed.toFloat() / tick.durationNanos).coerceIn(0f, 1f)
            // A tick stays full for the first 30% of its life, then fades.
            val lifetime = gapLightCut(age, 0.3f)
            val alpha = lifetime * brightness
            if (alpha <= 0f) return@forEach
            val tickColor = color
            run {
                val x = tick.x
                val y = tick.y
                block(scope, x - ink, y - gapY, x + ink, y + gapY, tickColor, alpha, true)
            }
        }
        // The bright core is skipped while the bead is hidden or faded out.
        if (envelope <= 0f) return
        val core = color
        // A core 44 dp wide over the strip at full brightness × envelope.
        fill(
            scope, beadX - 22f * pixelsPerDp, beadY - gapY,
            beadX + 22f * pixelsPerDp, beadY + gapY, core, brightness * envelope
        )
    }

    fun drawPulses(
        scope: DrawScope,
        cfg: KeyGapLightConfig,
        fineColor: Color,
        fineThickness: Float,
        spaceW: Float,
        spaceH: Float
    ) {
        pulses.forEach { pulse ->
            val extent = pulse.reach
            val elapsed = if (pulse.start < 0L) 8_000_000L else now - pulse.start
            val duration = elapsed.toFloat() / pulse.durationNanos
            val u = duration.coerceIn(0f, 1f)
            // Pull pulses run the same animation backwards, from full reach inwards.
            val p = if (pulse.pull) 1f - u else u
            val pulseColor = fineColor
            val thickness = fineThickness
            val style = cfg.style
            val layers = cfg.layers
            val color = pulseColor
            val scale = cfg.brightness
            when (style) {
                KeyGapLightStyle.TRACE -> {
                    val bxs = pulse.routes
                    // TRACE needs a gap on at least one axis to draw anything.
                    if (spaceW < 0.5f && spaceH < 0.5f) return@forEach
                    val a0 = gapLightCut(p, 0.35f) * scale
                    if (a0 > 0f)
                        // A frame around the pressed cell, with rails as thick as the gaps, which
                        // fades after 35% of the pulse.
                        frame(scope, pulse.left, pulse.top, pulse.right, pulse.bottom, spaceW, spaceH, color, a0)
                    // Distance the head has travelled along the routes, eased out to the full
                    // reach.
                    val d0 = gapLightEase(p) * extent
                    val a1 = gapLightCut(p, 0.75f) * scale
                    if (a1 <= 0f) return@forEach
                    val dash = pulse.dash
                    // Each further layer lags 1.4 dashes behind and is 0.28 dimmer: alphas 1,
                    // 0.72, 0.44, 0.16 of a1.
                    repeat(layers) { i ->
                        val da = d0 - dash * i * 1.4f
                        if (da <= 0f) return@repeat
                        val a = (1f - i * 0.28f) * a1
                        bxs.forEach { b ->
                            val db = b.db
                            val dEnd = db - b.da
                            // Each route is drawn from both ends; half is where the two runs meet,
                            // clamped inside the route.
                            val half = ((dEnd + b.length) / 2f).coerceIn(0f, b.length)
                            // A route whose end points share a y is horizontal and takes spaceW as
                            // its thickness; any other takes spaceH. A route too thin is skipped.
                            val stroke = if (b.ay == b.by) spaceW else spaceH
                            if (stroke < 0.5f) return@forEach
                            piece(scope, b.ax, b.ay, b.bx, b.by, b.length, b.da, half, da, dash, stroke, color, a)
                            // The second run goes from b back towards a, using the b offset and
                            // the remaining length.
                            piece(scope, b.bx, b.by, b.ax, b.ay, b.length, b.db, b.length - half, da, dash, stroke, color, a)
                        }
                    }
                }
                else -> repeat(layers) { i ->
                    val local = p - 0.2f * i
                    if (local <= 0f || local >= 1f) return@repeat
                    val bottom = pulse.bottom
                    val right = pulse.right
                    val top = pulse.top
                    val ext = gapLightEase(local) * extent
                    val a = (1f - i * 0.28f) * (gapLightCut(local, 0.55f) * scale)
                    if (a <= 0f) return@repeat
                    val left = pulse.left
                    if (cfg.style == KeyGapLightStyle.FRAME) {
                        // FRAME: rails around the key's cell, pushed outwards by ext.
                        frame(scope, left - ext, top - ext, right + ext, bottom + ext, thickness, thickness, color, a)
                    } else {
                        val centerX = (left + right) / 2f
                        val centerY = (top + bottom) / 2f
                        // Otherwise a rhombus with half-diagonal ext × 1.25 plus 0.3 × (width +
                        // height): a 100 × 60 cell at ext 0 gives 48.
                        val distance = ext * 1.25f + (right - left + bottom - top) * 0.3f
                        if (stroke.width != thickness) stroke = Stroke(width = thickness, join = StrokeJoin.Miter)
                        outline.rewind()
                        outline.moveTo(centerX, centerY - distance)
                        outline.lineTo(centerX + distance, centerY)
                        outline.lineTo(centerX, centerY + distance)
                        outline.lineTo(centerX - distance, centerY)
                        outline.close()
                        scope.drawPath(outline, color, a, stroke)
                    }
                }
            }
        }
    }

    fun drawVoice(scope: DrawScope, cfg: KeyGapLightConfig, darken: Color) {
        if (gapY < 0.5f) return
        // One lane per gutter, at most the eight stored levels.
        val lanes = minOf(gutters.size, voiceLevels.size)
        // Gaps wider than 2 px leave a 1 px margin at each side of the bar.
        val half = if (gapY > 2f) 1f else 0f
        val sx = scope.size.width / 2f
        val t = voiceProgress()
        repeat(lanes) { index ->
            val from = voiceFrom[index]
            val interpolated = (voiceLevels[index] - from) * t + from
            if (interpolated <= 0f) return@repeat
            // Bars grow from the centre: level 48 spans the full width, and 24 spans half of it.
            val h = interpolated * sx / 48f
            // Lane 0, the newest sample, sits in the topmost gutter.
            val y = gutters[index]
            fill(
                scope, sx - h, y - gapY + half, sx + h, y + gapY - half, darken,
                (1f - index.toFloat() / (lanes + 1)) * cfg.brightness
            )
        }
    }

    /**
     * Builds (or returns the cached) GapNet from the per-key measured regions.
     */
    fun ensureNet(): GapNet? {
        val keys = netKeys
        val spots = this.spots
        net?.let { return it }
        val root = layer ?: return null
        // A detached root gives no net and leaves the caches as they are.
        if (!root.isAttached) return null
        return try {
            // Sized for every spot; only the first count slots are filled.
            val caps = FloatArray(spots.size * 4)
            val cells = FloatArray(spots.size * 4)
            keys.clear()
            var padLeftSum = 0f
            var padTopSum = 0f
            var count = 0
            spots.forEach { (key, spot) ->
                val coordinates = spot.coordinates!!
                // Detached keys are skipped without taking a slot, so slots stay contiguous.
                if (!coordinates.isAttached) return@forEach
                // Key bounds in the root's space, not clipped by parents.
                val rectInRoot = root.localBoundingBoxOf(coordinates, clipBounds = false)
                val pads = spot.pads!!
                val internal = count * 4
                caps[internal] = rectInRoot.left
                caps[internal + 1] = rectInRoot.top
                caps[internal + 2] = rectInRoot.right
                caps[internal + 3] = rectInRoot.bottom
                // The cell is the cap grown outwards by its pads.
                cells[internal] = rectInRoot.left - pads[0]
                cells[internal + 1] = rectInRoot.top - pads[1]
                cells[internal + 2] = rectInRoot.right + pads[2]
                cells[internal + 3] = rectInRoot.bottom + pads[3]
                // Sums each key's mean horizontal and vertical pad to get the average gap.
                padLeftSum += (pads[0] + pads[2]) / 2f
                padTopSum += (pads[1] + pads[3]) / 2f
                keys[key] = count++
            }
            // No attached key: no net, and the earlier caches are kept.
            if (count == 0) return null
            val regions = cells.copyOf(count * 4)
            val gapX = padLeftSum / count
            val gapY = padTopSum / count
            // The merge tolerance is at least 1.5 px, so tiny pads still merge edges that almost
            // touch.
            val nextNet = build(regions, maxOf(1.5f, gapX), maxOf(1.5f, gapY))
            val edges = FloatArray(count * 4)
            for (index in 0 until count) {
                val slot = index * 4
                // Edges come from the net's cells rather than the measured boxes; a slot without a
                // net cell gets a NaN left edge.
                if (nextNet.has(index)) {
                    edges[slot] = nextNet.left(index)
                    edges[slot + 1] = nextNet.top(index)
                    edges[slot + 2] = nextNet.right(index)
                    edges[slot + 3] = nextNet.bottom(index)
                } else {
                    edges[slot] = Float.NaN
                }
            }
            this.gapX = gapX
            this.gapY = gapY
            this.caps = caps
            this.cells = edges
            capCount = count
            // Gutters come from the net's edges, so they line up with the mask.
            this.gutters = gapLightRowGutters(edges, count)
            this.mask = null  // geometry changed: rebuild the mask on next use
            nextNet.also { net = it }
        } catch (e: Throwable) {
            null
        }
    }

    internal fun holdEnd(token: Any?) {
        // Walks backwards so removeAt does not skip the next entry; every hold with this token is
        // removed, and each removal bumps the stamp.
        for (index in holds.lastIndex downTo 0) {
            if (holds[index].token === token) {
                holds.removeAt(index)
                stamp.intValue++
            }
        }
    }

    internal fun press(token: Any?, fallback: GapLightKind) {
        val cfg = config  // one snapshot: all branches decide by the same settings
        lastTouch = token

        // Publish the key's window-space centre (InfoPanel's x, y and at) for a later handoff.
        aimPoint = null
        // The centre is published before any light check, so takeHandoff can start a wave even
        // when typing lights are off.
        if (cfg.enabled && cfg.switch) {
            spots[token]?.coordinates?.takeIf { it.isAttached }?.let { region ->
                val local = Offset(region.size.width / 2f, region.size.height / 2f)
                val inWindow = region.localToWindow(local)
                val uptime = SystemClock.uptimeMillis()
                x = inWindow.x
                y = inWindow.y
                at = uptime
            }
        }
        // Without commit lights, rise and sweep fall back to a plain press.
        val kind = when {
            cfg.commit -> fallback
            fallback == GapLightKind.RISE || fallback == GapLightKind.SWEEP -> GapLightKind.PRESS
            else -> fallback
        }
        if (kind != GapLightKind.PRESS && kind != GapLightKind.PULL) return
        // PULL needs delete lights, and PRESS needs typing lights.
        if (!cfg.enabled || if (kind == GapLightKind.PULL) !cfg.delete else !cfg.typing) return
        val motion = motionScale?.scaleFactor ?: 1f
        if (motion <= 0f) return
        val nt = ensureNet() ?: return
        val unit = nt.unit
        val key = netKeys[token] ?: return
        if (!nt.has(key)) return
        // Reach in px: the configured reach in units of mean cell height.
        val reach = unit * cfg.reach
        // Routes are worked out only for TRACE, the only style that draws them.
        val whole = if (cfg.style == KeyGapLightStyle.TRACE) nt.routes(key, reach) else emptyList()
        // Keeps at most eight pulses by dropping the oldest.
        if (pulses.size >= 8) pulses.removeAt(0)
        pulses += Pulse(
            kind == GapLightKind.PULL, nt.left(key), nt.top(key), nt.right(key), nt.bottom(key),
            whole, reach,
            (cfg.tail * 0.9f + 0.45f) * unit,
            scaled(200f, motion)
        )
        running = true
        stamp.intValue++
    }

    /**
     * Milliseconds to nanoseconds, divided by speed and scaled by motion: 200 ms at speed 2 and
     * motion 1 gives 100 000 000 ns, and never less than 1.
     */
    fun scaled(ms: Float, motion: Float) =
        (ms * 1_000_000f / config.speed * motion).toLong().coerceAtLeast(1L)

    fun wave(
        point: Offset,
        announce: Boolean,
        width: Int,
        height: Int,
        motion: Float
    ) {
        val cfg = config
        // Farthest horizontal and vertical distances from the point to the canvas edges.
        val reach = maxOf(point.x, width - point.x)
        val depth = maxOf(point.y, height - point.y)
        // A diamond needs reach + depth to pass the far corner, while a square needs only the
        // larger of the two.
        val distance = if (cfg.style == KeyGapLightStyle.DIAMOND) reach + depth
        else maxOf(reach, depth)
        val rear = 8f * pixelsPerDp
        // An extra 8 dp so the trailing slices also leave the canvas.
        val extent = rear + distance
        add(
            Band(
                point.x, point.y, extent, 0,
                scaled(extent / pixelsPerDp / 2.6f, motion), announce
            )
        )
    }

    /**
     * Starts a wave from the centre published by the last press, if it is
     * at most 900 ms old; the published centre is consumed.
     */
    internal fun takeHandoff() {
        val cfg = config
        if (!cfg.enabled || !cfg.switch) return
        val motion = motionScale?.scaleFactor ?: 1f
        if (motion <= 0f) return
        // Also builds the net if needed; no net, no wave.
        val root = layer?.takeIf { it.isAttached && ensureNet() != null } ?: return
        val then = SystemClock.uptimeMillis()
        var window: Offset? = null
        // Only a centre published 0 to 900 ms ago is used and then consumed; a stale one is left
        // in place but ignored.
        if (at != Long.MIN_VALUE && then - at in 0L..900L) {
            at = Long.MIN_VALUE
            window = Offset(x, y)
        }
        val origin = window ?: return
        val width = root.size.width
        val height = root.size.height
        val local = root.windowToLocal(origin)
        // The window point is converted to root space and clamped onto the canvas.
        wave(
            Offset(local.x.coerceIn(0f, width.toFloat()), local.y.coerceIn(0f, height.toFloat())),
            true, width, height, motion
        )
    }

    /**
     * Commit lights: RISE lifts a band from the key plus a top-edge flash,
     * SWEEP scans the whole keyboard plus a wider top-edge flash.
     */
    internal fun tap(token: Any?, motivation: GapLightKind) {
        val cfg = config
        if (!cfg.enabled || !cfg.commit) return
        val motion = motionScale?.scaleFactor ?: 1f
        if (motion <= 0f) return
        val nt = ensureNet() ?: return
        val root = layer?.takeIf { it.isAttached } ?: return
        val width = root.size.width
        if (motivation == GapLightKind.RISE) {
            // RISE needs the key's net cell.
            val key = netKeys[token]?.takeIf(nt::has) ?: return
            val x = (nt.left(key) + nt.right(key)) / 2f
            val halfKey = (nt.right(key) - nt.left(key)) / 2f
            // A rise band from the top centre of the key, half as wide as the key but at most 1.3
            // units each side, lasting 190 ms.
            add(
                Band(
                    x, nt.top(key), minOf(halfKey, nt.unit * 1.3f), 1,
                    scaled(190f, motion), true
                )
            )
            // Then a top-edge flash centred over the key, half the canvas wide, which waits 90 ms
            // before it starts.
            add(
                Band(
                    3, x, 0f, width * 0.5f, true,
                    scaled(240f, motion), scaled(90f, motion)
                )
            )
            return
        }
        if (motivation == GapLightKind.SWEEP) {
            // SWEEP: a full-width band over 260 ms, then a full-width top-edge flash 130 ms later.
            add(Band(0f, 0f, 0f, 2, scaled(260f, motion), true))
            add(
                Band(
                    3, width / 2f, 0f, width.toFloat(), true,
                    scaled(240f, motion), scaled(130f, motion)
                )
            )
        }
    }

    internal fun voice(level: Float) {
        val cfg = config
        val motion = motionScale?.scaleFactor ?: 1f
        val reduced = motion <= 0f
        // Silence, disabled voice lights, reduced motion or no net clear every lane once and then
        // stay quiet.
        if (level <= 0f || !cfg.enabled || !cfg.voice || reduced || ensureNet() == null) {
            if (voiceActive) {
                voiceLevels.fill(0)
                voiceFrom.fill(0f)
                voiceGliding = false
                voiceActive = false
                stamp.intValue++
            }
            return
        }
        // Level is quantised to 0..48: 0.5 gives 24.
        val sample = (level.coerceIn(0f, 1f) * 48f).toInt()
        var changed = voiceLevels[0] != sample
        // Still changed while older lanes differ, so the history keeps scrolling down even when
        // the level holds steady.
        for (index in voiceLevels.lastIndex downTo 1) {
            if (voiceLevels[index] != voiceLevels[index - 1]) changed = true
        }
        if (!changed) return
        // Freezes the glide where the current frame shows it, so a new sample never jumps.
        val progress = voiceProgress()
        for (index in voiceFrom.indices) {
            val from = voiceFrom[index]
            voiceFrom[index] = (voiceLevels[index] - from) * progress + from
        }
        var voice = sample != 0
        // Lanes shift down by one; voiceFrom is not shifted, so each lane glides from its own
        // displayed value.
        for (index in voiceLevels.lastIndex downTo 1) {
            voiceLevels[index] = voiceLevels[index - 1]
            voice = voice || voiceLevels[index] != 0
        }
        voiceLevels[0] = sample
        // Stays active while any lane still shows a level above zero.
        voice = voice || voiceFrom.any { it > 0f }
        voiceActive = voice
        voiceGliding = true
        // Re-anchored later; until then voiceProgress returns 0, so the freeze above holds.
        voiceGlideStart = -1L
        running = true
        stamp.intValue++
    }

    fun voiceProgress(): Float {
        if (!voiceGliding) return 1f
        // An unanchored glide has made no progress yet.
        val started = voiceGlideStart.takeIf { it >= 0L } ?: return 0f
        // Fraction of the 80 ms glide: 40 ms gives 0.5.
        return ((now - started) / 80_000_000f).coerceIn(0f, 1f)
    }

    /**
     * Type 0 is a ring wave, 1 a rise, 2 a sweep and any other value a top-edge flash; durations
     * and delays are in nanoseconds.
     */
    class Band(
        val type: Int,
        val x: Float,
        val y: Float,
        val extent: Float,
        val expand: Boolean,
        val durationNanos: Long,
        val delayNanos: Long
    ) {
        /**
         * -1 until anchored to the frame clock; drawBands treats it as 8 ms old.
         */
        var start = -1L

        /**
         * Note the different parameter order; the delay is always 0.
         */
        constructor(x: Float, y: Float, extent: Float, type: Int, durationNanos: Long, expand: Boolean) :
            this(type, x, y, extent, expand, durationNanos, 0L)
    }

    /**
     * pull reverses the animation; the bounds are the key's net cell, and reach and dash are in
     * px.
     */
    class Pulse(
        val pull: Boolean,
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
        val routes: List<GapRoute>,
        val reach: Float,
        val dash: Float,
        val durationNanos: Long
    ) { var start = -1L }
    /**
     * A vertical bar at (x, y) that drawBead fades out over its duration.
     */
    class Tick(val x: Float, val y: Float, val durationNanos: Long) {
        var start = -1L
    }
    class Hold(
        val token: Any?,
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
        val durationNanos: Long
    ) { var start = -1L }

    companion object {
        // One dash of a route from (cx, cy) towards (dx, dy), drawn as five fading slices.
        fun piece(
            scope: DrawScope,
            cx: Float,
            cy: Float,
            dx: Float,
            dy: Float,
            length: Float,
            gap: Float,
            alternate: Float,
            cursor: Float,
            dash: Float,
            stroke: Float,
            color: Color,
            alpha: Float
        ) {
            // Distance the head has run past this end's offset; the dash covers the stretch up to
            // dash behind it, limited to 0..alternate.
            val offset0 = cursor - gap
            val start0 = maxOf(0f, offset0 - dash)
            val end0 = minOf(alternate, offset0)
            if (end0 <= start0 || length <= 0f) return
            val ux = (dx - cx) / length
            val uy = (dy - cy) / length
            val step = dash / 5f
            // Five slices, brightest at the head. Example: cursor 50, gap 10, dash 20 and
            // alternate 30 draw only 28..30, because the head lies beyond 30.
            repeat(5) { i ->
                val lo = maxOf(start0, offset0 - (i + 1) * step)
                val hi = minOf(end0, offset0 - i * step)
                if (hi <= lo) return@repeat
                val x0 = cx + ux * lo
                val y0 = cy + uy * lo
                val x1 = cx + ux * hi
                val y1 = cy + uy * hi
                val a = alpha * (1f - i / 5f)
                // Horizontal pieces are stroke tall and vertical ones stroke wide, centred on the
                // route.
                if (cy == dy) block(scope, minOf(x0, x1), cy - stroke / 2f, maxOf(x0, x1), cy + stroke / 2f, color, a, false)
                else block(scope, cx - stroke / 2f, minOf(y0, y1), cx + stroke / 2f, maxOf(y0, y1), color, a, true)
            }
        }

        // Five stacked slices fading from [top] downwards, stopping at [limit].
        fun steps(
            scope: DrawScope,
            x0: Float,
            x1: Float,
            top: Float,
            length: Float,
            limit: Float,
            color: Color,
            alpha: Float
        ) {
            // Nothing is drawn at zero or negative alpha.
            if (alpha <= 0f) return
            val depth = length / 5f
            repeat(5) { i ->
                val y0 = top + i * depth
                val y1 = minOf(limit, y0 + depth)
                // Leaves the whole function: once a slice reaches the limit, every later slice
                // lies below it.
                if (y1 <= y0) return
                fill(scope, x0, y0, x1, y1, color, alpha * (1f - i / 5f))
            }
        }

        /** One rectangle snapped to whole pixels, at least 1px across its thin axis
         * (x when [vertical], otherwise y); on that axis it is shifted back inside
         * the canvas rather than clipped. */
        fun block(
            scope: DrawScope,
            x0: Float,
            y0: Float,
            x1: Float,
            y1: Float,
            color: Color,
            alpha: Float,
            vertical: Boolean = false
        ) {
            // Rounds every edge to whole px before the thin axis is widened.
            var left = round(x0)
            var top = round(y0)
            var right = round(x1)
            var bottom = round(y1)
            if (vertical) {
                // A vertical bar from -1 to 1 is shifted to 0..2 rather than cut; a bar lying
                // wholly outside is dropped.
                if (right - left < 1f) right = left + 1f
                if (right <= 0f || left >= scope.size.width) return
                if (left < 0f) {
                    right -= left
                    left = 0f
                } else if (right > scope.size.width) {
                    left -= right - scope.size.width
                    right = scope.size.width
                }
            } else {
                if (bottom - top < 1f) bottom = top + 1f
                if (bottom <= 0f || top >= scope.size.height) return
                if (top < 0f) {
                    bottom -= top
                    top = 0f
                } else if (bottom > scope.size.height) {
                    top -= bottom - scope.size.height
                    bottom = scope.size.height
                }
            }
            if (right <= left || bottom <= top) return
            scope.drawRect(
                color,
                Offset(left, top),
                Size(right - left, bottom - top),
                alpha = alpha.coerceIn(0f, 1f)
            )
        }

        // Rectangle snapped to whole pixels and clamped to the canvas.
        fun fill(
            scope: DrawScope,
            x0: Float,
            y0: Float,
            x1: Float,
            y1: Float,
            color: Color,
            alpha: Float
        ) {
            val width = scope.size.width
            val height = scope.size.height
            // Clamped rather than shifted, unlike block; an empty result or an alpha of zero or
            // less draws nothing.
            val left = round(x0).coerceIn(0f, width)
            val right = round(x1).coerceIn(0f, width)
            val top = round(y0).coerceIn(0f, height)
            val bottom = round(y1).coerceIn(0f, height)
            if (right <= left || bottom <= top || alpha <= 0f) return
            scope.drawRect(
                color,
                Offset(left, top),
                Size(right - left, bottom - top),
                alpha = alpha.coerceIn(0f, 1f)
            )
        }

        // Four rails around the rectangle: [w] thick horizontally, [h] thick vertically.
        fun frame(
            scope: DrawScope,
            l: Float,
            t: Float,
            r: Float,
            b: Float,
            w: Float,
            h: Float,
            color: Color,
            alpha: Float
        ) {
            // Horizontal rails are w thick, centred on t and b, and extended by half of h each
            // side so they cover the corners.
            val sx = w / 2f
            val sy = h / 2f
            if (w >= 0.5f) {
                val minX = l - sy
                val maxX = r + sy
                block(scope, minX, t - sx, maxX, t + sx, color, alpha, false)
                block(scope, minX, b - sx, maxX, b + sx, color, alpha, false)
            }
            if (h >= 0.5f) {
                // Vertical rails are h thick and run between the horizontal rails, so the two do
                // not overlap.
                val minY = t + sx
                val maxY = b - sx
                block(scope, l - sy, minY, l + sy, maxY, color, alpha, true)
                block(scope, r - sy, minY, r + sy, maxY, color, alpha, true)
            }
        }
    }
}
