/*
 * Measures CPU used by this process, its threads and other processes of the same package between
 * window show and hide edges, and writes a one-line summary to the file log. snapshot reads /proc
 * and ActivityManager into a Snapshot. report compares the Snapshot that opened an interval, kept
 * in shownSince or hiddenSince, against one taken at its end.
 */
package com.melrorio.xime.service

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.os.SystemClock
import android.system.Os
import android.system.OsConstants
import com.melrorio.xime.util.FileLogger
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 调试辅助：按输入法窗口显示/隐藏边沿采样进程 CPU、各线程 CPU 与同包其它进程 CPU，
 * 输出每分钟 CPU 开销与主要线程耗时，便于定位持续偏高的耗电源。
 */
class CpuUsageLog {
    /**
     * at and processCpuMs are in ms. Thread and other-process values stay in clock ticks until
     * report converts them, and others maps a short process name to its pid and ticks.
     */
    data class Snapshot(
        val at: Long,
        val processCpuMs: Long,
        val threads: HashMap<Int, ThreadTicks>,
        val others: HashMap<String, Pair<Int, Long>>
    )

    data class ThreadTicks(val name: String, val ticks: Long)

    companion object {
        val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "CpuUsageLog") }
        /**
         * Read once and clamped to at least 1 so msPerTick never divides by zero.
         */
        val clockTicksPerSecond by lazy { Os.sysconf(OsConstants._SC_CLK_TCK).coerceAtLeast(1L) }

        /**
         * 从 /proc/<...>/stat 解析单条进程/线程的 CPU 耗时（utime + stime，单位为 clock tick）
         * 与线程名；括号内的 comm 允许包含空格与右括号，故从首/末括号切分，数值从其后的字段表中取「overall 字段编号 - 3」。
         */
        internal fun parseStat(text: String): ThreadTicks? {
            // The first '(' and the last ')' bound the name, so names containing spaces or ')'
            // still parse; missing or reversed brackets give null.
            val open = text.indexOf('(')
            val close = text.lastIndexOf(')')
            if (open < 0 || close <= open) return null
            val name = text.substring(open + 1, close)
            val fields = text.substring(close + 1).trim().split(' ')
            // Index 0 here is stat field 3, so indexes 11 and 12 are fields 14 and 15, utime and
            // stime; a missing or non-numeric value gives null.
            val utime = fields.getOrNull(11)?.toLongOrNull() ?: return null
            val stime = fields.getOrNull(12)?.toLongOrNull() ?: return null
            return ThreadTicks(name, utime + stime)
        }

        /** 一次快照：进程总 CPU + 当前所有线程的 CPU 耗时 + 同包其它进程的 CPU 耗时。 */
        fun snapshot(context: Context): Snapshot {
            val threads = HashMap<Int, ThreadTicks>()
            File("/proc/self/task").listFiles()?.forEach { dir ->
                val tid = dir.name.toIntOrNull() ?: return@forEach
                runCatching { parseStat(File(dir, "stat").readText()) }
                    .getOrNull()
                    ?.let { threads[tid] = it }
            }
            // 同包内的其它进程在本进程之外运行，/proc/self/task 采不到，
            // 需用 /proc/<pid>/stat 的 utime+stime 单独采样。
            val myPid = Process.myPid()
            val others = HashMap<String, Pair<Int, Long>>()
            runCatching {
                val am = context.getSystemService(ActivityManager::class.java)
                am?.runningAppProcesses?.forEach { proc ->
                    if (proc.pid == myPid) return@forEach
                    val ticks = runCatching { parseStat(File("/proc/${proc.pid}/stat").readText())?.ticks }.getOrNull()
                        ?: return@forEach
                    // Keeps the part after the package name, so "pkg:sync" becomes ":sync". The
                    // main process would become empty and so keeps its full name, and equal short
                    // names overwrite each other.
                    val procName = proc.processName.substringAfter(context.packageName, proc.processName)
                        .ifEmpty { proc.processName }
                    others[procName] = proc.pid to ticks
                }
            }
            return Snapshot(SystemClock.elapsedRealtime(), Process.getElapsedCpuTime(), threads, others)
        }

        /**
         * Compare one visible/hidden interval and log process CPU, CPU of other same-package processes
         * and, for visible or unusually busy hidden intervals, the busiest threads.
         */
        fun report(label: String, begin: Snapshot, end: Snapshot) {
            val msPerTick = 1000.0 / clockTicksPerSecond
            val wallMs = end.at - begin.at
            if (wallMs <= 0) return
            val cpuMs = (end.processCpuMs - begin.processCpuMs).coerceAtLeast(0)
            // Integer math: 300 ms over 120 000 ms of wall time gives 150 ms/min.
            val perMin = cpuMs * 60_000 / wallMs
            // A hidden interval counts as high only with at least 100 ms/min and 500 ms in total.
            // For example, 600 ms in 20 s is 1800 ms/min and is logged even though it is under a
            // minute; other short intervals return without logging.
            val high = label == "hidden" && perMin >= 100 && cpuMs >= 500
            if (wallMs < 60_000 && !high) return
            val line = buildString {
                append(label).append(' ').append(wallMs / 1000).append(" s: cpu ").append(cpuMs)
                    .append(" ms (").append(perMin).append(" ms/min)")
                // 同包其它进程的 CPU 增量；只列有明显增量的，避免噪声。
                val otherDeltas = end.others.mapNotNull { (name, cur) ->
                    val prev = begin.others[name]?.takeIf { it.first == cur.first }?.second ?: 0L
                    // Earlier ticks count only for the same pid, so a restarted process reports
                    // its whole lifetime. With 100 ticks per second, 5 ticks is 50 ms and passes
                    // the 20 ms cut.
                    val ticks = (cur.second - prev).coerceAtLeast(0)
                    val ms = (ticks * msPerTick).toLong()
                    if (ms >= 20) name to ms else null
                }.sortedByDescending { it.second }
                if (otherDeltas.isNotEmpty()) {
                    append("; other ").append(otherDeltas.joinToString(", ") { "${it.first} ${it.second} ms" })
                }
                if (label == "shown" || high) {
                    // A tid's earlier ticks count only under the same name, so a reused tid starts
                    // from 0. Deltas are summed per name and the six largest kept, then any under
                    // 20 ms are dropped, so fewer than six may show.
                    val tops = end.threads.mapNotNull { (tid, cur) ->
                        val prev = begin.threads[tid]?.takeIf { it.name == cur.name }?.ticks ?: 0L
                        val ticks = (cur.ticks - prev).coerceAtLeast(0)
                        if (ticks > 0) cur.name to ticks else null
                    }.groupBy({ it.first }, { it.second })
                        .map { it.key to it.value.sum() }
                        .sortedByDescending { it.second }
                        .take(6)
                        .filter { it.second * msPerTick >= 20 }
                    if (tops.isNotEmpty()) {
                        append("; top ").append(tops.joinToString(", ") {
                            "${it.first} ${(it.second * msPerTick).toLong()} ms"
                        })
                    }
                }
            }
            FileLogger.w("CpuUsage", line)
        }

        /**
         * Set on each show edge and cleared on the hide edge; volatile so the write is seen by an
         * edge handled on another thread.
         */
        @Volatile
        var shownSince: Snapshot? = null

        @Volatile
        var hiddenSince: Snapshot? = null

    }
}
