/*
 * Singleton that lazily builds an n-gram fusion engine for next-word candidates, learns from words
 * the user commits, and offers import and export of that learning data. The functions initialize
 * and release share a generation counter, so an initialization that began before a release cannot
 * install its engine afterwards. The mutex lets only one initialization run at a time. The
 * learning cache is created once and passed into each new engine. Saves are debounced: recording
 * schedules one delayed save job, and flushing replaces it with an immediate one.
 */
package com.melrorio.xime.association

import android.content.Context
import android.util.Log
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.util.FileLogger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 智能预测管理器
 *
 * 使用 NgramFusionEngine 作为所有联想预测的接口。
 */
object AssociationManager {

    private val mutex = Mutex()
    /**
     * Only release increments this. initialize reads it on entry and gives up if it has changed,
     * so a release during a slow initialization discards that engine.
     */
    private val generation = AtomicLong(0)
    @Volatile
    private var fusionEngine: NgramFusionEngine? = null

    /** Singleton-owned cache used for personal learning import/export. */
    private var learningCache: UserNgramCache? = null

    /**
     * 异步初始化
     * @param context 应用上下文
     * @return true 初始化成功，false 初始化失败或已禁用
     */
    suspend fun initialize(context: Context): Boolean {
        val initGeneration = generation.get()
        // This fast path runs without the lock, so it is checked again at 46 under the mutex,
        // because another caller may have finished in between.
        if (fusionEngine != null) return true

        return withContext(Dispatchers.IO) {
            mutex.withLock {
                try {
                    if (initGeneration != generation.get()) return@withLock false
                    if (fusionEngine != null) return@withLock true
                    // When smart prediction is disabled, no engine is created and the result is
                    // false; a later call tries again.
                    if (!SettingsPreferences.isSmartPredictionEnabled(context)) return@withLock false
                    val engine = NgramFusionEngine(context.applicationContext, learningCache(context))
                    val success = engine.initialize()
                    if (success) {
                        // This locks the same monitor as the @Synchronized release, so the
                        // generation check and the assignment cannot interleave with release.
                        synchronized(this@AssociationManager) {
                            if (initGeneration != generation.get()) return@withLock false
                            fusionEngine = engine
                        }
                        true
                    } else {
                        false
                    }
                } catch (e: kotlinx.coroutines.CancellationException) { throw e } catch (e: Exception) {
                    FileLogger.e("AssociationManager", "Failed to initialize AssociationManager: ${e.message}", e)
                    false
                }
            }
        }
    }

    /**
     * 检查是否已初始化
     */
    fun isInitialized(): Boolean = fusionEngine != null

    /**
     * 记录词语到学习缓存，用于频率学习。
     *
     * @param word 用户上屏的词语
     */
    fun recordInput(word: String) {
        // Returns at once before initialization or after release, so words committed then are not
        // learned.
        val cache = fusionEngine?.userNgramCache ?: return
        val tokens = UserNgramCache.tokenize(word)
        if (tokens.isEmpty()) return
        synchronized(cache.stateLock) {
            cache.recentInputs.addAll(tokens)
            // Keep only the most recent 100 tokens
            if (cache.recentInputs.size > 100) {
                // Drops the oldest tokens: with 98 stored and 5 added, the size is 103, so indices
                // 0 to 2 are removed and the newest 100 remain.
                cache.recentInputs.subList(0, cache.recentInputs.size - 100).clear()
            }
            // Each adjacent pair is inserted as a bigram and each run of three as a trigram, with
            // count 1. For example, tokens a b c give (a,b), (b,c) and (a,b,c); a single token
            // gives none.
            tokens.windowed(2, 1).forEach { cache.bigramTrie.insert(1, it) }
            tokens.windowed(3, 1).forEach { cache.trigramTrie.insert(1, it) }
            cache.dirty = true
            val pending = cache.pendingSave
            // At most one delayed save waits at a time; inputs that arrive while it waits only set
            // dirty and rely on that save.
            if (pending == null || !pending.isActive) {
                val saveDelayMs = cache.saveDelayMs
                cache.pendingSave = cache.saveScope.launch(start = CoroutineStart.LAZY) {
                    delay(saveDelayMs)
                    cache.save()
                }.also { it.start() }
            }
        }
    }

    /** Flush pending learning edits by scheduling an immediate save. */
    fun flushLearning() {
        // Reads the field under the same monitor as learningCache(context), and does nothing if no
        // cache has been created yet.
        val cache = synchronized(this) { learningCache } ?: return
        synchronized(cache.stateLock) {
            if (cache.dirty) {
                // Only when there are unsaved edits is the waiting delayed save cancelled and
                // replaced by one that saves without waiting.
                cache.pendingSave?.cancel()
                cache.pendingSave = cache.saveScope.launch(start = CoroutineStart.LAZY) {
                    delay(0L)
                    cache.save()
                }.also { it.start() }
            }
        }
    }

    /** Merge external learning data into the managed learning cache. */
    suspend fun importLearningData(context: Context, data: PersonalLearningData, replaceExisting: Boolean) {
        val cache = learningCache(context)
        cache.initialize()
        cache.importData(data, replaceExisting)
    }

    /**
     * Creates the cache on the first call, using the application context, so initialize, import
     * and export all share one instance.
     */
    fun learningCache(context: Context): UserNgramCache =
        synchronized(this) {
            learningCache ?: UserNgramCache(context.applicationContext).also { learningCache = it }
        }

    /** Snapshot of the user's learning data. */
    suspend fun learningData(context: Context): PersonalLearningData {
        val cache = learningCache(context)
        cache.initialize()
        return cache.snapshot()
    }

    /**
     * 同步预测下一批候选词
     * IO 在协程内部，调用方无需关心线程
     *
     * @param contextText 上文文本
     * @param afterWholeWord true=整词后预测，false=拼音输入中逐键预测
     * @param topK 最大返回数量
     * @return 候选词列表
     */
    suspend fun predict(contextText: String, afterWholeWord: Boolean, topK: Int = 10): List<AssociationCandidate> =
        withContext(Dispatchers.IO) {
            // If the field is still null, reading it under the mutex waits for any initialization
            // in progress to finish.
            var engine = fusionEngine ?: mutex.withLock { fusionEngine }
            if (engine == null) return@withContext emptyList()

            try {
                // Filtering happens before take, so topK counts only usable candidates.
                usableCandidates(engine.fuseCandidates(contextText, afterWholeWord)).take(topK)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("AssociationManager", "Prediction failed", e)
                emptyList()
            }
        }

    /**
     * 主动触发用户数据持久化
     */
    suspend fun saveUserData() {
        // Throws IllegalStateException if no cache exists yet, that is, if neither initialize nor
        // import or export has called learningCache(context).
        val cache = learningCache ?: error("学习数据尚未加载")
        cache.save()
    }

    /** Prepares the predictions unless a text is being composed in [context] (the keyboard) right now. */
    suspend fun prepareIfInputIsIdle(context: Context): Boolean {
        // Skips preparation only when the context is the input service and its input text is not
        // empty; any other context goes on to initialize.
        if ((context as? XimeInputMethodService)?.candidateState?.value?.inputText?.isNotEmpty() == true) return false
        return initialize(context)
    }

    /**
     * 释放资源
     */
    @Synchronized
    fun release() {
        // The counter is incremented before the engine is cleared, so an initialization in flight
        // sees the change and does not reinstall its engine. The learning cache is kept.
        generation.incrementAndGet()
        fusionEngine = null
    }

    /**
     * Removes single ASCII letters such as "a" or "Z", and any text made only of ASCII punctuation
     * such as "?!". allMatch is true on empty input, so empty text is removed too.
     */
    internal fun usableCandidates(candidates: List<AssociationCandidate>): List<AssociationCandidate> =
        candidates.filter { candidate ->
            val text = candidate.text
            (text.length != 1 || (text[0] !in 'a'..'z' && text[0] !in 'A'..'Z')) &&
                !text.codePoints().allMatch { it.isAsciiPunctuation() } // drop punctuation-only candidates
        }

    /**
     * These four ranges cover the ASCII punctuation around digits and letters: 0x21 to 0x2F, 0x3A
     * to 0x40, 0x5B to 0x60 and 0x7B to 0x7E.
     */
    private fun Int.isAsciiPunctuation(): Boolean =
        this in '!'.code..'/'.code || this in ':'.code..'@'.code ||
            this in '['.code..'`'.code || this in '{'.code..'~'.code
}
