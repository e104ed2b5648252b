/*
 * Puts two composable bodies behind one two-argument function. Kind 0 lays out a LazyColumn of
 * captions, and kind 1 forwards to GuideText.KeyGapLightSlider. The secondary constructors set
 * kind and fill the shared fields, whose meaning depends on kind. For kind 0, first is the
 * LazyListState, second the list and third the second callback. For kind 1, first and second are
 * the text and description and third is the range. In kind 0 the list content is remembered and
 * rebuilt only when one of its inputs changes.
 */
package com.melrorio.xime.ui.caption

import androidx.camera.core.internal.ViewPorts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.melrorio.xime.ui.settings.GuideText

import java.io.Serializable

import kotlin.ranges.ClosedFloatRange

class CaptionListOrSlider private constructor(
    val kind: Int,
    val first: Any?,
    val index: Int,
    val second: Serializable,
    val count: Int,
    val spacing: Float,
    val onFirst: (Any?) -> Unit,
    val third: Any?
) : (Any?, Any?) -> Any? {
    /**
     * index becomes firstCount in CaptionLazyListContent, which controls whether the leading
     * hidden item is shown.
     */
    constructor(
        state: LazyListState,
        index: Int,
        list: ArrayList<Any?>,
        count: Int,
        spacing: Float,
        onFirst: (Any?) -> Unit,
        onSecond: (Any?) -> Unit
    ) : this(0, state, index, list, count, spacing, onFirst, onSecond)

    /**
     * count carries the changed flags, which are OR-ed with 1 before reaching the slider.
     */
    constructor(
        text: String,
        description: String,
        spacing: Float,
        range: ClosedFloatRange,
        index: Int,
        onFirst: (Any?) -> Unit,
        count: Int
    ) : this(1, text, index, description, count, spacing, onFirst, range)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Any?, changed: Any?): Any? {
        when (kind) {
            0 -> {
                val state = first as LazyListState
                val list = second as ArrayList<Any?>
                val function = third as (Any?) -> Unit
                val flags = changed as Int
                val composer1 = composer as GapComposer
                // The body runs only when the composer's check on the changed flags allows it;
                // otherwise the group is skipped in the else branch.
                if (composer1.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    val modifier = Modifier.fillMaxSize(1.0f)
                    val padding = PaddingValues(vertical = 8.dp)
                    // Items are spaced 12 dp apart, and the list has 8 dp of vertical padding.
                    val arrangement = Arrangement.SpacedAligned(
                        12.dp, true,
                        `Arrangement$$ExternalSyntheticLambda1`(2)
                    )
                    // Every key is checked, in this order, so the composer's slots stay aligned.
                    val invalid = composer1.changed(index) or
                        // changedInstance compares the list by identity, so changing the list's
                        // contents in place does not count as a change here.
                        composer1.changedInstance(list) or
                        composer1.changed(count) or
                        composer1.changed(spacing) or
                        composer1.changed(onFirst) or
                        composer1.changed(function)
                    var content = composer1.rememberedValue()
                    // A new content object is built when any input changed or nothing has been
                    // remembered yet; otherwise the remembered object is reused.
                    if (invalid || content == Composer.Empty) {
                        content = CaptionLazyListContent(index, list, count, spacing, onFirst, function)
                        composer1.updateRememberedValue(content)
                    }
                    ViewPorts.LazyColumn(
                        modifier, state, padding, arrangement, null, null, false, null,
                        content as (Any?) -> Any?, composer1, 24966, 488
                    )
                } else {
                    composer1.skipToGroupEnd()
                }
            }
            else -> {
                // Every non-zero kind lands here. spacing is the slider's float argument and index
                // its int argument.
                GuideText.KeyGapLightSlider(
                    first as String,
                    second as String,
                    spacing,
                    third as ClosedFloatRange,
                    index,
                    onFirst,
                    composer as Composer,
                    updateChangedFlags(count or 1)
                )
            }
        }
        return Unit
    }
}
