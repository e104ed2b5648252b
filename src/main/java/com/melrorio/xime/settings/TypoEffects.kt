/*
 * Loads measured typo-correction results from a bundled JSON asset and formats them as settings
 * text. Parsed data nests one Board per keyboard layout, one State per settings key and one Rate
 * per typo kind. stateKey builds the string used to pick a State from Board.states, and cleanText
 * and rateText format the chosen entries.
 */
package com.melrorio.xime.settings

import android.content.Context
import kotlinx.serialization.Serializable
import kotlin.math.roundToInt

/**
 * 打错字效果表的数据：从 `assets/typo_effects.json` 读取并缓存；
 * 找不到或解析失败时返回 null。
 */
object TypoEffects {

    /** typo_effects.json 的解析结果。 */
    @Serializable
    data class Table(
        val version: Int = 1,
        val measuredAt: String = "",
        val fullPinyin: Board = Board(),
        val nineKey: Board = Board(),
    )

    @Serializable
    data class Board(
        val cleanCases: Int = 0,
        val states: Map<String, State> = emptyMap(),
    )

    @Serializable
    data class State(
        val cleanBroken: Int = 0,
        val kinds: Map<String, Rate> = emptyMap(),
    )

    @Serializable
    data class Rate(
        val wordFirst: Double = 0.0,
        val wordTop3: Double = 0.0,
        val sentenceFirst: Double = 0.0,
        val sentenceTop3: Double = 0.0,
    )

    /**
     * Loading and caching are left to AssetJsonTable; table only forwards its result.
     */
    private val effects = AssetJsonTable("typo_effects.json", Table.serializer())

    fun table(context: Context): Table? = effects.get(context)

    /**
     * 把当前设置拼成效果表的 key：开启映射时为 `lead:<id>`，否则为 `nomap`；
     * 每种关掉的纠错再追加一个后缀。
     */
    fun stateKey(flypyEnabled: Boolean, lead: TypoStrength.Lead, types: Set<SpellingPatches.Typo>): String {
        /**
         * Suffixes are appended in the fixed order swap, extra, omit, so with mapping off and only
         * EXTRA enabled the key is "nomap-swap-omit".
         */
        val transpose = if (SpellingPatches.Typo.TRANSPOSITION in types) "" else "-swap"
        val extra = if (SpellingPatches.Typo.EXTRA in types) "" else "-extra"
        val omission = if (SpellingPatches.Typo.OMISSION in types) "" else "-omit"
        val flypy = if (flypyEnabled) "lead:${lead.id}" else "nomap"
        return flypy + transpose + extra + omission
    }

    fun cleanText(board: Board, state: State): String {
        val cases = board.cleanCases
        // A zero count gets its own sentence rather than reporting "0" broken cases.
        return if (state.cleanBroken == 0) {
            "没打错的 $cases 条少见词句，第一个候选都没被改掉。"
        } else {
            "没打错的 $cases 条少见词句里，${state.cleanBroken} 条的第一个候选被改掉。"
        }
    }

    /**
     * No scaling is applied, so 0.25 prints as "0%" and 12.5 rounds to "13%".
     */
    fun percent(value: Double): String = "${value.roundToInt()}%"

    /**
     * 一种打错法的结果文字：词 X 排第一、Y 进前三，句 P 排第一、Q 进前三；
     * showTop3 为假时只给词和句进前三的比例。
     */
    fun rateText(rate: Rate, showTop3: Boolean): String {
        return if (showTop3) {
            "词 ${percent(rate.wordFirst)} 排第一、${percent(rate.wordTop3)} 进前三，" +
                "句 ${percent(rate.sentenceFirst)} 排第一、${percent(rate.sentenceTop3)} 进前三"
        } else {
            "词 ${percent(rate.wordTop3)}、句 ${percent(rate.sentenceTop3)} 进前三"
        }
    }
}
