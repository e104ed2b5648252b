/*
 * Computes a pixel width for a candidate bar from one Int argument. It first asks an optional
 * caller-supplied lambda, and falls back to shownWidth with the measuring state captured here. Two
 * internal constructors fix the behavior through classId: one subtracts the padding from the
 * result and clamps at zero, the other returns the result as is. The caches and lists are held by
 * reference, so whatever shownWidth records in widthCache, measuredWidths or widthMap is seen by
 * every other holder of those maps.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.unit.Dp

/**
 * The private constructor is reached only through the two internal ones, which differ in the
 * lambda's nullability and in where density sits in their parameter lists.
 */
class CandidateBarWidthLambda private constructor(
    private val classId: Int,
    private val lambda: ((Int) -> Int?)?,
    private val density: androidx.compose.ui.unit.Density,
    private val pair: kotlin.Pair<Int, androidx.compose.ui.text.TextMeasurer>,
    private val widthCache: kotlin.collections.HashMap<Long, Int>,
    private val scope: androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl,
    private val shownItems: java.util.ArrayList<com.melrorio.xime.ui.keyboard.FixedCandidateItem>,
    private val isFixed: Boolean,
    private val candidates: kotlin.collections.List<String>,
    private val textWidths: com.melrorio.xime.ui.keyboard.CandidateTextWidths,
    private val packedKey: Long,
    private val index: Int,
    private val textMeasurer: androidx.compose.ui.text.TextMeasurer,
    private val measuredWidths: kotlin.collections.HashMap<Long, Int>,
    private val candidateTexts: kotlin.collections.List<String>,
    private val schemeMap: kotlin.collections.Map<Int, Int>,
    private val scheme: com.melrorio.xime.settings.DoublePinyinScheme,
    private val style: androidx.compose.ui.text.TextStyle,
    private val keySet: kotlin.collections.Set<Int>,
    private val widthMap: kotlin.collections.HashMap<kotlin.Pair<Int, Int>, Int>,
    private val spacing: Float,
    private val padding: Dp,
) : (Int) -> Int {
    // Width reduced by the padding, never below zero
    internal constructor(
        lambda: ((Int) -> Int?)?,
        density: androidx.compose.ui.unit.Density,
        pair: kotlin.Pair<Int, androidx.compose.ui.text.TextMeasurer>,
        widthCache: kotlin.collections.HashMap<Long, Int>,
        scope: androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl,
        shownItems: java.util.ArrayList<com.melrorio.xime.ui.keyboard.FixedCandidateItem>,
        isFixed: Boolean,
        candidates: kotlin.collections.List<String>,
        textWidths: com.melrorio.xime.ui.keyboard.CandidateTextWidths,
        packedKey: Long,
        index: Int,
        textMeasurer: androidx.compose.ui.text.TextMeasurer,
        measuredWidths: kotlin.collections.HashMap<Long, Int>,
        candidateTexts: kotlin.collections.List<String>,
        schemeMap: kotlin.collections.Map<Int, Int>,
        scheme: com.melrorio.xime.settings.DoublePinyinScheme,
        style: androidx.compose.ui.text.TextStyle,
        keySet: kotlin.collections.Set<Int>,
        widthMap: kotlin.collections.HashMap<kotlin.Pair<Int, Int>, Int>,
        spacing: Float,
        padding: Dp,
    ) : this(
        0, lambda, density, pair, widthCache, scope, shownItems, isFixed, candidates, textWidths, packedKey, index,
        textMeasurer, measuredWidths, candidateTexts, schemeMap, scheme, style, keySet, widthMap, spacing, padding,
    )

    // Full width as given by the lambda or measured
    internal constructor(
        lambda: (Int) -> Int?,
        pair: kotlin.Pair<Int, androidx.compose.ui.text.TextMeasurer>,
        widthCache: kotlin.collections.HashMap<Long, Int>,
        scope: androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl,
        shownItems: java.util.ArrayList<com.melrorio.xime.ui.keyboard.FixedCandidateItem>,
        isFixed: Boolean,
        candidates: kotlin.collections.List<String>,
        textWidths: com.melrorio.xime.ui.keyboard.CandidateTextWidths,
        packedKey: Long,
        index: Int,
        density: androidx.compose.ui.unit.Density,
        textMeasurer: androidx.compose.ui.text.TextMeasurer,
        measuredWidths: kotlin.collections.HashMap<Long, Int>,
        candidateTexts: kotlin.collections.List<String>,
        schemeMap: kotlin.collections.Map<Int, Int>,
        scheme: com.melrorio.xime.settings.DoublePinyinScheme,
        style: androidx.compose.ui.text.TextStyle,
        keySet: kotlin.collections.Set<Int>,
        widthMap: kotlin.collections.HashMap<kotlin.Pair<Int, Int>, Int>,
        spacing: Float,
        padding: Dp,
    ) : this(
        1, lambda, density, pair, widthCache, scope, shownItems, isFixed, candidates, textWidths, packedKey, index,
        textMeasurer, measuredWidths, candidateTexts, schemeMap, scheme, style, keySet, widthMap, spacing, padding,
    )

    /**
     * The argument is passed unchanged to both the lambda and shownWidth; this class does not
     * interpret it.
     */
    override fun invoke(columns: Int): Int {
        when (classId) {
            0 -> {
                // A null lambda yields null here, and a lambda may itself return null to ask for
                // the measured fallback.
                val columns1 = this.lambda?.invoke(columns)
                // A non-null columns1 already implies the lambda was present, so either kind of
                // null sends the call to shownWidth with every captured value plus the argument.
                val width = if (this.lambda != null && columns1 != null) columns1 else {
                    com.melrorio.xime.ui.keyboard.shownWidth(this.pair, this.widthCache, this.scope, this.shownItems, this.isFixed, this.candidates, this.textWidths, this.packedKey, this.index, this.density, this.textMeasurer, this.measuredWidths, this.candidateTexts, this.schemeMap, this.scheme, this.style, this.keySet, this.widthMap, this.spacing, this.padding, columns)
                }
                // Padding is converted with the captured density and rounded: 12 dp at density 2
                // takes 24 px off, so 300 becomes 276.
                val targetWidth = width - with(this.density) { this@CandidateBarWidthLambda.padding.roundToPx() }
                // A width smaller than the padding, such as 10 px against 24 px, would go to -14
                // and is clamped to 0.
                return if (targetWidth < 0) {
                    0
                } else {
                    targetWidth
                }
            }
            else -> {
                // The non-null assertion holds because only the second internal constructor sets a
                // nonzero classId, and its lambda parameter is non-nullable.
                val columns1 = this.lambda!!.invoke(columns)
                // No padding is subtracted on this path, so the value is returned exactly as the
                // lambda or shownWidth gives it.
                return columns1
                    ?: com.melrorio.xime.ui.keyboard.shownWidth(this.pair, this.widthCache, this.scope, this.shownItems, this.isFixed, this.candidates, this.textWidths, this.packedKey, this.index, this.density, this.textMeasurer, this.measuredWidths, this.candidateTexts, this.schemeMap, this.scheme, this.style, this.keySet, this.widthMap, this.spacing, this.padding, columns)
            }
        }
    }
}
