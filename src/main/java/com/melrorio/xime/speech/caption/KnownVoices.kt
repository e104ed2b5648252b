/*
 * Keeps a list of named voiceprints in a tab-separated index file under the app's files directory,
 * and provides clustering helpers for speaker windows. averageLinkage turns a pairwise similarity
 * matrix into a list of merges sorted from most to least similar. cut applies the merges at or
 * above a threshold to produce one label per item, and silhouette scores a labeling against the
 * same matrix. absorbSmall then folds clusters with fewer than three windows into the most similar
 * large cluster. writeIndex saves through replace, which writes a .tmp file and then renames it
 * over the target.
 */
package com.melrorio.xime.speech.caption

import android.content.Context
import java.io.File

/**
 * 常用声纹库：给「音色」起名记下来，比如字幕里「你」的声音 = 我本人、另一个声音 = 某位同事。
 *
 * 原子替换（写 .tmp 再 rename）。
 */
object KnownVoices {

    /** 一位常用声纹：[id] 编号，[name] 名字。 */
    class Voice(val id: Int, val name: String) {
        override fun equals(other: Any?): Boolean =
            this === other || (other is Voice && id == other.id && name == other.name)

        override fun hashCode(): Int = 31 * id.hashCode() + name.hashCode()

        override fun toString(): String = "Voice(id=$id, name=$name)"
    }

    /**
     * Calls mkdirs on every use, so callers can write into the directory without checking first.
     */
    fun dir(context: Context): File = File(context.filesDir, "speaker/known").apply { mkdirs() }

    /** 索引：每位一行 `id\t名字`。 */
    @Synchronized
    fun list(context: Context): List<Voice> = runCatching {
        // A missing file gives an empty list. A line is skipped if it has no tab, starts with a
        // tab, or has a non-integer id. The name is everything after the first tab, so "7\tme"
        // gives Voice(7, "me"). Any exception also gives an empty list.
        File(dir(context), "index.tsv").takeIf { it.isFile }?.readLines().orEmpty().mapNotNull { line ->
            val tab = line.indexOf('\t')
            if (tab <= 0) null
            else line.substring(0, tab).toIntOrNull()?.let { Voice(it, line.substring(tab + 1)) }
        }
    }.getOrElse { emptyList() }

    fun writeIndex(context: Context, voices: List<Voice>) {
        replace(File(dir(context), "index.tsv"), voices.joinToString("") { "${it.id}\t${it.name}\n" }.toByteArray())
    }

    /**
     * 成员不足 3 个窗口的小簇并入与该窗口声纹最相似的大簇公心；没有大簇时全部归为首个标签。
     */
    fun absorbSmall(labels: IntArray, windows: List<SpeakerTracker.Window>): IntArray {
        // For example, labels [0,0,0,1] give counts {0:3, 1:1} and big {0}, so window 3 is
        // relabeled 0.
        val counts = labels.toList().groupingBy { it }.eachCount()
        val big = counts.filterValues { it >= 3 }.keys
        // When no cluster reaches three windows, every window takes the first label.
        if (big.isEmpty()) return IntArray(labels.size) { labels[0] }
        if (big.size == counts.size) return labels
        val centroids = big.associateWith { label ->
            val dim = windows[0].print.size
            val sum = FloatArray(dim)
            for (w in labels.indices) {
                if (labels[w] == label) {
                    for (d in 0 until dim) sum[d] += windows[w].print[d]
                }
            }
            normalized(sum)
        }
        return IntArray(labels.size) { w ->
            if (labels[w] in big) labels[w]
            else centroids.entries.maxBy { similarity(windows[w].print, it.value) }.key
        }
    }

    // ---- helpers ----

    fun replace(file: File, bytes: ByteArray) {
        val tmp = File(file.parentFile, file.name + ".tmp")
        tmp.writeBytes(bytes)
        // When the rename onto an existing file fails, the target is deleted and the rename is
        // tried once more.
        if (!tmp.renameTo(file)) {  // 重命名失败：先删旧文件再换
            file.delete()
            tmp.renameTo(file)
        }
    }

    // 平均链接层次聚类（HAC）及其切分与评估。
    internal fun averageLinkage(m0: Array<FloatArray>): java.util.ArrayList<Triple<Int, Int, Float>> {
        // Uses a nearest-neighbour chain over a similarity matrix, where higher means closer. The
        // stack holds the chain, and a pair is merged once each is the other's best match. The
        // matrix is copied, so m0 is left unchanged.
        val n = m0.size
        val m = Array(n) { m0[it].copyOf() }
        val size = IntArray(n) { 1 }
        val dead = BooleanArray(n)
        val merges = java.util.ArrayList<Triple<Int, Int, Float>>(n)
        val stack = IntArray(n)
        var top = 0
        var left = n
        while (left > 1) {
            // An empty chain is reseeded with the lowest-index cluster that is still live.
            if (top == 0) { var s = 0; while (s < n) { if (!dead[s]) { stack[top++] = s; break }; s++ } }
            val a = stack[top - 1]
            val prev = if (top >= 2) stack[top - 2] else -1
            var bestVal = Float.NEGATIVE_INFINITY
            var bestJ = -1
            for (j in 0 until n) {
                if (dead[j] || j == a) continue
                val s = m[a][j]
                // On a tie, the previous chain element is preferred, which stops the chain from
                // cycling between equal scores.
                if (s > bestVal || (s == bestVal && j == prev)) {
                    bestVal = s
                    bestJ = j
                }
            }
            // a and bestJ are mutual nearest neighbours, so both are popped and merged into row i,
            // and row b is retired.
            if (bestJ == prev) {
                top -= 2
                val i = minOf(a, bestJ)
                val b = maxOf(a, bestJ)
                merges.add(Triple(i, b, bestVal))
                val si = size[i]
                val sb = size[b]
                for (k in 0 until n) {
                    if (dead[k] || k == i || k == b) continue
                    // This is a size-weighted average. For example, sizes 2 and 1 with
                    // similarities 0.8 and 0.5 give (1.6 + 0.5) / 3 = 0.7.
                    val u = (si * m[i][k] + sb * m[b][k]) / (si + sb)
                    m[i][k] = u
                    m[k][i] = u
                }
                size[i] = si + sb
                dead[b] = true
                left--
            } else stack[top++] = bestJ
        }
        // Sorting highest first lets cut stop at the first merge below its threshold.
        if (merges.size > 1) merges.sortByDescending { it.third }
        return merges
    }

    /**
     * Unions are done with path-compressed find. Each label is the root index of its set, so
     * labels are not contiguous.
     */
    internal fun cut(merges: java.util.ArrayList<Triple<Int, Int, Float>>, n: Int, cut: Float): IntArray {
        val p = IntArray(n) { it }
        fun find(x: Int): Int {
            var r = x
            while (p[r] != r) r = p[r]
            var c = x
            while (p[c] != r) { val next = p[c]; p[c] = r; c = next }
            return r
        }
        for ((i, j, s) in merges) {
            if (s < cut) break
            val rj = find(j)
            val ri = find(i)
            if (ri != rj) p[rj] = ri
        }
        return IntArray(n) { find(it) }
    }

    /**
     * vec holds similarities, and distance is 1 minus similarity. For example, own-cluster mean a
     * = 0.2 and nearest other-cluster mean b = 0.6 score (0.6 - 0.2) / 0.6 ≈ 0.67.
     */
    internal fun silhouette(vec: Array<FloatArray>, assign: IntArray): Float {
        val classes = assign.toList().distinct()
        if (classes.size < 2) return -1f
        val n = assign.size
        val cidx = IntArray(n) { classes.indexOf(assign[it]) }
        val count = IntArray(classes.size)
        for (k in 0 until n) count[cidx[k]]++
        var total = 0f
        val sum = FloatArray(classes.size)
        for (i in 0 until n) {
            sum.fill(0f)
            val vi = vec[i]
            for (j in 0 until n) if (j != i) sum[cidx[j]] += 1f - vi[j]
            val own = cidx[i]
            // Singletons add nothing to the total but still count in the final average.
            if (count[own] < 2) continue
            val a = sum[own] / (count[own] - 1)
            val b = classes.indices.filter { it != own }.minOfOrNull { sum[it] / count[it] } ?: Float.POSITIVE_INFINITY
            total += (b - a) / maxOf(a, b)
        }
        return total / assign.size
    }

    fun normalized(mean: FloatArray): FloatArray {
        var n = 0f
        for (v in mean) n += v * v
        // An all-zero vector stays all zeros instead of dividing by zero.
        val norm = if (n > 0f) 1f / Math.sqrt(n.toDouble()).toFloat() else 0f
        return FloatArray(mean.size) { mean[it] * norm }
    }

    fun similarity(a: FloatArray, b: FloatArray?): Float {
        // A null or mismatched vector scores -1. Otherwise the result is the plain dot product,
        // which equals cosine similarity for unit vectors.
        if (b == null || a.size != b.size) return -1f
        var d = 0f
        for (i in a.indices) d += a[i] * b[i]
        return d
    }
}
