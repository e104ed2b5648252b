/*
 * Collects typing statistics in memory as a singleton. onCommit and onCandidatePicked update the
 * shared TypingStatsData and the per-commit pending counters under lock, then scheduleSave queues
 * a write on one daemon thread. init must run first, because recording() and save() do nothing
 * without the application context. init also starts ensureLoaded on that thread, which merges the
 * history file with whatever was counted before loading finished. Commits separated by at most
 * MAX_GAP_MS form a burst, whose characters-per-minute rate can become the best speed when the
 * burst ends or when snapshot copies the data.
 */
package com.melrorio.xime.stats

import android.content.Context
import android.os.SystemClock
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.util.clipboardSearch
import com.melrorio.xime.util.manual
import com.melrorio.xime.util.sensitiveEditor
import java.io.File
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 键入统计的聚合器（单例）：在内存里累计上屏字数、选词与纠错，历史从 typing_stats.txt 恢复后
 * 与内存中的新计数合并。
 */
object TypingStats {

    /**
     * Guards data, dirty, the burst fields and the pending counters; every read or write of them
     * in this object happens inside synchronized(lock).
     */
    internal val lock = Any()
    // 加载独立于记录锁：读文件、解码期间不占用记录路径的锁。
    private val loadLock = Any()
    /**
     * One worker thread runs both the initial load and every save, so file writes never overlap
     * each other; the daemon flag lets the process exit without waiting for it.
     */
    private val io = Executors.newSingleThreadExecutor { r ->
        Thread(r, "typing-stats").apply { isDaemon = true }
    }

    /** 关闭统计时不采集新键入（不清除已有数据）。 */
    @Volatile
    var enabled = true
        /**
         * Volatile because recording() reads it without taking lock while setEnabled writes it.
         */
        private set

    /**
     * Non-null once init has run; it doubles as the initialised flag that makes later init calls
     * return early.
     */
    @Volatile
    private var appContext: Context? = null

    /** 历史已尝试从文件恢复（无文件或解码失败也算完成）。 */
    @Volatile
    private var loaded = false

    /**
     * ensureLoaded replaces this object with the merged result, so code must go through this field
     * under lock rather than hold on to an earlier reference.
     */
    internal var data = TypingStatsData()
    /**
     * Set by every recorded commit or pick and cleared by save when it encodes, so a queued save
     * with nothing new returns without writing.
     */
    internal var dirty = false

    // 连续键入的突发段：字间停顿不超过 [MAX_GAP_MS] 时累计，断开时由 [finishBurstLocked] 折算最佳速度。
    private var burstMs = 0L
    private var burstChars = 0L
    /**
     * elapsedRealtime of the last non-voice commit; 0 means none yet, which onCommit turns into a
     * gap of -1 so that a new burst starts.
     */
    private var lastTypedAt = 0L

    // 两次上屏之间累计的按键、删除、选词计数，上屏时并入对应组合后清零。
    internal var pendingKeys = 0L
    internal var pendingDeletes = 0L
    private var pendingPicks = 0L
    private var pendingFirstPicks = 0L

    /**
     * Read on every day and hour computation, so replacing it affects only counts recorded
     * afterwards.
     */
    @Volatile
    var zone: TimeZone = TimeZone.getDefault()

    fun today(): Int = dayOf(System.currentTimeMillis())

    /**
     * Shifts UTC milliseconds by the zone offset at that instant, then floor-divides by a day. For
     * example, ms 57_600_000 with offset 28_800_000 gives 86_400_000, which is local day 1.
     */
    private fun dayOf(ms: Long): Int = Math.floorDiv(ms + zone.getOffset(ms), DAY_MS).toInt()

    fun init(context: Context) {
        // Only the first call takes effect; contexts passed later are ignored.
        if (appContext != null) return
        val app = context.applicationContext
        appContext = app
        // The stored switch defaults to on, and enabled reflects it only after this line.
        enabled = SettingsPreferences.getPrefsPublic(app).getBoolean("typing_stats_enabled", true)
        // 历史在 IO 线程恢复，不阻塞调用方。
        io.execute { ensureLoaded() }
    }

    /** 从 typing_stats.txt 恢复历史，并把已记录的新计数合并进去；只执行一次。 */
    fun ensureLoaded() {
        // Fast path that skips the lock once loading is done; loaded is volatile, so this read
        // sees the write made inside lock.
        if (loaded) return
        synchronized(loadLock) {
            // Re-checked because another thread may have finished the load while this one waited
            // for loadLock.
            if (loaded) return
            // Any read error gives null, the same as a missing file. Before init, appContext is
            // null, so nothing is read and loaded still becomes true.
            val text = runCatching {
                appContext?.filesDir
                    ?.let { File(it, "typing_stats.txt") }
                    ?.takeIf { it.exists() }
                    ?.readText(Charsets.UTF_8)
            }.getOrNull()
            // Text that fails to decode, for example a non-numeric field, is dropped like a
            // missing file.
            val loadedData = text?.let { runCatching { TypingStatsData.decode(it) }.getOrNull() }
            synchronized(lock) {
                // Counts recorded before the load finished are added on top of the file's history.
                // The swap of data and the setting of loaded happen together under lock, so no
                // commit lands in the discarded object.
                if (loadedData != null) data = loadedData.plus(data)
                loaded = true
            }
        }
    }

    /** 仅读取设置。 */
    fun isEnabled(context: Context): Boolean =
        SettingsPreferences.getPrefsPublic(context).getBoolean("typing_stats_enabled", true)

    /**
     * Calls init first, so a first call here also sets up the context; the preference is then
     * persisted asynchronously by apply().
     */
    fun setEnabled(context: Context, value: Boolean) {
        init(context)
        enabled = value
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("typing_stats_enabled", value).apply()
    }

    /**
     * 是否采集：已启用、已初始化，且不处于 [manual]、[sensitiveEditor]
     * 或 [clipboardSearch] 状态。
     */
    internal fun recording(): Boolean =
        enabled && appContext != null && !manual && !sensitiveEditor && !clipboardSearch

    /**
     * 当前统计的副本。会在调用线程上同步恢复历史（若尚未恢复）。
     * 尚未结束的突发段若已够长，其速度也计入副本的最佳成绩。
     */
    fun snapshot(context: Context): TypingStatsData {
        init(context)
        // Loads synchronously on the caller's thread, so the first snapshot can block on reading
        // the file.
        ensureLoaded()
        return synchronized(lock) {
            val copy = data.copy()
            val ms = burstMs
            val bc = burstChars
            // A running burst of 300 characters over 60_000 ms gives 300 * 60_000 / 60_000 = 300
            // per minute; under MIN_SPEED_MS no rate is computed.
            val burstBest = if (ms >= MIN_SPEED_MS && bc > 0L) bc * 60_000L / ms else null
            // Only the copy's bestSpeed is raised; the live burst keeps running and is settled
            // into data later by finishBurstLocked.
            if (burstBest != null && burstMs >= MIN_BEST_MS &&
                burstBest > copy.bestSpeed) copy.bestSpeed = burstBest
            copy
        }
    }

    /**
     * 一段提交串落账。
     *
     * @param deleted 为真时只计入 [TypingStatsData.DELETE] 槽，不计分时、来源与组合
     * @param keyed 本段是否由按键打出；语音、手写来源不计键入节奏
     * @param combo 记账的组合；未传且来源为语音时记到 [TypingStatsCombo.VOICE]
     */
    fun onCommit(text: String, deleted: Boolean, source: TypingStatsData.Source, keyed: Boolean, combo: TypingStatsCombo? = null) {
        // A dropped commit also leaves the pending counters as they are.
        if (!recording()) return
        val n = TypingStatsText.countChars(text)
        // Text with zero counted characters is ignored and keeps the pending counters for the next
        // commit.
        if (n == 0L) return
        val now = System.currentTimeMillis()
        val day = dayOf(now)
        // Gaps use the monotonic clock, so wall-clock changes cannot distort them; the wall clock
        // is used only for day and hour.
        val t = SystemClock.elapsedRealtime()
        synchronized(lock) {
            if (!dirty) dirty = true
            // Deleted text goes only to the DELETE slot. The pending keys, deletes and picks are
            // discarded instead of being charged to a combo, and the burst and lastTypedAt stay
            // untouched.
            if (deleted) {
                data.add(day, TypingStatsData.DELETE, n)
                pendingKeys = 0L
                pendingDeletes = 0L
                pendingPicks = 0L
                pendingFirstPicks = 0L
            } else {
                data.add(day, TypingStatsData.TYPED, n)
                // 分时按本地钟点。
                data.hours[(Math.floorMod(now + zone.getOffset(now), DAY_MS) / HOUR_MS).toInt()] += n
                data.sources[source.ordinal] += n
                // Source has three entries, so rhythm holds only for keyed commits from KEYBOARD.
                val rhythm = keyed && source != TypingStatsData.Source.VOICE && source != TypingStatsData.Source.HANDWRITING
                if (rhythm) data.add(day, TypingStatsData.CHAR_KEYS, n)
                // 显式传入的组合优先；没传且是语音上屏则记到语音组合；均无则不记组合。
                val cb = combo
                    ?: if (source == TypingStatsData.Source.VOICE) TypingStatsCombo.VOICE else null
                // An existing entry takes the latest label. New entries are created only while
                // fewer than MAX_COMBOS exist; beyond that, the characters still count in the day
                // totals but in no combo.
                val cs = cb?.let { c ->
                    val existing = data.combos[c.id]
                    if (existing != null) {
                        if (existing.label != c.label) existing.label = c.label
                        existing
                    } else if (data.combos.size < MAX_COMBOS) {
                        TypingStatsData.ComboStats(c.id, c.label).also { data.combos[c.id] = it }
                    } else {
                        null
                    }
                }
                if (cs != null) {
                    cs.counts[TypingStatsData.COMBO_TYPED] += n
                    // 每个日序只计一次使用天数。
                    if (cs.counts[TypingStatsData.COMBO_VISITS] <= 0L ||
                        cs.counts[TypingStatsData.COMBO_LAST_DAY] != day.toLong()) {
                        cs.counts[TypingStatsData.COMBO_VISITS] = cs.counts[TypingStatsData.COMBO_VISITS] + 1L
                        cs.counts[TypingStatsData.COMBO_LAST_DAY] = day.toLong()
                    }
                    if (rhythm) {
                        cs.counts[TypingStatsData.COMBO_KEYS] += n
                        // Pending key presses and deletes are charged only when rhythm applies,
                        // while picks below are charged for every combo commit.
                        cs.counts[TypingStatsData.COMBO_KEY_PRESSES] += pendingKeys
                        cs.counts[TypingStatsData.COMBO_KEY_DELETES] += pendingDeletes
                    }
                    cs.counts[TypingStatsData.COMBO_PICKS] += pendingPicks
                    cs.counts[TypingStatsData.COMBO_FIRST_PICKS] += pendingFirstPicks
                }
                // 本段已结算，清零待计数器。
                pendingKeys = 0L
                pendingDeletes = 0L
                pendingPicks = 0L
                pendingFirstPicks = 0L
                // Voice commits leave the burst and lastTypedAt untouched, so the next keyboard
                // commit measures its gap from the earlier non-voice commit; scheduleSave still
                // runs.
                if (source == TypingStatsData.Source.VOICE) return@synchronized
                // 与上一段的间隔不超过 MAX_GAP_MS 才计入节奏与突发段，否则结束当前突发段。
                val gap = if (lastTypedAt > 0) t - lastTypedAt else -1L
                // With a previous commit at 10_000 and this one at 13_500, the gap of 3_500 is
                // added to WORD_GAP and the burst. A gap of 9_000 ends the burst, and this
                // commit's characters count toward no burst; it only sets the new start time.
                if (gap in 0..MAX_GAP_MS) {
                    data.add(day, TypingStatsData.WORD_GAP, gap)
                    data.add(day, TypingStatsData.CHAR_TIME, n)
                    if (cs != null) {
                        cs.counts[TypingStatsData.COMBO_KEY_TIME] += gap
                        cs.counts[TypingStatsData.COMBO_KEY_TIME2] += n
                    }
                    burstMs += gap
                    burstChars += n
                } else finishBurstLocked()
                lastTypedAt = t
            }
        }
        // Called outside lock; the write itself runs later on the io thread.
        scheduleSave()
    }

    /**
     * 记一次候选挑选：下标 0 计首选；correction 为纠错标记串，交给 [TypingStatsData.recordPick] 解析。
     * 选词数同时记入待计数器，下一次上屏时并入组合。
     */
    fun onCandidatePicked(index: Int, correction: String) {
        if (!recording()) return
        val day = today()
        synchronized(lock) {
            data.recordPick(day, index, correction)
            // Kept pending until the next non-deleted commit charges it to that commit's combo.
            pendingPicks++
            if (index == 0) pendingFirstPicks++
            dirty = true
        }
        scheduleSave()
    }

    /**
     * At most one save task waits in the queue; changes made before it runs are included, because
     * it encodes data only when it runs.
     */
    private val saveQueued = AtomicBoolean(false)

    /** Queues one write of the counts on the stats thread, unless one is already waiting. */
    private fun scheduleSave() {
        if (saveQueued.compareAndSet(false, true)) {
            io.execute {
                // Cleared before saving, so a change that arrives during the write queues another
                // save.
                saveQueued.set(false)
                save()
            }
        }
    }

    /** Writes the counts to typing_stats.txt (through a temporary file) when they changed. */
    private fun save() {
        val dir = appContext?.filesDir ?: return
        // Saving waits for the load, so the file is never overwritten with counts that lack the
        // history.
        ensureLoaded()
        val text = synchronized(lock) {
            // Encoding under lock gives a consistent text, and the file IO below runs outside lock
            // so recording is not blocked.
            if (!dirty) return
            dirty = false
            data.encode()
        }
        val tmp = File(dir, "typing_stats.txt.tmp")
        runCatching {
            tmp.writeText(text, Charsets.UTF_8)
            // The rename replaces the old file in one step, so an interrupted write leaves the
            // previous file intact. On a failed rename the temporary file is deleted; dirty was
            // already cleared, so these counts are written again only after a later change.
            if (!tmp.renameTo(File(dir, "typing_stats.txt"))) tmp.delete()
        }
    }

    /**
     * 持有 [lock] 时调用：突发段满 [MIN_BEST_MS]、[MIN_BEST_CHARS] 字时折算速度
     * （时长还需满 [MIN_SPEED_MS]），高于最佳成绩则更新；然后清零突发段。
     */
    private fun finishBurstLocked() {
        val ms = burstMs
        // A burst of 25 characters over 25_000 ms meets MIN_BEST_MS and MIN_BEST_CHARS but is
        // under MIN_SPEED_MS, so no rate results; 40 characters over 32_000 ms gives 40 * 60_000 /
        // 32_000 = 75 per minute.
        if (ms >= MIN_BEST_MS) {
            val chars = burstChars
            if (chars >= MIN_BEST_CHARS) {
                val rate = if (ms >= MIN_SPEED_MS && chars > 0L) chars * 60_000L / ms else null
                if (rate != null && rate > data.bestSpeed) data.bestSpeed = rate
            }
        }
        // Reset whether or not a rate was recorded, so the next burst starts empty.
        burstChars = 0L
        burstMs = 0L
    }

    private const val DAY_MS = 86_400_000L
    private const val HOUR_MS = 3_600_000L

    /** 突发段进最佳成绩的最短时长与最少字数。 */
    private const val MIN_BEST_MS = 20_000L
    private const val MIN_BEST_CHARS = 20L

    /** 折算每分钟速度所需的最短时长。 */
    private const val MIN_SPEED_MS = 30_000L

    /** 两段上屏之间仍算连续键入的最长间隔。 */
    private const val MAX_GAP_MS = 8_000L

    /** 组合统计的条数上限，满了不再新增。 */
    private const val MAX_COMBOS = 64
}
