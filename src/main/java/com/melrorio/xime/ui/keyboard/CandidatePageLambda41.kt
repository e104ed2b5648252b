/*
 * Both constructors store their captures in the same shared fields, and invoke casts them back
 * according to classId, which the chosen constructor fixes. Branch 0 walks the state's association
 * candidates in order. It draws a divider before every candidate after the first, and it places
 * each clickable item in a movable group keyed by index and text. Branch 1 forwards title,
 * subtitle and color to SectionHeader, using its stored flags with bit 0 forced on.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import com.melrorio.xime.rime.RimeEngineLambda5
import kotlin.collections.MapsKt__MapsKt
import kotlin.uuid.UuidKt

/**
 * Two composable lambdas sharing one class: the association candidate row content ([classId] 0)
 * and a section header ([classId] 1).
 */
class CandidatePageLambda41 : Function2<Any?, Any?, Any?> {
    val classId: Int
    val primary: Any?
    val color: Long
    val secondary: Any?
    val intArg: Int

    /**
     * rowMaxLines is kept in intArg, and branch 0 passes it on to each CandidatePageItem.
     */
    constructor(state: CandidatePageState, color: Long, callbacks: CandidatePageCallbacks, rowMaxLines: Int) {
        classId = 0
        primary = state
        this.color = color
        secondary = callbacks
        intArg = rowMaxLines
    }

    /**
     * In this form intArg holds the caller's changed flags instead.
     */
    constructor(title: String, changed: Int, subtitle: String, color: Long) {
        classId = 1
        primary = title
        secondary = subtitle
        this.color = color
        intArg = changed
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                val state = primary as CandidatePageState
                val callbacks = secondary as CandidatePageCallbacks
                val changed = changedArg as Int
                val shouldRun = (changed and 3) != 2
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(1 and changed, shouldRun)) {
                    // Every candidate must be a String, or the cast below throws.
                    val iterator = state.associationCandidates.iterator()
                    var index = 0
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        val nextIndex = index + 1
                        // index can only go negative after Int overflow, so this guard fires only
                        // past Int.MAX_VALUE items.
                        if (index < 0) {
                            UuidKt.throwIndexOverflow()
                        }
                        val text = next as String
                        // With three candidates, indices 1 and 2 each get a divider, giving two
                        // dividers. The empty replace group for index 0 keeps the group keys
                        // positional.
                        if (index > 0) {
                            composer.startReplaceGroup(1162828552)
                            CandidatePageKt.FlexRowDivider_ek8zF_U(color, composer, 0)
                        } else {
                            composer.startReplaceGroup(1687973654)
                        }
                        composer.end(false)
                        // joinKey(index, text) ties each item's remembered click callback to that
                        // exact pair of index and text.
                        composer.startMovableGroup(1162832216, composer.joinKey(index, text))
                        val entry = CandidateEntry(text, 0, 6)
                        val textColor = state.textColor
                        // The non-short-circuit or makes both changed() calls run and record their
                        // inputs. The callback is rebuilt only when callbacks or index changed;
                        // otherwise the remembered one is reused.
                        val changedInputs = composer.changed(callbacks) or composer.changed(index)
                        var onClick = composer.rememberedValue()
                        if (changedInputs || onClick === Composer.Empty) {
                            onClick = RimeEngineLambda5(callbacks, index, 5)
                            composer.updateRememberedValue(onClick)
                        }
                        CandidatePageKt.CandidatePageItem_TgFrcIs(entry, onClick as () -> Unit, textColor, null, null,
                                false, intArg, composer, 0, 56)
                        composer.end(false)
                        index = nextIndex
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val title = primary as String
                val subtitle = secondary as String
                val composer = composerArg as Composer
                // Bit 0 is forced on, so an intArg of 6 becomes 7 before updateChangedFlags.
                val updateChangedFlags = Updater.updateChangedFlags(intArg or 1)
                MapsKt__MapsKt.SectionHeader_XO_JAsU(title, subtitle, color, composer, updateChangedFlags)
                return unit
            }
        }
    }
}
