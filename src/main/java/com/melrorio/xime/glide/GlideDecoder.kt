/*
 * Decodes a swipe path over a keyboard into ranked word candidates, with lower scores ranking
 * first. Lexicon words become 32-sample templates built from key centres, and each gets a log-rank
 * prior. decode scales the path into key units and resamples it to 32 points. It drops templates
 * whose endpoints or envelope lower bound are too far away, then runs DTW on the rest in order of
 * lower bound, stopping once no template can beat the current top `limit`. When base syllables are
 * given, a trie-driven dynamic program over the raw path proposes extra reads, and these are
 * scored behind lexicon words.
 */
package com.melrorio.xime.glide

import java.util.PriorityQueue
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Nearest-template gesture-shape decoder. Scores each lexicon word by DTW
 * distance between the gesture and the word's centre-to-centre template on
 * the keyboard.
 */
internal class GlideDecoder(
    private val keyboard: GlideKeyboard,
    words: List<String>,
    private val maxEndpoint: Float,
    baseSyllables: List<String>?,
    private val minPath: Float,
) {
    /**
     * Holds a lexicon word, its repeat-collapsed shape, its prior in (0, 1], and the shape's key
     * centres in key units, resampled so that indices 0 and 31 are the endpoints.
     */
    class Template(val word: String, val shape: String, val prior: Float, val xs: FloatArray, val ys: FloatArray)

    private val templates = ArrayList<Template>()
    private val known = HashSet<String>()
    /**
     * Stays null when no base syllables are given, and decode then returns only lexicon matches.
     */
    private val syllableGlide: SyllableGlide? = baseSyllables?.let(::buildSyllableGlide)

    init {
        /**
         * The divisor uses the full word count, not the count that passes the filter, so prior =
         * ln(rank+2)/ln(size+1). With 1000 words, rank 0 gives about 0.693/6.909 ≈ 0.10, and rank
         * 999 gives exactly 1.
         */
        val logCount = ln((words.size.coerceAtLeast(1) + 1).toDouble()).toFloat()
        val built = ArrayList<Template?>()
        words.forEachIndexed { rank, word ->
            if (word.length !in 1..20 || !word.all { it in keyboard.centers }) return@forEachIndexed
            val shape = word.collapseRepeats()
            val xs = FloatArray(shape.length) { keyboard.centers.getValue(shape[it]).first / keyboard.keyUnit }
            val ys = FloatArray(shape.length) { keyboard.centers.getValue(shape[it]).second / keyboard.keyUnit }
            val (rx, ry) = xs.resampleTo(ys, 32)
            built += Template(
                word,
                shape,
                ln((rank + 2).toDouble()).toFloat() / logCount,
                rx,
                ry,
            )
        }
        templates += built.filterNotNull()
        known += templates.map(Template::word)
    }

    /**
     * These initializers run after the init block because Kotlin runs property initializers in
     * declaration order. Placed above it, they would see an empty template list.
     */
    private val startX = FloatArray(templates.size) { i -> templates[i].xs[0] }
    private val startY = FloatArray(templates.size) { i -> templates[i].ys[0] }
    private val endX = FloatArray(templates.size) { i -> templates[i].xs[31] }
    private val endY = FloatArray(templates.size) { i -> templates[i].ys[31] }

    private fun buildSyllableGlide(baseSyllables: List<String>): SyllableGlide {
        // The trie is stored as parallel lists indexed by node id, with node 0 as the root. A NaN
        // cost marks a node that does not end a syllable.
        val children = ArrayList<HashMap<Char, Int>>().apply { add(HashMap()) }
        val nodeChar = ArrayList<Char>().apply { add(' ') }
        val nodeCost = ArrayList<Float>().apply { add(Float.NaN) }
        fun child(parent: Int, c: Char): Int =
            children[parent].getOrPut(c) {
                nodeChar += c
                nodeCost += Float.NaN
                children += HashMap()
                nodeChar.size - 1
            }

        val syllables = baseSyllables
            .filter { it.isNotEmpty() && it.all(keyboard.centers::containsKey) }
            .distinct()
        val logCount = ln((syllables.size + 1).toDouble()).toFloat()
        // Frequency-weighted syllable prior; the first syllable ending at a
        // node sets its cost.
        syllables.forEachIndexed { rank, syllable ->
            var node = 0
            syllable.forEach { c -> node = child(node, c) }
            // Only the first, lowest-rank syllable to reach a node sets its cost, which lies
            // between 0.2 and 0.8. For example, the last of 99 syllables gets 0.2 +
            // 0.6·ln(100)/ln(100) = 0.8.
            if (nodeCost[node].isNaN()) nodeCost[node] =
                0.2f + 0.6f * ln((rank + 2).toDouble()).toFloat() / logCount
        }
        return SyllableGlide().also { glide ->
            glide.keyboard = keyboard
            glide.char = nodeChar
            glide.children = children
            glide.syllableCost = nodeCost
            val keys = keyboard.centers.keys.toCharArray()
            glide.keys = keys
            glide.keyX = FloatArray(keys.size) { i -> keyboard.centers.getValue(keys[i]).first / keyboard.keyUnit }
            glide.keyY = FloatArray(keys.size) { i -> keyboard.centers.getValue(keys[i]).second / keyboard.keyUnit }
        }
    }

    /**
     * Syllable-level glide decoder: DP over (resampled sample index, trie
     * node) that only steps between trie-adjacent keys near the path. Reads
     * are taken from syllable-end nodes, at most three distinct ones.
     */
    private fun decodeSyllables(xs: FloatArray, ys: FloatArray): List<String> {
        val glide = syllableGlide ?: return emptyList()
        val chars = glide.char
        val keyX = glide.keyX
        val keyY = glide.keyY
        val keys = glide.keys
        if (xs.size < 2 || xs.size != ys.size) return emptyList()
        val scale = glide.keyboard.keyUnit
        val sx = FloatArray(xs.size) { i -> xs[i] / scale }
        val sy = FloatArray(ys.size) { i -> ys[i] / scale }
        var pathLen = 0f
        for (i in 1 until sx.size) pathLen += dist(sx[i - 1], sy[i - 1], sx[i], sy[i])
        // This spaces samples about 0.25 key units apart, up to 120 samples. A path of 5 units
        // gives 1 + 5/0.25 = 21 samples, and any path of 29.75 units or more gives 1 + 119 = 120.
        val (px, py) = sx.resampleTo(sy, max(2, 1 + (pathLen / max(0.25f, pathLen / 119f)).toInt()))
        val n = px.size
        val stepLen = if (n > 1) {
            var total = 0f
            for (i in 1 until n) total += dist(px[i - 1], py[i - 1], px[i], py[i])
            total / (n - 1)
        } else 0f
        if (n < 2) return emptyList()
        // Columns near each sample (centre within one key-size unit).
        val near = Array(n) { i ->
            val hits = ArrayList<Int>()
            for (k in keys.indices) {
                if (dist(px[i], py[i], keyX[k], keyY[k]) <= 1.0f) hits += k
            }
            hits.toIntArray()
        }
        // Straight run: the last sample reached from each sample along a
        // nearly straight stretch of the path.
        val stationaryEnd = IntArray(n)
        // For each start s, e grows while every inner sample lies within 0.5 units of the chord
        // s–e and the resampled length exceeds that chord by at most 0.5. stationaryEnd[s] is the
        // last e that passed.
        run {
            var s = 0
            while (s < n) {
                var e = s + 1
                while (e < n) {
                    var maxDev = 0f
                    for (i in s + 1 until e) {
                        maxDev = max(maxDev, pointToSegment(px[i], py[i], px[s], py[s], px[e], py[e]))
                    }
                    if (!(maxDev <= 0.5f)) break
                    if (!((e - s) * stepLen - dist(px[s], py[s], px[e], py[e]) <= 0.5f)) break
                    e++
                }
                stationaryEnd[s] = e - 1
                s++
            }
        }

        val nodes = chars.size
        // costs[i][node] is the best cost of reaching trie node `node` at sample i. backPrev and
        // backNode record the sample and node it came from, with -1 meaning none.
        val costs = Array(n) { FloatArray(nodes) { Float.POSITIVE_INFINITY } }
        val backPrev = Array(n) { IntArray(nodes) { -1 } }
        val backNode = Array(n) { IntArray(nodes) { -1 } }

        // Init: tap the first visited key at sample 0.
        for (column in near[0]) {
            // Only keys within one unit of the first sample that also start a syllable in the trie
            // can seed the DP. Their cost is 1.5 times the distance to the key.
            val child = glide.children[0][keys[column]] ?: continue
            costs[0][child] = min(costs[0][child], dist(px[0], py[0], keyX[column], keyY[column]) * 1.5f)
        }
        for (i in 0 until n) {
            // Stay on the same key (held key or double letter).
            for (node in 1 until nodes) {
                val base = costs[i][node]
                if (!base.isFinite()) continue
                // This step keeps the same key at the same sample, costing 0.45 + 0.6 on top of
                // the current cost, so double letters and held keys pay more than an ordinary
                // move.
                glide.relax(costs, backPrev, backNode, i, node, i, keys.indexOf(chars[node]), base + 0.45f + 0.6f)
            }
            // Move to a different nearby key within the straight run.
            for (node in 1 until nodes) {
                val base = costs[i][node]
                if (!base.isFinite()) continue
                val column = keys.indexOf(chars[node])
                var j = i + 1
                // A move may jump from sample i to any sample j up to the end of i's straight run,
                // landing on a near key other than the current one.
                while (j <= stationaryEnd[i]) {
                    for (next in near[j]) {
                        if (next == column) continue
                        var lineDev = 0f
                        for (m in i + 1 until j) {
                            lineDev += pointToSegment(px[m], py[m], keyX[column], keyY[column], keyX[next], keyY[next])
                        }
                        // dwell is the path length between i and j beyond the straight chord, and
                        // it is weighted by 3. lineDev sums how far the skipped samples stray from
                        // the key-to-key segment.
                        val dwell = max(0f, (j - i) * stepLen - dist(px[i], py[i], px[j], py[j]))
                        val cost = dwell * 3.0f + lineDev * 1.5f * stepLen + base + 0.45f
                        glide.relax(
                            costs, backPrev, backNode, i, node, j, next,
                            dist(px[j], py[j], keyX[next], keyY[next]) * 1.5f + cost,
                        )
                    }
                    j++
                }
            }
        }
        // Accept any syllable-boundary node; keep the best few distinct reads.
        val ends = (0 until nodes)
            .filter { !glide.syllableCost[it].isNaN() && costs[n - 1][it].isFinite() }
            .sortedBy { costs[n - 1][it] + glide.syllableCost[it] }
        // Insertion order keeps the cost ranking, and the set drops reads that match one from a
        // cheaper end node.
        val results = LinkedHashSet<String>()
        for (end in ends) {
            val out = StringBuilder()
            var at = n - 1
            var node = end
            // The walk appends characters from the last sample backwards until it hits the root or
            // a missing predecessor, so the reversed buffer reads first key to last.
            while (node > 0) {
                out.append(chars[node])
                val prevAt = backPrev[at][node]
                node = backNode[at][node]
                if (prevAt < 0) break
                at = prevAt
            }
            results += out.reverse().toString()
            if (results.size >= 3) break
        }
        return results.toList()
    }

    /**
     * Decodes a gesture path into at most [limit] candidates. Lexicon
     * templates are scored first; syllable reads fill in as a fallback.
     * Lower scores rank first.
     */
    fun decode(
        xs: FloatArray,
        ys: FloatArray,
        limit: Int,
    ): List<GlideCandidate> {
        // A path needs at least two points with matching x and y lengths, or no candidates come
        // back.
        if (xs.size < 2 || xs.size != ys.size) return emptyList()
        val scale = keyboard.keyUnit
        val sx = FloatArray(xs.size) { xs[it] / scale }
        val sy = FloatArray(ys.size) { ys[it] / scale }
        var pathLen = 0f
        for (i in 1 until sx.size) pathLen += hypot(sx[i] - sx[i - 1], sy[i] - sy[i - 1])
        // Paths shorter than minPath are not decoded as glides.
        if (pathLen < minPath) return emptyList()
        val (gx, gy) = sx.resampleTo(sy, 32)
        val envelope = Envelope(gx, gy)

        // This squared, slightly padded radius lets the precomputed endpoint arrays reject most
        // templates without a square root. The exact hypot checks below still enforce maxEndpoint.
        val maxStart = maxEndpoint * maxEndpoint * 1.001f
        val reachable = templates.mapIndexedNotNull templates@{ index, template ->
            val startDx = gx[0] - startX[index]
            val startDy = gy[0] - startY[index]
            if (startDy * startDy + startDx * startDx > maxStart) return@templates null
            val endDx = gx[31] - endX[index]
            val endDy = gy[31] - endY[index]
            if (endDy * endDy + endDx * endDx > maxStart) return@templates null

            val tx = template.xs
            val ty = template.ys
            val actualStart = hypot(gx[0] - tx[0], gy[0] - ty[0])
            if (actualStart > maxEndpoint) return@templates null
            val actualEnd = hypot(gx[31] - tx[31], gy[31] - ty[31])
            if (actualEnd > maxEndpoint) return@templates null
            // pathLeast adds the endpoint gaps to the distance of each inner template point from
            // the gesture envelope. Divided by 32, it serves as the lower bound that is compared
            // against the DTW cutoff of 1.
            var pathLeast = actualStart + actualEnd
            val endpointLeast = pathLeast
            // Lower bound: distance of each inner template sample to the
            // gesture's envelope.
            for (point in 1 until 31) {
                val dx = when {
                    tx[point] < envelope.lowX[point] -> envelope.lowX[point] - tx[point]
                    tx[point] > envelope.highX[point] -> tx[point] - envelope.highX[point]
                    else -> 0f
                }
                val dy = when {
                    ty[point] < envelope.lowY[point] -> envelope.lowY[point] - ty[point]
                    ty[point] > envelope.highY[point] -> ty[point] - envelope.highY[point]
                    else -> 0f
                }
                if (dx != 0f || dy != 0f) pathLeast += sqrt(dy * dy + dx * dx)
            }
            val pathLower = pathLeast / 32f
            if (pathLower > 1.0001f) return@templates null
            val endpoints = endpointLeast / 2f * 0.35f
            // least combines the weighted prior, the endpoint term and the lower bound. Sorting
            // ascending on it lets the loop below stop early.
            Reachable(template, endpoints, template.prior * 0.2f + endpoints + pathLower)
        }.sortedBy(Reachable::least)

        val scored = ArrayList<GlideCandidate>()
        val cache = HashMap<String, Float>()
        // Max-heap of the best `limit` scores seen so far.
        val top = PriorityQueue<Float>(limit.coerceAtLeast(1), reverseOrder())
        for (entry in reachable) {
            val threshold = if (top.size >= limit) top.peek() else 1f
            // The list is sorted by least, so once the heap is full every remaining entry whose
            // bound exceeds the head by more than 0.0001 can be skipped.
            if (top.size >= limit && entry.least > threshold + 0.0001f) break
            val template = entry.template
            val spent = top.size >= limit
            // This is the DTW budget left after subtracting the fixed prior and endpoint terms
            // from the current cutoff, capped at 1.
            val effectiveThreshold = if (spent) top.peek() - (template.prior * 0.2f + entry.endpoints) else 1f
            // The cache is keyed by collapsed shape, so words that share a shape run DTW once.
            val dist = cache.getOrPut(template.shape) {
                dtw(gx, gy, template.xs, template.ys, min(1f, effectiveThreshold))
            }
            if (dist > 1f) continue
            val totalDist = dist + entry.endpoints
            // Word priors are added as a small log-rank penalty.
            val score = totalDist + template.prior * 0.2f
            scored += GlideCandidate(template.word, score, totalDist, true)
            if (top.size >= limit) {
                if (!(score < top.peek())) continue
                top.poll()
            }
            top.add(score)
        }

        val syllables = syllableGlide?.let { decodeSyllables(xs, ys) }.orEmpty()
        syllables.forEachIndexed syllables@{ rank, word ->
            if (word in known || word.length > 20) return@syllables
            val shape = word.collapseRepeats()
            if (scored.any { it.word.collapseRepeats() == shape }) return@syllables
            val sx = FloatArray(shape.length) { keyboard.centers.getValue(shape[it]).first / scale }
            val sy = FloatArray(shape.length) { keyboard.centers.getValue(shape[it]).second / scale }
            val (tx, ty) = sx.resampleTo(sy, 32)
            val startGap = hypot(gx[0] - tx[0], gy[0] - ty[0])
            val endGap = hypot(gx[31] - tx[31], gy[31] - ty[31])
            if (startGap > maxEndpoint || endGap > maxEndpoint) return@syllables
            val dist = cache.getOrPut(shape) {
                dtw(gx, gy, tx, ty, 1f)
            }
            if (!(dist > 1f)) {
                val geometry = (startGap + endGap) / 2f * 0.35f + dist
                // Each read pays 0.3 plus 0.05 per rank, so it ranks behind a lexicon word with
                // the same geometry. GlideCandidate's last argument is false here and true for
                // lexicon words.
                scored += GlideCandidate(word, rank * 0.05f + (0.3f + geometry), geometry, false)
            }
        }
        return scored
            .sortedWith(compareBy<GlideCandidate> { it.score }.thenBy { it.word })
            .take(limit)
    }

    /**
     * Stores a template that passed the endpoint and envelope filters, with its endpoint term and
     * its lower-bound score.
     */
    private class Reachable(val template: Template, val endpoints: Float, val least: Float)
}
