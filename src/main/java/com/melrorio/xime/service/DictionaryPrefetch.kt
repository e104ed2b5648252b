package com.melrorio.xime.service

import android.app.ActivityManager
import android.content.Context
import android.os.PowerManager
import android.os.SystemClock
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.util.FileLogger
import java.io.File
import kotlinx.coroutines.delay

/**
 * Prefetches dictionary files into the page cache after the keyboard is shown
 * or the schema is switched. The policy state kept between passes lives in
 * [policy].
 */
internal object DictionaryPrefetch {
    /** Delays between attempts to read the dictionary list; each attempt checks
     *  the show is still current. */
    val RETRY_DELAYS_MS = listOf(300L, 700L, 1500L, 3000L)

    /**
     * revision starts at 60 000 ms; fill logs it divided by 1000 as the interval in seconds.
     */
    val policy = DragCode().apply { revision = 60_000L }

    /** Major-fault snapshot; -1 = no usable reading. */
    @Volatile var faultsAtShow = -1L

    /** True while the keyboard is shown. */
    @Volatile var visible = false

    /** Identifies the current show. Delayed retries compare it to avoid
     *  requesting a dictionary for a show that is no longer current. */
    @Volatile var showSerial = 0L

    /** Cumulative pgmajfault count for this process, or -1 if unreadable.
     *  The field layout after comm's closing ')' is fixed by procfs (major
     *  faults = 10th field); field 2 itself may contain spaces, so parse from
     *  the last ')' rather than splitting the whole line. */
    fun majorFaults(): Long = runCatching {
        val s = File("/proc/self/stat").readText()
        // The +2 skips ')' and the space after it, so token 0 is the state field and token 9 is
        // majflt. Any read or parse failure yields -1.
        val after = s.substring(s.lastIndexOf(')') + 2)
        after.split(' ')[9].toLong()
    }.getOrDefault(-1L)

    fun readConditions(context: Context): Pair<PrefetchPolicy.Conditions, ActivityManager.MemoryInfo> {
        val am = context.getSystemService(ActivityManager::class.java)
        val memInfo = ActivityManager.MemoryInfo()
        // A failure here is ignored: memInfo keeps its initial values and the pass continues.
        try { am?.getMemoryInfo(memInfo) } catch (_: Throwable) {}

        val pm = context.getSystemService(PowerManager::class.java)
        val powerSave = pm?.isPowerSaveMode == true
        // Thermal status is read only when AndroidPlatform.thermalStatus is set. A missing
        // PowerManager counts as status 0, below severe.
        val thermalSevere = AndroidPlatform.thermalStatus &&
            (pm?.currentThermalStatus ?: 0) >= PowerManager.THERMAL_STATUS_SEVERE

        return PrefetchPolicy.Conditions(
            powerSave = powerSave,
            lowRam = am?.isLowRamDevice == true,
            lowMem = memInfo.lowMemory,
            thermalSevere = thermalSevere,
        ) to memInfo
    }

    private fun fill(
        engine: RimeEngine,
        schemaId: String,
        dicts: List<String>,
        now: Long,
        memInfo: ActivityManager.MemoryInfo,
        switched: Boolean,
    ) {
        // Checked per file, so only the user n-gram file gets isUserDict set.
        val hasUserDict = { p: String -> File(p).name == "t9_ngram.lm" }

        val states = dicts.mapNotNull { path ->
            val resident = engine.residentFraction(path)
            // A file with a negative resident fraction is left out of the plan.
            if (resident < 0f) null else PrefetchPolicy.FileState(
                path = path,
                sizeBytes = File(path).length(),
                residentFraction = resident,
                isUserDict = hasUserDict(path),
            )
        }
        // With nothing measurable, plan is not called and the policy state is left unchanged.
        if (states.isEmpty()) return

        // Budget: the larger of the low-memory threshold and 1/8 of RAM.
        val budget = maxOf(memInfo.threshold, memInfo.totalMem / 8)

        val selected =
            synchronized(policy) {
                policy.plan(
                    now = now,
                    files = states,
                    availMemBytes = memInfo.availMem,
                    budgetBytes = budget,
                    switched = switched,
                )
            }

        var prefetched = 0L
        for (path in selected) {
            // Negative results count as zero; the sum is logged as KB.
            prefetched += engine.prefetchFile(path).coerceAtLeast(0L)
        }

        if (prefetched > 0) {
            FileLogger.i(
                "DictionaryPrefetch",
                "schema=$schemaId requested=${prefetched}KB files=${selected.size}" +
                    " interval=${policy.revision / 1000}s" +
                    if (switched) " switched" else "",
            )
        }
    }

    suspend fun prefetchAfterSchemaSwitch(context: Context, engine: RimeEngine, schemaId: String, serial: Long) {
        try {
            // now is taken before the retries, so blocked and plan see the same time even after
            // the delays.
            val now = SystemClock.elapsedRealtime()
            val (conditions, memInfo) = readConditions(context)
            val blocked = synchronized(policy) { policy.blocked(now, conditions) }
            // When blocked, dictionary paths are not fetched at all.
            if (blocked) return

            val dicts = retryWhileEmpty(
                RETRY_DELAYS_MS,
                isCurrent = { showSerial == serial },
                fetch = { engine.dictionaryPaths(schemaId) },
            )
            // Only a switch to a schema with the user n-gram dictionary is prefetched.
            if (dicts.any { File(it).name == "t9_ngram.lm" }) {
                fill(engine, schemaId, dicts, now, memInfo, switched = true)
            }
        } catch (t: Throwable) {
            FileLogger.w("DictionaryPrefetch", "prefetch on switch skipped: ${t.message}")
        }
    }

    suspend fun prefetchAfterShow(
        engine: RimeEngine,
        now: Long,
        memInfo: ActivityManager.MemoryInfo,
        serial: Long,
    ) {
        try {
            // Stays empty if no schema was found; fill then gets no paths and returns early.
            var schemaId = ""
            val dicts = retryWhileEmpty(
                RETRY_DELAYS_MS,
                isCurrent = { showSerial == serial },
                fetch = {
                    val sessionId = engine.getCurrentSession()
                    val schema = engine.getCurrentSchema(sessionId).orEmpty()
                    schemaId = schema
                    if (schema.isEmpty()) emptyList() else engine.dictionaryPaths(schema)
                },
            )
            // dicts may be empty when the retries ran out or the show was superseded; fill then
            // does nothing.
            fill(engine, schemaId, dicts, now, memInfo, switched = false)
        } catch (t: Throwable) {
            FileLogger.w("DictionaryPrefetch", "prefetch skipped: ${t.message}")
        }
    }
}

/** Calls [fetch] until it returns a non-empty list, waiting the given delays
 *  between attempts and giving up once [isCurrent] turns false. */
internal suspend fun retryWhileEmpty(
    delaysMs: List<Long>,
    isCurrent: () -> Boolean,
    fetch: () -> List<String>,
): List<String> {
    val iterator = delaysMs.iterator()
    // The first attempt runs at once without checking isCurrent. With the four default delays
    // there are at most five attempts, after about 5.5 s of waiting.
    var result = fetch()
    while (result.isEmpty() && iterator.hasNext()) {
        delay(iterator.next())
        // Checked after each delay, so a superseded show triggers no further fetch.
        if (!isCurrent()) return result
        result = fetch()
    }
    return result
}
