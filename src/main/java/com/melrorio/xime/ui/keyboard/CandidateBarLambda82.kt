/*
 * Lays out the candidate row of the bar in two stages chosen by classId. Stage 0 creates a
 * full-width BoxWithConstraints whose content is a copy of this object with classId 1. That stage
 * reads the box width, decides whether comments and dividers appear, counts how many toolbar
 * alternates fit when the toolbar is idle, and renders the row with a LazyRow. The width measurer,
 * the fit count, the side effect and the row content each live in the composer's remembered slots
 * and are rebuilt only when one of their inputs reports a change. The slots are read in a fixed
 * order, so that order must stay the same across runs.
 */
package com.melrorio.xime.ui.keyboard

import androidx.camera.core.internal.ViewPorts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.`SnackbarHostKt$$ExternalSyntheticLambda0`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import coil.util._Bitmaps
import com.melrorio.xime.settings.CandidateCommentMode

class CandidateBarLambda82(
    val density: Density,
    val textSizeSp: Int,
    val commentMode: CandidateCommentMode,
    val dividerWidth: Float,
    val visuals: CandidateBarVisuals,
    val candidates: List<String>,
    val selectedIndex: Int?,
    val toolbarItems: List<String>,
    val fontFamily: FontFamily,
    val chineseMode: Boolean,
    val state: CandidateBarState,
    val expanded: MutableState<Boolean>,
    val listState: LazyListState,
    val callbacks: CandidateBarCallbacks,
    val iconFontFamily: FontFamily,
    val extraItems: List<String>,
    val toolbarOpen: MutableState<Boolean>,
    val classId: Int,
) : Function3<Any?, Composer, Int, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?, composer: Composer, changed: Int) {
        when (classId) {
            0 -> {
                val shouldRender = (changed and 0x11) != 16
                if (composer.shouldExecute(changed and 1, shouldRender)) {
                    BoxWithConstraints(
                        Modifier.fillMaxWidth(1.0f), null,
                        rememberComposableLambda(
                            -1890054180,
                            CandidateBarLambda82(
                                density, textSizeSp, commentMode, dividerWidth, visuals, candidates,
                                selectedIndex, toolbarItems, fontFamily, chineseMode, state, expanded,
                                listState, callbacks, iconFontFamily, extraItems, toolbarOpen, 1
                            ),
                            composer
                        ),
                        composer, 3078, 6
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Stage 0 supplies this lambda as BoxWithConstraints content, which is where the
                // receiver for this cast comes from.
                val scope = receiver as BoxWithConstraintsScope
                var flags = changed
                // If the caller left the scope's change state unknown, the composer compares the
                // scope itself, so the skip test below uses fresh information.
                if ((flags and 6) == 0) {
                    flags = flags or (if (composer.changed(scope)) 4 else 2)
                }
                val shouldRender = (flags and 0x13) != 18
                if (composer.shouldExecute(flags and 1, shouldRender)) {
                    val maxWidth = scope.maxWidth.value
                    val fontScale = density.fontScale
                    val allowComments = candidateCommentsVisible(maxWidth, fontScale, textSizeSp, commentMode)
                    val showDividers = candidateDividersShown(4.0f, dividerWidth)
                    val dividerColor = visuals.textColor.copy(alpha = 0.12f)
                    // The toolbar counts as idle only when it is open, no candidates are listed
                    // and nothing is selected; only then are alternates trimmed to the width.
                    val toolbarIdle = toolbarOpen.value && candidates.isEmpty() && selectedIndex == null
                    val stripWidthPx = scope.constraints.maxWidth
                    val textSize = _Bitmaps.getSp(textSizeSp)
                    val showHint = chineseMode && state is CandidateBarState.AssociationOnly

                    val localDensity = composer.consume(LocalDensity)
                    val resolver = composer.consume(LocalFontFamilyResolver)
                    val direction = composer.consume(LocalLayoutDirection)
                    // Text widths depend on density, font resolver and layout direction, so a
                    // change in any of them discards the cached CandidateTextWidths.
                    val widthsChanged = composer.changed(localDensity) or composer.changed(resolver) or
                        composer.changed(direction.ordinal)
                    var widthsValue = composer.rememberedValue()
                    if (widthsChanged || widthsValue === Composer.Empty) {
                        widthsValue = CandidateTextWidths(
                            `SnackbarHostKt$$ExternalSyntheticLambda0`(direction, localDensity, resolver, 13)
                        )
                        composer.updateRememberedValue(widthsValue)
                    }
                    val widths = widthsValue as CandidateTextWidths

                    val alternatesSnapshot = toolbarItems
                    val countChanged = composer.changed(alternatesSnapshot) or composer.changed(toolbarIdle) or
                        composer.changed(stripWidthPx) or composer.changed(textSize)
                    // The fit count is recomputed when the list, idle flag, strip width, text
                    // size, font, divider width, hint flag or width measurer changes.
                    val fitChanged = countChanged or composer.changed(fontFamily) or composer.changed(dividerWidth) or
                        composer.changed(showHint) or composer.changed(widths)
                    var fitValue = composer.rememberedValue()
                    if (fitChanged || fitValue === Composer.Empty) {
                        // Number of alternates that fit in the strip width (at least one)
                        var fit: Int
                        if (toolbarIdle && !alternatesSnapshot.isEmpty()) {
                            // Each alternate is charged its measured text width plus dividerWidth,
                            // taken as dp, on both sides. Every item after the first also pays a 4
                            // dp gap.
                            val paddingPx = with(localDensity) { Dp(dividerWidth).roundToPx() } * 2
                            val primaryStyle = candidatePrimaryTextStyle(textSize, fontFamily, false)
                            val count = alternatesSnapshot.size
                            val spacingPx = with(localDensity) { Dp(4.0f).roundToPx() }
                            if (stripWidthPx > 0 && count != 0) {
                                var index = 0
                                var usedWidth = 0
                                // Example: with a 300 px strip, a 4 px gap and items of 88 px
                                // including padding, the ends reach 88, 180 and 272. The fourth
                                // would reach 364, so the loop breaks and fit is 3.
                                while (index < count) {
                                    val start = usedWidth + (if (index == 0) 0 else spacingPx)
                                    val text = candidateNumberedText(alternatesSnapshot[index], showHint, index)
                                    usedWidth = start + (widths.of(AnnotatedString(text), primaryStyle) + paddingPx)
                                    if (usedWidth > stripWidthPx) {
                                        break
                                    }
                                    index++
                                }
                                // When even the first alternate is too wide, the count is raised
                                // to one, so the row never claims zero items while width is
                                // available.
                                fit = if (index < 1) 1 else index
                            } else {
                                // A strip width of zero or less gives a fit of zero.
                                fit = 0
                            }
                            val size = alternatesSnapshot.size
                            if (fit > size) {
                                fit = size
                            }
                        } else {
                            // Outside the idle case nothing is trimmed, and the whole list counts
                            // as fitting.
                            fit = alternatesSnapshot.size
                        }
                        fitValue = fit
                        composer.updateRememberedValue(fitValue)
                    }
                    val fitCount = (fitValue as Number).toInt()
                    // One item more than fits is shown, capped at the list size. With fit 3 and
                    // five alternates, four appear, the last extending past the measured width.
                    var showCount = fitCount + 1
                    val size = alternatesSnapshot.size
                    if (showCount > size) {
                        showCount = size
                    }
                    // This is true only in the idle state and only when some alternates do not fit
                    // in the strip width.
                    val showExpand = toolbarIdle && !alternatesSnapshot.isEmpty() && fitCount < alternatesSnapshot.size

                    val effectChanged = composer.changed(expanded) or composer.changed(showExpand)
                    var effect = composer.rememberedValue()
                    // The effect object is rebuilt only when expanded or showExpand changes;
                    // SideEffect runs it after every successful composition.
                    if (effectChanged || effect === Composer.Empty) {
                        effect = CandidateBarLambda127(showExpand, expanded, 1)
                        composer.updateRememberedValue(effect)
                    }
                    SideEffect(effect as () -> Unit, composer)

                    // When showCount is smaller than the list, only a leading sublist of that
                    // length is handed to the row.
                    val shown = if (showCount < alternatesSnapshot.size) {
                        alternatesSnapshot.subList(0, showCount)
                    } else {
                        alternatesSnapshot
                    }
                    val modifier = Modifier.fillMaxWidth(1.0f)
                    val flingBehavior = rememberCandidateFlingBehavior(composer)
                    val arrangement = Arrangement.SpacedAligned(
                        Dp(4.0f), true, `Arrangement$$ExternalSyntheticLambda1`(2)
                    )
                    // Lists and state are compared by identity through changedInstance, so a new
                    // list object with equal contents still rebuilds the row content.
                    val rowChanged = composer.changedInstance(candidates) or composer.changed(callbacks) or
                        composer.changed(visuals) or composer.changed(allowComments) or
                        composer.changedInstance(state) or composer.changed(textSizeSp) or
                        // The divider colour is compared as its packed long value.
                        composer.changed(showDividers) or composer.changed(dividerColor.value.toLong()) or
                        composer.changed(fontFamily)
                    val contentChanged = composer.changed(iconFontFamily) or rowChanged or
                        composer.changed(dividerWidth) or composer.changedInstance(alternatesSnapshot) or
                        composer.changedInstance(shown) or composer.changed(chineseMode)
                    // extraItems enters only the outermost check, but a change there, like a
                    // change in any other group, produces a fresh CandidateBarLambda143.
                    val allChanged = contentChanged or composer.changedInstance(extraItems)
                    var rowContent = composer.rememberedValue()
                    if (allChanged || rowContent === Composer.Empty) {
                        val content = CandidateBarLambda143(
                            candidates, alternatesSnapshot, shown, callbacks, visuals, allowComments, state,
                            textSizeSp, showDividers, dividerColor, fontFamily, iconFontFamily, dividerWidth,
                            chineseMode, extraItems
                        )
                        composer.updateRememberedValue(content)
                        rowContent = content
                    }
                    // The row scrolls with listState and the shared candidate fling behavior, and
                    // its items are spaced 4 dp apart.
                    ViewPorts.LazyRow(
                        modifier, listState, null, arrangement, null, flingBehavior, false, null,
                        rowContent as (LazyListScope) -> Unit, composer, 100687878, 172
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
