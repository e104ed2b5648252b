/*
 * Tracks first-time dictionary preparation as one shared StateFlow of State. Worker code calls
 * enter at each step and touch to report progress, while watchBuild runs a daemon thread that
 * polls build/ each second and passes counts of freshly written table files to touch. fraction and
 * notificationText turn a State into a progress value and notification text. logStall and
 * stallAdvice report a stall using lastChangeAt and the stack of the last recorded worker thread.
 */
package com.melrorio.xime.rime

import android.os.SystemClock
import com.melrorio.xime.platform.DeviceVendor
import com.melrorio.xime.util.FileLogger
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

// 首次准备词库时，把当前第几步、进度写给界面和通知看。分三步：
//   1. 复制安装包里的词库
//   2. 启动输入引擎
//   3. 编译词库（逐个输出 <词库名>.table.bin）
//
// 第三步的分数来自 build/ 目录里本次编译出来的文件数 / 方案要用到的词库数。
object PreparationProgress {

    enum class Step(val label: String) {
        COPY("复制安装包里的词库文件"),
        ENGINE("启动输入引擎"),
        COMPILE("编译词库"),
        DONE("完成"),
    }

    data class State(
        val step: Step? = null,
        val detail: String = "",
        val done: Int = 0,
        val total: Int = 0,
        // 进入当前步骤的时刻，SystemClock.elapsedRealtime()。
        val stepStartedAt: Long = 0,
        // 最后一次看到进展的时刻。
        val lastChangeAt: Long = 0,
    )

    // 这一步的进度占总进度的几成。分母是步骤数，DONE 不算进去。
    internal fun fraction(state: State): Float {
        val step = state.step ?: return 0f
        if (step == Step.DONE) return 1f
        val inStep = if (step == Step.COMPILE && state.total > 0)
            state.done.toFloat() / state.total else 0f
        /**
         * Each step before DONE is an equal third of the bar. For example, COMPILE (ordinal 2)
         * with 3 of 6 compiled gives (2 + 0.5) / 3 ≈ 0.83, and COPY always gives 0.
         */
        return ((step.ordinal + inStep) / (Step.entries.size - 1)).coerceIn(0f, 1f)
    }

    // 通知上显示什么。标题始终带"第几步 / 共几步"。
    internal fun notificationText(state: State): Pair<String, String> {
        val step = state.step?.takeIf { it != Step.DONE } ?: return "正在准备词库" to "首次使用需要几分钟，切到别的应用也会接着准备"
        val progress = if (step == Step.COMPILE && state.total > 0)
            "（${state.done}/${state.total}）" else ""
        // For example, COMPILE with 3/6 gives "第 3/3 步 编译词库（3/6）". The step total leaves out DONE.
        val title = "正在准备词库：第 ${step.ordinal + 1}/${Step.entries.size - 1} 步 ${step.label}$progress"
        return title to state.detail.ifEmpty { "首次使用需要几分钟，切到别的应用也会接着准备" }
    }

    /**
     * Uses binary units and truncates, so 1.5 MiB shows "1 MB". Anything under 1 KiB, including 0
     * bytes, shows "1 KB" because of coerceAtLeast.
     */
    internal fun sizeText(bytes: Long): String =
        if (bytes >= 1L shl 20) "${bytes shr 20} MB"
        else "${(bytes shr 10).coerceAtLeast(1)} KB"

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state

    // 这一步正在跑的那个线程，卡住时记下它的堆栈。
    @Volatile
    private var worker: Thread? = null

    private const val TAG = "PreparationProgress"
    private const val STACK_FRAMES = 20

    fun enter(step: Step, detail: String = "") {
        val now = SystemClock.elapsedRealtime()
        // DONE 之后没有在跑的事了，不再记着工作线程。
        worker = if (step == Step.DONE) null else Thread.currentThread()
        // Replaces the whole State, so done and total go back to 0 and both timestamps start at
        // now.
        _state.value = State(step, detail, stepStartedAt = now, lastChangeAt = now)
        FileLogger.w(TAG, "Step ${step.name} $detail".trimEnd())
    }

    // 记下卡住了多久、停在哪一步，以及工作线程的堆栈。
    fun logStall(stalledSeconds: Long) {
        val s = _state.value
        // The stack is a snapshot of another thread taken at this moment. When no worker is
        // recorded, the string is empty and the log says "(no worker thread)".
        val stack = worker?.stackTrace?.take(STACK_FRAMES)?.joinToString("\n    at ").orEmpty()
        FileLogger.w(TAG, "Stalled ${stalledSeconds}s at ${s.step?.name} \"${s.detail}\" " +
            "${s.done}/${s.total}" + if (stack.isEmpty()) " (no worker thread)" else "\n    at $stack")
    }

    // 按卡住的步骤、设备厂商和剩余空间给出提示。
    internal fun stallAdvice(step: Step, vendor: DeviceVendor, lowStorage: Boolean): List<String> = buildList {
        add("别切到别的应用，留在这一页等：切到后台时系统可能会暂停 CyIME，准备就停在那里。")
        // The storage hint is also shown whenever the stall is in COPY, even if lowStorage is
        // false.
        if (lowStorage || step == Step.COPY) {
            add("看看手机剩余空间：少于 300 MB 时词库可能写不下，复制、编译都会停住，先清理空间。")
        }
        // Branches on vendor's ordinal position. Any position not listed gets the generic battery
        // line.
        when (vendor.ordinal) {
            1 -> add("小米 / 红米（HyperOS、MIUI）：在系统设置 › 应用 › CyIME › 省电策略里选「无限制」，并允许自启动。")
            2, 3, 4, 5 -> add("在系统设置 › 应用 › CyIME 里把电池 / 耗电管理设为「允许后台运行」或「不限制」。")
            else -> add("在系统设置 › 应用 › CyIME › 电池里选「不限制」。")
        }
        add("然后点下面的「重新开始准备」：CyIME 会关掉重开再接着准备，已经编好的词库一般不用重编。")
        add("还是不动，点「导出日志」发给我们，日志里有停在哪一步。")
    }

    // 方案文件里 dictionary: 引用的词库名。
    private val DICTIONARY = Regex("""(?m)^[ \t]+dictionary:[ \t]*["']?([A-Za-z0-9_.\-]+)""")

    /**
     * The regex needs leading indentation, so only nested keys match. For example, "  dictionary:
     * luna_pinyin" yields luna_pinyin, and repeats collapse in the set.
     */
    internal fun dictionariesIn(schemaYaml: String): Set<String> =
        DICTIONARY.findAll(schemaYaml)
            .map { it.groupValues[1] }
            .filter { it.isNotEmpty() }
            .toSet()

    /**
     * A missing or unreadable schema file adds nothing instead of failing the whole lookup.
     */
    fun enabledDictionaries(rimeDir: File, schemas: List<String>): Set<String> =
        schemas.flatMap { runCatching { dictionariesIn(File(rimeDir, "$it.schema.yaml").readText()) }.getOrDefault(emptySet()) }
            .toSet()

    // 更新当前步骤的进展。fromWorker 为 true 时把调用线程记为工作线程。
    fun touch(detail: String, done: Int = _state.value.done, total: Int = _state.value.total, fromWorker: Boolean = true) {
        val current = _state.value
        // The polling thread passes fromWorker = false so that it never replaces the real worker.
        // No worker is recorded before the first step or after DONE.
        if (fromWorker && current.step != null && current.step != Step.DONE) {
            worker = Thread.currentThread()
        }
        // Identical updates leave the state as it is and keep lastChangeAt, so a repeating poll
        // does not hide a stall.
        _state.update { s ->
            if (s.detail == detail && s.done == done && s.total == total) s
            else s.copy(detail = detail, done = done, total = total,
                lastChangeAt = SystemClock.elapsedRealtime())
        }
    }

    // 已编好的词库数 / 方案要用到的词库数。只数本次写过的 <词库名>.table.bin。
    private fun buildCount(buildDir: File, enabled: Set<String>, since: Long): Pair<Int, Int> {
        // No dictionaries gives 0/0, which fraction and notificationText treat as having no
        // in-step progress.
        if (enabled.isEmpty()) return 0 to 0
        // A table file older than the start time (minus the slack) comes from an earlier run and
        // is not counted as done.
        val done = enabled.count { name -> File(buildDir, "$name.table.bin")
            .let { it.isFile && it.lastModified() >= since - CLOCK_SLACK_MS } }
        return done to enabled.size
    }

    // 文件修改时间与开始时刻比较时允许的误差。
    private const val CLOCK_SLACK_MS = 2_000L

    // 本次写过的文件里最新的那个，显示出来让人知道它在动。
    private fun buildDetail(buildDir: File, since: Long): String {
        // If build/ is missing, listFiles returns null and the text falls back to the checking
        // message.
        val latest = buildDir.listFiles().orEmpty()
            .filter { it.isFile && it.lastModified() >= since - CLOCK_SLACK_MS }
            .maxByOrNull { it.lastModified() }
        return latest?.let { "正在写 ${it.name}（${sizeText(it.length())}）" } ?: "正在检查哪些词库要重新编译"
    }

    // 每秒查一次 build/ 更新进度，返回的函数用来停下这个线程。
    fun watchBuild(buildDir: File, dictionaries: Set<String>, startedAt: Long = System.currentTimeMillis()): () -> Unit {
        // Cleared by the returned stop function; the loop checks it before each poll.
        val alive = AtomicBoolean(true)
        lateinit var loop: Runnable
        loop = Runnable {
            while (alive.get()) {
                try {
                    // startedAt is wall-clock time, so it compares directly with
                    // File.lastModified. The SystemClock times in State are a different clock.
                    val (done, total) = buildCount(buildDir, dictionaries, startedAt)
                    touch(buildDetail(buildDir, startedAt), done, total, fromWorker = false)
                } catch (_: Throwable) {
                    // 轻量计数，出错就跳过一次，别为进度显示拖垮主流程。
                }
                // Stopping also interrupts the thread, which ends it during the sleep instead of
                // after up to a second.
                try {
                    Thread.sleep(1_000)
                } catch (_: InterruptedException) {
                    return@Runnable
                }
            }
        }
        val thread = Thread({ loop.run() }, "prepare-progress")
        // As a daemon, the poller never keeps the process alive if stop is not called.
        thread.isDaemon = true
        thread.start()
        return {
            alive.set(false)
            thread.interrupt()
        }
    }
}
