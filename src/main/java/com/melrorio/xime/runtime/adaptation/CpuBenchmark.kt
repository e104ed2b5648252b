/*
 * Times a native workload with one thread and then two, and prints the results as one JSON line.
 * main loads the native library once, caching the outcome in loaded, then runs measure. It reports
 * the median and every sample of each kind, plus the CPUs each kind ran on, which cpuList formats
 * from bit masks. measure returns null on cancellation or on any non-positive timing, and main
 * then prints a run error instead.
 */
package com.melrorio.xime.runtime.adaptation

/**
 * CPU benchmark comparing single- and dual-thread passes of a standalone native library.
 */
object CpuBenchmark {
    /**
     * Time of one native pass in nanoseconds, and a bit mask of the CPUs it ran on.
     */
    private data class Pass(val ns: Long, val cpus: Long)

    /**
     * Samples are kept in measurement order; singleCpus and dualCpus are the OR of every sample's
     * CPU mask.
     */
    data class Run(
        val single: ArrayList<Long>,
        val dual: ArrayList<Long>,
        val singleCpus: Long,
        val dualCpus: Long,
    )

    @JvmStatic
    private external fun nativeRun(threads: Int, cpusOut: LongArray): Long

    private fun nativePass(threads: Int): Pass {
        val cpus = LongArray(1)
        // nativeRun returns the elapsed nanoseconds and writes the CPU mask into the one-element
        // array.
        val ns = nativeRun(threads, cpus)
        return Pass(ns, cpus[0])
    }

    @Volatile private var loaded: Boolean? = null

    fun load(path: String?): Boolean {
        // This check skips the lock. The second check under the lock stops two threads from both
        // loading. A failure is cached too, so a later call never tries another path.
        loaded?.let { return it }
        synchronized(this) {
            loaded?.let { return it }
            val ok = try {
                if (path != null) System.load(path)
                else System.loadLibrary("cyime_cpubench")
                true
            } catch (e: UnsatisfiedLinkError) {
                false
            } catch (e: SecurityException) {
                false
            }
            loaded = ok
            return ok
        }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        if (!load(args.firstOrNull())) {
            println("{\"error\":\"load\"}")
            return
        }
        val run = measure() ?: run {
            println("{\"error\":\"run\"}")
            return
        }
        val single = run.single
        val dual = run.dual
        val singleMedian = median(single)
        val dualMedian = median(dual)
        println(
            "{\"version\":1,\"single_ns\":$singleMedian,\"dual_ns\":$dualMedian," +
                "\"single_all\":${single.joinToString(",", "[", "]")}," +
                "\"dual_all\":${dual.joinToString(",", "[", "]")}," +
                "\"single_cpus\":\"${cpuList(run.singleCpus)}\"," +
                "\"dual_cpus\":\"${cpuList(run.dualCpus)}\"}"
        )
    }

    // Two warm-up passes, then at least three and at most five sample pairs; after three
    // samples, sampling stops once 2.5 s have elapsed.
    internal fun measure(
        cancelled: () -> Boolean = { Thread.currentThread().isInterrupted }
    ): Run? {
        val singles = ArrayList<Long>()
        val duals = ArrayList<Long>()
        var singleCpus = 0L
        var dualCpus = 0L

        var sink: (Int) -> Pass = ::nativePass
        var now: () -> Long = System::nanoTime
        val start = now()
        // Warm-up times are discarded, but a non-positive time still fails the whole run.
        repeat(2) {
            if (cancelled()) return null
            val pass = sink(1)
            if (pass.ns <= 0L) return null
        }
        // If the first three pairs take 3 s, the loop stops at three pairs; if they are fast, it
        // stops at five.
        while (singles.size < 5 &&
            (singles.size < 3 || now() - start <= 2_500_000_000L)
        ) {
            if (cancelled()) return null
            val single = sink(1)
            if (cancelled()) return null
            val dual = sink(2)
            if (single.ns <= 0L || dual.ns <= 0L) return null
            singles += single.ns
            singleCpus = singleCpus or single.cpus
            duals += dual.ns
            dualCpus = dualCpus or dual.cpus
        }
        return Run(singles, duals, singleCpus, dualCpus)
    }

    internal fun median(values: ArrayList<Long>): Long {
        require(values.isNotEmpty())
        val sorted = values.sorted()
        // For [5,1,3,2], sorted is [1,2,3,5] and mid is 2, so the median is (2+3)/2 = 2 by integer
        // division.
        val mid = sorted.size / 2
        return if (sorted.size % 2 == 1) {
            sorted[mid]
        } else {
            (sorted[mid - 1] + sorted[mid]) / 2
        }
    }

    // Formats a CPU bit mask as comma-separated indices and ranges, e.g. "0-3,6".
    internal fun cpuList(mask: Long): String {
        val cpus = (0..63).filter { ((1L shl it) and mask) != 0L }
        if (cpus.isEmpty()) return ""
        val ranges = mutableListOf<String>()
        var start = cpus[0]
        var end = start
        // The -2 sentinel never equals end+1, so the last range is always flushed. For mask 0b101,
        // cpus is [0,2]: c=2 flushes "0", then -2 flushes "2", giving "0,2".
        for (c in cpus.drop(1) + listOf(-2)) {
            if (c == end + 1) {
                end = c
            } else {
                ranges += if (start == end) start.toString() else "$start-$end"
                start = c
                end = c
            }
        }
        return ranges.joinToString(",")
    }
}
