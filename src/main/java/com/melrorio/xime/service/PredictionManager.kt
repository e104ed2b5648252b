package com.melrorio.xime.service

import android.util.Log
import com.melrorio.xime.association.AssociationManager
import com.melrorio.xime.association.AssociationService
import com.melrorio.xime.association.MalayCompletion
import com.melrorio.xime.association.WordCompletion
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.LetterLanguage
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.util.clipboardSearch
import com.melrorio.xime.util.continuesAssociationChain
import com.melrorio.xime.util.manual
import com.melrorio.xime.util.sensitiveEditor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 联想预测编排：英文补全、简繁桥接下的联想预测，以及用户输入的学习。
 */
internal class PredictionManager(
    val context: XimeInputMethodService,
    val serviceScope: CoroutineScope,
    val onPredictionResult: (List<String>) -> Unit,
    private val completionLanguage: () -> InputLanguage,
    private val traditionalBridge: () -> ScriptBridge?
) {
    /** 简繁转换的一对函数。 */
    class ScriptBridge(val toSimplified: (String) -> String, val toTraditional: (String) -> String)

    /** 链式联想的上下文。 */
    @Volatile
    var chainedContext: String? = null

    /** 是否跳过下一次预测。 */
    @Volatile
    var suppressNextPrediction: Boolean = false

    /** 紧随完整词之后的上下文。 */
    @Volatile
    var wholeWordContext: String? = null

    /** 学习任务的串行调度器。 */
    private val learningLane = Dispatchers.Default.limitedParallelism(1)

    private var _lastCommittedText: String = ""

    /** The end of what was committed last, the context the next prediction follows. */
    val lastCommittedText: String get() = _lastCommittedText

    /** 最新一次预测任务，结果交给 onPredictionResult。 */
    val latest = LatestPrediction(serviceScope, { text: String ->
        val afterWholeWord = text == wholeWordContext
        val chained = text == chainedContext
        val bridge = traditionalBridge()
        if (bridge == null) {
            // When the text equals the chained context, candidates that don't continue the chain
            // give an empty list rather than a partial one.
            val candidates = AssociationManager.predict(text, afterWholeWord, 20)
            ((if (!chained || continuesAssociationChain(candidates)) candidates else null)
                ?: emptyList())
                .map { it.text }
        } else {
            withContext(Dispatchers.Default) {
                // 先转简体联想，再把候选转回繁体
                val candidates = AssociationManager.predict(bridge.toSimplified(text), afterWholeWord, 20)
                val texts = ((if (!chained || continuesAssociationChain(candidates)) candidates else null)
                    ?: emptyList())
                    .map { it.text }
                // Skips the conversion call when there is nothing to convert.
                if (texts.isEmpty()) {
                    texts
                } else {
                    // Converting all candidates as one newline-joined string takes one conversion
                    // call instead of one per candidate, but only works if the conversion keeps
                    // the line count.
                    var converted = bridge.toTraditional(texts.joinToString("\n")).split('\n')
                    // 整体转换后行数对不上时逐条转换
                    if (converted.size != texts.size) {
                        converted = texts.map { bridge.toTraditional(it) }
                    }
                    // Different simplified candidates can convert to the same traditional text, so
                    // duplicates are dropped, keeping first-occurrence order.
                    converted.distinct()
                }
            }
        }
    }, onPredictionResult)

    val hasPendingPrediction: Boolean
        get() = latest.isPending

    fun invalidatePendingPredictions() {
        latest.invalidate()
    }

    /**
     * 英文联想：按当前字母语言补全，开启时并入英文短语候选。失败时返回空列表。
     */
    suspend fun getEnglishAssociations(input: String, limit: Int): List<String> {
        return try {
            val lang = completionLanguage()
            val importLang = LetterLanguage.of(lang)
            val predictions: List<String> = when {
                // With smart prediction off, predictions are empty, yet enabled phrase candidates
                // are still returned.
                !SettingsPreferences.isSmartPredictionEnabled(context) -> emptyList()
                importLang == null ->
                    // 内置英文词典联想。
                    withContext(Dispatchers.Default) {
                        AssociationService.getPredictions(input, context, limit)
                    }
                // Malay input containing an apostrophe falls through to the generic branch.
                importLang == LetterLanguage.MALAY && !input.contains('\'') -> {
                    // 马来语：不含撇号时走马来语补全。
                    MalayCompletion.complete(
                        input,
                        limit,
                        { word ->
                            WordCompletion.complete(
                                context, importLang, word, limit
                            )
                        },
                        // Affixed forms of the stem that the word list holds.
                        { stem, max ->
                            malayAffixedForms(stem).flatMap { form ->
                                WordCompletion.complete(context, importLang, form.dropLast(1), max * 4)
                                    .filter { it.startsWith(form, ignoreCase = true) }
                            }.distinct().take(max)
                        }
                    )
                }
                else ->
                    MalayCompletion.complete(
                        input, importLang.language,
                        { word ->
                            WordCompletion.complete(
                                context, importLang, word, limit
                            )
                        }
                    )
            }
            // 开启英文短语候选时，将短语候选置前合并。
            if (SettingsPreferences.getPrefsPublic(context)
                    .getBoolean("english_phrase_candidates", false)
            ) {
                // EnglishPhrases (a merged object that needs GlideLexicon and VietnameseTelex)
                // stays out of the build, and holds no phrase list: there are no phrases to add.
                val phrases = emptyList<String>()
                // Phrases are never cut: with limit 5 and 7 phrases, all 7 phrases come back; with
                // 2 phrases, up to 5 results in total.
                if (phrases.isNotEmpty())
                    (phrases + predictions).distinct().take(maxOf(limit, phrases.size))
                else predictions
            } else predictions
        } catch (e: Exception) {
            Log.e("PredictionManager", "English association failed", e)
            emptyList()
        }
    }

    fun learn(text: String) {
        val bridge = traditionalBridge()
        if (bridge == null) {
            AssociationManager.recordInput(text)
            return
        }
        // Bridged learning runs on a lane of parallelism 1, so recorded inputs keep their commit
        // order; the unbridged path records synchronously on the caller's thread.
        serviceScope.launch(learningLane) {
            AssociationManager.recordInput(bridge.toSimplified(text))
        }
    }

    fun recordInput(text: String) {
        // 手动模式、敏感输入框与剪贴板搜索时不学习。
        if (!manual && !sensitiveEditor && !clipboardSearch) {
            if (SettingsPreferences.isSmartPredictionEnabled(context)) {
                // Inputs arriving before initialization are dropped, not queued.
                if (AssociationManager.isInitialized()) {
                    learn(text)
                }
            }
        }
    }

    fun replaceCommittedText(text: String) {
        // Only the last 25 characters are kept; a 30-character text keeps its final 25.
        _lastCommittedText = text.takeLast(25)
    }
}

/**
 * The prefixed forms of a Malay stem, ber-/ter-/di-/se-/ke- as they are, meN-/peN- with the nasal
 * the first sound takes (k, p, t, s drop: kira → mengira, pukul → memukul, tulis → menulis,
 * sapu → menyapu), and the ke-…-an, pe-…-an, per-…-an confixes.
 */
internal fun malayAffixedForms(stem: String): List<String> {
    val word = stem.lowercase()
    if (word.length < 2 || !word.all { it in 'a'..'z' }) return emptyList()
    fun nasal(prefix: String): String {
        val first = word[0]
        return when {
            word.startsWith("sy") -> prefix + "n" + word
            first in "aeiough" -> prefix + "ng" + word
            first == 'k' -> prefix + "ng" + word.drop(1)
            first in "bfv" -> prefix + "m" + word
            first == 'p' -> prefix + "m" + word.drop(1)
            first in "cdjz" -> prefix + "n" + word
            first == 't' -> prefix + "n" + word.drop(1)
            first == 's' -> prefix + "ny" + word.drop(1)
            else -> prefix + word
        }
    }
    val ber = if (word[0] == 'r') "be$word" else "ber$word"
    return listOf(ber, "ter$word", "di$word", "se$word", nasal("me"), nasal("pe"),
        "ke${word}an", nasal("pe") + "an", "per${word}an")
}
