package com.melrorio.xime.speech.caption

import kotlin.collections.ArrayDeque
import kotlin.math.abs

/**
 * Streaming, centroid-based speaker tracking for a live caption session.
 */
class SpeakerTracker {
    class Speaker(val id: Int) {
        val prints = ArrayDeque<FloatArray>()
        var centroid: FloatArray? = null
            private set
        var bornMs = 0L
        var named = false
        var fromProbes = false
        var ignored = false
        var joinedByUser = false
        var regrouped = false

        /**
         * All prints must share one length, because sum takes the new print's size and indexes
         * older prints with it. Once more than MAX_PRINTS are added, the oldest is dropped and the
         * centroid is recomputed from the rest.
         */
        fun add(print: FloatArray) {
            prints.addLast(print)
            while (prints.size > MAX_PRINTS) prints.removeFirst()
            val sum = FloatArray(print.size)
            for (p in prints) for (i in sum.indices) sum[i] += p[i]
            centroid = KnownVoices.normalized(sum)
        }

        fun setFromProbes() {
            fromProbes = false
        }

        fun setRegrouped() {
            regrouped = true
        }
    }

    val speakers = linkedMapOf<Int, Speaker>()
    internal val windows = ArrayDeque<Window>()
    internal val probes = ArrayDeque<Window>()
    internal var nextId = 1

    /** Cosine similarity a voice needs to be matched to an existing speaker. */
    var threshold = 0.45f

    /** Audio-time clock; stamped on new speakers as their birth time. */
    var nowMs = 0L

    var unmatched: Window? = null

    /**
     * runs holds (speaker, start ms) pairs, and only resolve fills it and sets initial.
     */
    data class Label(val segmentId: Long, val speakerId: Int, val initial: Boolean = false, val runs: List<Pair<Int, Long>> = emptyList())

    /** Segments waiting for a speaker; resolved once the stream has passed their end. */
    internal class Pending(val id: Long, val startMs: Long, val endMs: Long)
    internal val pending = ArrayList<Pending>()

    /** Speaker assigned to each segment. */
    internal val segmentSpeaker = LinkedHashMap<Long, Int>(SEGMENT_SPEAKER_CAPACITY, 0.75f, false)

    /** Audio span [start, end] per segment. */
    internal val segmentSpan = LinkedHashMap<Long, LongArray>(SEGMENT_SPEAKER_CAPACITY, 0.75f, false)

    /**
     * pinned windows are never reassigned by recluster. For probes, speaker -1 means unassigned.
     */
    class Window(val startMs: Long, val endMs: Long, val print: FloatArray, var speaker: Int) {
        var pinned = false
    }

    /** True for a live speaker that was neither named, ignored, nor the user's own voice. */
    @Synchronized
    fun automatic(id: Int): Boolean {
        val s = speakers[id] ?: return false
        // Ids at or above SELF_ID never count as automatic.
        return !s.named && !s.ignored && s.id < SELF_ID
    }

    /**
     * Repeatedly merges the first pair of speakers whose centroids are similar enough, and
     * returns the segment labels that moved.
     */
    fun mergeSimilar(): ArrayList<Label> {
        val moved = ArrayList<Label>()
        while (true) {
            val list = speakers.values.toList()
            var merge: Pair<Speaker, Speaker>? = null
            outer@ for (i in list.indices) for (j in i + 1 until list.size) {
                if (list[i].named && list[j].named) continue       // never merge two names
                if (list[i].regrouped && list[j].regrouped) continue
                val ci = list[i].centroid ?: continue
                if (KnownVoices.similarity(ci, list[j].centroid) >= GENESIS_MERGE_SIMILARITY) {
                    merge = list[i] to list[j]
                    break@outer
                }
            }
            // The loop rescans from scratch after every merge, because moveAll changes the speaker
            // set. The winner is the speaker inserted earlier.
            val (winner, loser) = merge ?: break
            moved.addAll(moveAll(loser, winner))
        }
        return moved
    }

    /** Moves every print, window, probe vote, and segment label from [loser] into [winner], retiring [loser]. */
    internal fun moveAll(loser: Speaker, winner: Speaker): ArrayList<Label> {
        for (print in loser.prints) winner.add(print)
        winner.named = winner.named || loser.named
        // Read as id == SELF_ID || (both ignored). The self speaker always stays ignored; any
        // other winner stays ignored only when both sides were.
        winner.ignored = winner.id == SELF_ID || winner.ignored && loser.ignored
        speakers.remove(loser.id)
        for (w in windows) if (w.speaker == loser.id) w.speaker = winner.id
        for (w in probes) if (w.speaker == loser.id) w.speaker = winner.id
        val moved = ArrayList<Label>()
        for (entry in segmentSpeaker.entries) if (entry.value == loser.id) {
            entry.setValue(winner.id)
            moved.add(Label(entry.key, winner.id))
        }
        return moved
    }

    /** Founds a speaker seeded with [seed]. */
    private fun newSpeaker(seed: FloatArray): Speaker {
        val s = Speaker(nextId++)
        s.add(seed)
        s.bornMs = nowMs
        speakers[s.id] = s
        return s
    }

    /**
     * Re-clusters the most recent windows by average linkage, maps the clusters onto existing
     * speakers (or new ones), re-votes probes and segments in the covered span, and returns the
     * segment labels that changed.
     */
    @Synchronized
    fun recluster(): List<Label> {
        val list = windows.toList().takeLast(300)
        val size = list.size
        // With fewer than 6 recent windows nothing is re-clustered. At most 300 are used, giving a
        // 300 x 300 similarity matrix.
        if (size < 6) return emptyList()
        val sim = Array(size) { FloatArray(size) }
        for (i in 0 until size) {
            sim[i][i] = 1.0f
            for (j in i + 1 until size) {
                val s = KnownVoices.similarity(list[i].print, list[j].print)
                sim[i][j] = s
                sim[j][i] = s
            }
        }
        val merges = KnownVoices.averageLinkage(sim)

        // Pick the cut whose silhouette beats its margin by the most; fall back to the first cut.
        var bestScore = Float.NEGATIVE_INFINITY
        var labels: IntArray? = null
        var fallback: IntArray? = null
        for ((cut, minSilhouette) in RECLUSTER_LEVELS) {
            val candidate = KnownVoices.absorbSmall(KnownVoices.cut(merges, size, cut), list)
            if (cut == RECLUSTER_LEVELS.first().first) fallback = candidate
            if (candidate.toSet().size >= 2) {
                val score = KnownVoices.silhouette(sim, candidate) - minSilhouette
                // The score must be non-negative and strictly beat the best so far, so on a tie
                // the earlier, lower cut wins. If no cut qualifies, the first cut is used even
                // when it yields one cluster.
                if (score >= 0.0f && score > bestScore) {
                    bestScore = score
                    labels = candidate
                }
            }
        }
        val cluster = labels ?: fallback ?: return emptyList()

        // cluster -> (current speaker -> window count)
        val tally = HashMap<Int, HashMap<Int, Int>>()
        for (i in 0 until size) {
            val sp = list[i].speaker
            // Windows whose speaker has been removed do not vote.
            if (speakers.containsKey(sp)) {
                val counts = tally.getOrPut(cluster[i]) { HashMap() }
                counts[sp] = (counts[sp] ?: 0) + 1
            }
        }

        // cluster -> speaker id; user-joined speakers claim their clusters first
        val mapping = HashMap<Int, Int>()
        val taken = HashSet<Int>()
        for ((c, counts) in tally) {
            // Each joined speaker with at least 3 windows in a cluster claims that cluster before
            // ordinary votes. taken is not checked here.
            val best = counts.filter { (sp, n) -> n >= 3 && speakers[sp]?.joinedByUser == true }
                .maxByOrNull { it.value }
            if (best != null) {
                mapping[c] = best.key
                taken.add(best.key)
            }
        }
        val votes = tally.flatMap { (c, counts) -> counts.map { (sp, n) -> Triple(c, sp, n) } }
        for ((c, sp, _) in votes.sortedByDescending { it.third }) {
            if (mapping.containsKey(c)) continue
            // In the greedy pass by descending count, an already-taken speaker is reused only if
            // the user joined it.
            if (sp in taken && speakers[sp]?.joinedByUser != true) continue
            mapping[c] = sp
            taken.add(sp)
        }

        val centroids = HashMap<Int, FloatArray>()
        for (c in cluster.toSet()) {
            val dim = list[0].print.size
            val sum = FloatArray(dim)
            for (i in 0 until size) {
                if (cluster[i] == c) {
                    for (k in 0 until dim) sum[k] += list[i].print[k]
                }
            }
            centroids[c] = KnownVoices.normalized(sum)
        }

        // Remaining clusters join the closest free named/ignored speaker, or found a new one.
        for (c in cluster.toSet().sorted()) {
            if (mapping.containsKey(c)) continue
            val center = centroids.getValue(c)
            val known = speakers.values
                .filter { (it.named || it.ignored) && it.id !in taken }
                .maxByOrNull { KnownVoices.similarity(center, it.centroid) }
            mapping[c] = if (known != null && KnownVoices.similarity(center, known.centroid) >= threshold) {
                known.id
            } else {
                newSpeaker(center).id
            }
            taken.add(mapping.getValue(c))
        }

        val before = list.map { it.speaker }
        for (i in 0 until size) {
            // Pinned windows keep their speaker whatever the cluster says.
            if (!list[i].pinned) list[i].speaker = mapping.getValue(cluster[i])
        }

        for (c in cluster.toSet()) {
            val s = speakers[mapping.getValue(c)] ?: continue
            val members = (0 until size).filter { cluster[it] == c }
            // Prints are rebuilt from the last MAX_PRINTS members only when the cluster has at
            // least 3. Every mapped speaker is marked regrouped anyway, and mergeSimilar skips
            // pairs that are both regrouped.
            if (members.size >= 3) {
                s.prints.clear()
                for (i in members.takeLast(MAX_PRINTS)) s.add(list[i].print)
            }
            s.setRegrouped()
            s.setFromProbes()
        }
        unmatched = null

        // Automatic speakers that lost all their windows pass to where most of those windows went.
        val relabeled = ArrayList<Label>()
        // This is evaluated after reassignment, so it finds speakers that held windows before but
        // hold none in the recent list.
        val orphans = before.toSet().filter { sp ->
            speakers.containsKey(sp) && list.none { it.speaker == sp } && automatic(sp)
        }
        for (sp in orphans) {
            val heir = (0 until size).filter { before[it] == sp }
                .groupingBy { list[it].speaker }
                .eachCount()
                .maxByOrNull { it.value } ?: continue
            val to = heir.key
            speakers.remove(sp)
            // Windows across the whole deque move, not only the recent 300.
            for (w in windows) if (w.speaker == sp) w.speaker = to
            for (entry in segmentSpeaker.entries) if (entry.value == sp) {
                entry.setValue(to)
                relabeled.add(Label(entry.key, to))
            }
        }

        val startMs = list.first().startMs
        val endMs = list.last().endMs

        // A probe keeps a speaker only when the best match is both close and clearly ahead.
        for (p in probes) {
            if (p.endMs < startMs) continue
            val ranked = speakers.values
                .map { it.id to KnownVoices.similarity(p.print, it.centroid) }
                .sortedByDescending { it.second }
            val best = ranked.firstOrNull()
            val runnerUp = ranked.getOrNull(1)?.second ?: -1.0f
            // A probe keeps its best match only when that match is at least threshold - 0.05 and
            // leads the runner-up by 0.08. With the default threshold 0.45 that means at least
            // 0.40 and ahead by 0.08. With a single speaker the runner-up is -1, so only the first
            // test applies. -1 marks a probe as unassigned, and speakerAt skips it.
            p.speaker = if (best != null && best.second >= threshold - 0.05f && best.second - runnerUp >= 0.08f) {
                best.first
            } else {
                -1
            }
        }

        for ((sid, span) in segmentSpan.entries.toList()) {
            if (span[1] < startMs || span[0] > endMs) continue
            val sp = sentenceVoice(span[0], span[1]) ?: continue
            if (segmentSpeaker[sid] != sp) {
                segmentSpeaker[sid] = sp
                relabeled.add(Label(sid, sp))
            }
        }

        // Automatic speakers born in this span that own no window fold into the closest live one.
        val alive = list.map { it.speaker }.toSet()
        val stray = speakers.values
            .filter { it.id !in alive && it.bornMs >= startMs && automatic(it.id) }
            .map { it.id }
        for (id in stray) {
            val s = speakers[id] ?: continue
            val center = s.centroid ?: continue
            speakers.remove(id)
            val heir = speakers.values
                .filter { it.id in alive }
                .maxByOrNull { KnownVoices.similarity(center, it.centroid) } ?: continue
            for (p in probes) if (p.speaker == id) p.speaker = -1
            for (entry in segmentSpeaker.entries) if (entry.value == id) {
                entry.setValue(heir.id)
                relabeled.add(Label(entry.key, heir.id))
            }
        }

        // associateBy keeps the last label per segment, so a later relabel overrides an earlier
        // one.
        return relabeled.associateBy { it.segmentId }.values.toList()
    }

    /**
     * Labels the utterance [segmentId] ([startMs, endMs] of the stream) by its voice [print]: the
     * closest speaker at [threshold] or better takes it, else a new speaker is founded; returns its id.
     */
    @Synchronized
    fun label(segmentId: Long, startMs: Long, endMs: Long, print: FloatArray): Int {
        nowMs = endMs
        val voice = KnownVoices.normalized(print)
        val closest = speakers.values.maxByOrNull { KnownVoices.similarity(voice, it.centroid) }
        val speaker = closest?.takeIf { KnownVoices.similarity(voice, it.centroid) >= threshold }?.also { it.add(voice) }
            ?: newSpeaker(voice)
        windows.addLast(Window(startMs, endMs, voice, speaker.id))
        segmentSpeaker[segmentId] = speaker.id
        segmentSpan[segmentId] = longArrayOf(startMs, endMs)
        return speaker.id
    }

    fun speakerAt(audioOffsetMs: Long): Int? {
        // Probes and windows are time-ordered: start at the first one not ending before the offset.
        var lo = 0
        var hi = probes.size
        while (lo < hi) {
            val mid = (lo + hi) ushr 1
            if (probes[mid].endMs < audioOffsetMs) lo = mid + 1 else hi = mid
        }
        var ps: Int? = null
        var psGap = Long.MAX_VALUE
        while (lo < probes.size && probes[lo].startMs <= audioOffsetMs) {
            val p = probes[lo]
            val c = (p.startMs + p.endMs) / 2
            val dist = abs(c - audioOffsetMs)
            // Probes take precedence over windows. Only a probe with a positive speaker that still
            // exists counts.
            if (audioOffsetMs <= p.endMs && p.speaker > 0 && speakers.containsKey(p.speaker) && dist < psGap) {
                psGap = dist
                ps = p.speaker
            }
            lo++
        }
        if (ps != null) return ps

        lo = 0
        hi = windows.size
        while (lo < hi) {
            val mid = (lo + hi) ushr 1
            if (windows[mid].endMs < audioOffsetMs) lo = mid + 1 else hi = mid
        }
        var ts: Int? = null
        var tsGap = Long.MAX_VALUE
        while (lo < windows.size && windows[lo].startMs <= audioOffsetMs) {
            val w = windows[lo]
            val v = (w.startMs + w.endMs) / 2
            val gap = abs(v - audioOffsetMs)
            if (audioOffsetMs <= w.endMs && speakers.containsKey(w.speaker) && gap < tsGap) {
                tsGap = gap
                ts = w.speaker
            }
            lo++
        }
        return ts
    }

    /**
     * Resolves pending segments that end at or before [tail] (only the one with id [within],
     * if given), labeling each by its majority voice and listing where the voice changes inside it.
     */
    fun resolve(tail: Long, within: Long?): List<Label> {
        // With no windows, pending segments stay queued.
        if (pending.isEmpty() || windows.isEmpty()) return emptyList()
        val ready = pending.filter { it.endMs <= tail && (within == null || it.id == within) }
        pending.removeAll(ready.toSet())
        val out = ArrayList<Label>(ready.size)
        for (seg in ready) {
            val sp = sentenceVoice(seg.startMs, seg.endMs)
                ?: windows.minBy { minOf(abs(it.endMs - seg.startMs), abs(it.startMs - seg.endMs)) }.speaker
            segmentSpeaker[seg.id] = sp
            segmentSpan[seg.id] = longArrayOf(seg.startMs, seg.endMs)

            // Votes every 250 ms; a new run opens only when two consecutive votes agree on a new speaker.
            val votes = ArrayList<Pair<Long, Int>>()                   // (time, speaker)
            // Votes fall at start+125, +375, ... while below end. For a 0–1000 ms segment that is
            // 125, 375, 625 and 875.
            var t = seg.startMs + 125L
            while (t < seg.endMs) {
                val hit = speakerAt(t)
                if (hit != null) votes.add(t to hit)
                t += 250L
            }
            val runs = ArrayList<Pair<Int, Long>>()                    // (speaker, starts at)
            for ((i, v) in votes.withIndex()) {
                val (at, voice) = v
                if (runs.isEmpty()) {
                    runs.add(voice to seg.startMs)                     // first run opens the whole
                } else if (voice != runs.last().first && i + 1 < votes.size && votes[i + 1].second == voice) {
                    runs.add(voice to (at - 125L).coerceIn(seg.startMs, seg.endMs))
                }
            }
            out.add(Label(seg.id, sp, true, runs))
        }
        return out
    }

    /** Re-labels segments overlapping [from, to] by the speaker whose windows cover them longest. */
    fun revote(from: Long, to: Long): ArrayList<Label> {
        val moved = ArrayList<Label>()
        val seg = segmentSpan.entries.toList()
        for ((sid, span) in seg) {
            // Only segments overlapping [from, to] by more than zero ms are re-voted.
            if (minOf(span[1], to) - maxOf(span[0], from) <= 0) continue
            val wv = HashMap<Int, Long>()
            for (w in windows) {
                val ov = minOf(w.endMs, span[1]) - maxOf(w.startMs, span[0])
                if (ov > 0) wv[w.speaker] = (wv[w.speaker] ?: 0L) + ov
            }
            val best = wv.entries.maxByOrNull { it.value }?.key ?: continue
            // put returns the previous speaker, so a label is emitted only on change.
            if (segmentSpeaker.put(sid, best) != best) moved.add(Label(sid, best))
        }
        return moved
    }

    /**
     * Majority speaker over [startMs, endMs]: one vote every 250 ms, falling back to the
     * speaker whose windows overlap the span longest. Null when nothing covers it.
     */
    fun sentenceVoice(startMs: Long, endMs: Long): Int? {
        val wv = HashMap<Int, Int>()
        val vv = HashMap<Int, Long>()
        var t = startMs + 125L
        while (t < endMs) {
            val hit = speakerAt(t)
            if (hit != null) wv[hit] = (wv[hit] ?: 0) + 1
            t += 250L
        }
        // Spans of 125 ms or less get no vote and use the overlap fallback. For example, 0–100 ms
        // is labeled by the window that overlaps it longest.
        wv.entries.maxByOrNull { it.value }?.let { return it.key }

        for (w in windows) {
            val ov = minOf(w.endMs, endMs) - maxOf(w.startMs, startMs)
            if (ov > 0) vv[w.speaker] = (vv[w.speaker] ?: 0L) + ov
        }
        return vv.entries.maxByOrNull { it.value }?.key
    }

    /** Adds a print of the user's own voice to the ignored self speaker. */
    @Synchronized
    fun seedSelf(print: FloatArray) {
        val self = speakers.getOrPut(SELF_ID) { Speaker(SELF_ID) }
        self.ignored = true
        // Self prints are normalized before adding; other callers of add pass prints unchanged.
        self.add(KnownVoices.normalized(print))
    }

    companion object {
        /** Initial capacity of the per-segment maps. */
        private const val SEGMENT_SPEAKER_CAPACITY = 64

        /**
         * MAX_PRINTS caps prints kept per speaker and bounds each centroid recompute.
         */
        private const val MAX_PRINTS = 30

        /** Speaker id reserved for the user's own voice. */
        private const val SELF_ID = 999

        /** Centroid similarity at which two speakers are merged. */
        private const val GENESIS_MERGE_SIMILARITY = 0.62f

        /**
         * Similarity cuts tried on the linkage tree, each paired with the silhouette margin
         * a split at that cut must beat to be adopted.
         */
        val RECLUSTER_LEVELS = listOf(
            0.35f to 0.15f,
            0.40f to 0.15f,
            0.45f to 0.20f,
            0.50f to 0.30f,
            0.55f to 0.33f,
        )
    }
}
