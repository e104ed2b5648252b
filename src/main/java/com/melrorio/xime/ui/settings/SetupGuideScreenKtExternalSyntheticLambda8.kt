/*
 * Renders one string in a way chosen by classId, out of eleven numbered cases and a fallback.
 * Cases 1 to 8 read the change flags and skip their group when the composer allows. They draw the
 * string as plain text, as a delete icon's description, inside a reset question, in upper case, or
 * as scrollable text. Cases 0, 9, 10 and the fallback hand the string to another composable
 * through invokeComposable.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.i18n.invokeComposable

/**
 * text is the only data each case uses, and classId picks the case once at construction.
 */
class SetupGuideScreenKtExternalSyntheticLambda8(
    @JvmField val text: String,
    @JvmField val classId: Int
) : Function2<Any?, Any?, Any?> {

    // The middle argument is not used; the last one selects the lambda body
    constructor(text: String, ignored: Int, classId: Int) : this(text, classId)

    /**
     * changed is cast to Int only in cases 1 to 8, and every case returns Unit.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                // Branches 0, 9, 10 and the fallback ignore the incoming changed value.
                invokeComposable(composer as Composer) { PluginEntries.FactLine(text) }
                return unit
            }
            1 -> {
                val changedFlags = changed as Int
                val gapComposer = composer as GapComposer
                // The first argument is false only when the low two bits are exactly 2. For
                // example, changed=2 gives false and changed=3 or 0 gives true. Cases 1 to 8 share
                // this check.
                if (gapComposer.shouldExecute((changedFlags and 3) != 2, changedFlags and 1)) {
                    // Cases 1, 3, 4 and 5 are identical: the string is shown with default style
                    // and color.
                    UiTextKt.Text__4IGK_g(
                        text, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        null, gapComposer, 0, 0, 131070
                    )
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            2 -> {
                val changedFlags = changed as Int
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute((changedFlags and 3) != 2, changedFlags and 1)) {
                    // The icon's content description names the item, as in "删除「name」" (delete
                    // 「name」), so screen readers say what will be removed.
                    invokeComposable(gapComposer) { Icon(Icons.Filled.Delete, "删除「" + text + "」") }
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            3 -> {
                val changedFlags = changed as Int
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute((changedFlags and 3) != 2, changedFlags and 1)) {
                    UiTextKt.Text__4IGK_g(
                        text, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        null, gapComposer, 0, 0, 131070
                    )
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            4 -> {
                val changedFlags = changed as Int
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute((changedFlags and 3) != 2, changedFlags and 1)) {
                    UiTextKt.Text__4IGK_g(
                        text, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        null, gapComposer, 0, 0, 131070
                    )
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            5 -> {
                val changedFlags = changed as Int
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute((changedFlags and 3) != 2, changedFlags and 1)) {
                    UiTextKt.Text__4IGK_g(
                        text, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        null, gapComposer, 0, 0, 131070
                    )
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            6 -> {
                val changedFlags = changed as Int
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute((changedFlags and 3) != 2, changedFlags and 1)) {
                    // The string is wrapped into a question asking whether 「text」 should be
                    // restored to its default.
                    UiTextKt.Text__4IGK_g(
                        "「" + text + "」恢复默认？", null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, gapComposer, 0, 0, 131070
                    )
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            7 -> {
                val changedFlags = changed as Int
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute((changedFlags and 3) != 2, changedFlags and 1)) {
                    // Kotlin's uppercase() does not depend on the device locale, so the same text
                    // shows in upper case on every device.
                    UiTextKt.Text__4IGK_g(
                        text.uppercase(), null, 0L, 0L, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, gapComposer, 0, 0, 131070
                    )
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            8 -> {
                val changedFlags = changed as Int
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute((changedFlags and 3) != 2, changedFlags and 1)) {
                    invokeComposable(gapComposer) {
                        // The scroll state is remembered inside the composable, so its position
                        // survives recomposition. The text scrolls vertically when it is taller
                        // than its space.
                        val state = rememberScrollState()
                        val modifier = Modifier.verticalScroll(state)
                        UiTextKt.Text__4IGK_g(
                            text, modifier, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                            null, null, currentComposer, 0, 0, 131068
                        )
                    }
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
            9 -> {
                // The string is shown as a legend note.
                invokeComposable(composer as Composer) { LegendNote(text) }
                return unit
            }
            10 -> {
                // The string is passed to HapticModeIllustration.
                invokeComposable(composer as Composer) { HapticModeIllustration(text) }
                return unit
            }
            else -> {
                // Any classId outside 0 to 10 lands here and draws a LegendField.
                invokeComposable(composer as Composer) { LegendField(text) }
                return unit
            }
        }
    }
}
