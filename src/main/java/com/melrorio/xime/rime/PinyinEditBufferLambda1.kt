/*
 * Provides one Function1 whose behaviour is picked by classId, with the boolean keepCase as the
 * only value any branch reads besides p1. invoke casts p1 to the type its branch expects, so the
 * caller must pair each id with the matching argument type, or a ClassCastException is thrown. Id
 * 0 normalizes a String, and id 1 builds SpellingPatches parts without reading p1. Ids 2 through
 * 21 write Compose semantics or a graphics layer and return Unit. Ids 22 through 26 choose
 * settings-page transitions, and every other id returns a CellDictionaryState copy.
 */
package com.melrorio.xime.rime

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.togetherWith
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.stateDescription

import com.melrorio.xime.settings.CellDictionaryState
import com.melrorio.xime.settings.SpellingPatches
import com.melrorio.xime.ui.settings.SettingsPageMotion

class PinyinEditBufferLambda1(
    private val classId: Int,
    private val keepCase: Boolean
) : Function1<Any?, Any?> {
    /**
     * Ids 1 and 23 through 26 never touch p1, so any value, including null, works for them.
     */
    override fun invoke(p1: Any?): Any? {
        val unit = Unit
        return when (classId) {
            // Uses the two-argument overload, so semicolons, wildcards and digits are all
            // stripped.
            0 -> PinyinEditBuffer.normalized(
                text = p1 as String,
                keepCase = keepCase,
            )
            1 -> {
                // One empty list instance is shared by both parts when the flag is false.
                val empty = emptyList<String>()
                // When the flag is true, each list starts with its quoted key line and is followed
                // by YAML list items wrapped by SpellingPatches.quote. Preedit gets one item, and
                // comment gets two, the first being a fixed xform rule.
                val preeditFormat = if (keepCase) {
                    listOf(
                        "\"translator/preedit_format\":",
                        "  - " + SpellingPatches.quote(""),
                    )
                } else {
                    empty
                }
                val commentFormat = if (keepCase) {
                    listOf(
                        "\"translator/comment_format\":",
                        "  - " + SpellingPatches.quote("xform/~//"),
                        "  - " + SpellingPatches.quote(""),
                    )
                } else {
                    empty
                }
                // Always returns both parts in this order, even when their line lists are empty.
                listOf(
                    SpellingPatches.Part("translator/preedit_format", preeditFormat),
                    SpellingPatches.Part("translator/comment_format", commentFormat),
                )
            }
            2 -> {
                val text = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                // The description written depends only on the flag.
                semantics.stateDescription = if (text) "" else ""
                unit
            }
            3 -> {
                val untilState = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.selected = untilState
                unit
            }
            4 -> {
                val z = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                // The node is marked disabled only when the flag is false; when it is true,
                // nothing is written, so the node keeps its default enabled state.
                if (!z) {
                    semantics.disabled()
                }
                unit
            }
            5 -> {
                val text = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                // Reports "ready" when the flag is true and "expanding" when it is false.
                semantics.stateDescription = if (text) "ready" else "expanding"
                unit
            }
            6 -> {
                val enabled = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                // Reports "off" when the flag is false.
                semantics.stateDescription = if (enabled) "" else "off"
                unit
            }
            7 -> {
                val text = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.selected = text
                unit
            }
            8 -> {
                val text1 = keepCase
                val semantics1 = p1 as SemanticsPropertyReceiver
                // When true, a fixed Chinese content description is set. The selected state
                // mirrors the flag in both cases.
                semantics1.contentDescription = if (text1) "连续语音：开" else ""
                semantics1.selected = text1
                unit
            }
            9 -> {
                val visible = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.contentDescription = if (visible) "" else ""
                semantics.selected = visible
                unit
            }
            10 -> {
                val visible = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.selected = visible
                // Adding Role.Checkbox lets accessibility services announce the selected state as
                // a checkbox state.
                semantics.role = Role.Checkbox
                unit
            }
            11 -> {
                val text = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.stateDescription = if (text) "" else ""
                unit
            }
            12 -> {
                val learning = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.selected = learning
                unit
            }
            13 -> {
                val text = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.selected = text
                unit
            }
            14 -> {
                val z = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.stateDescription = if (z) "" else ""
                unit
            }
            15 -> {
                val patch = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.selected = patch
                unit
            }
            16 -> {
                val schema = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.selected = schema
                unit
            }
            17 -> {
                val schema = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.selected = schema
                unit
            }
            18 -> {
                val foreground = keepCase
                val layer = p1 as GraphicsLayerScope
                // Alpha 0 makes the layer fully transparent when the flag is true, and 1 keeps it
                // opaque.
                layer.alpha = if (foreground) 0f else 1f
                unit
            }
            19 -> {
                val z = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.selected = z
                unit
            }
            20 -> {
                val active = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.selected = active
                unit
            }
            21 -> {
                val recording = keepCase
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.selected = recording
                unit
            }
            22 -> {
                val initial = p1 as AnimatedContentTransitionScope<*>
                // When the flag is false, neither side animates. Otherwise a null targetState
                // picks the pop pair, with targetContentZIndex -1 so the incoming page draws below
                // the outgoing one. Any other target picks the forward pair, with z-index 1 so the
                // new page draws on top.
                if (!keepCase) {
                    EnterTransition.None togetherWith ExitTransition.None
                } else if (initial.targetState == null) {
                    (SettingsPageMotion.popEnter togetherWith
                        SettingsPageMotion.popExit).also {
                        it.targetContentZIndex = -1f
                    }
                } else {
                    (SettingsPageMotion.enter togetherWith
                        SettingsPageMotion.exit).also {
                        it.targetContentZIndex = 1f
                    }
                }
            }
            23 -> {
                // Ids 23 through 26 each return one half of a motion pair, or None when the flag
                // is false.
                if (keepCase) SettingsPageMotion.enter else EnterTransition.None
            }
            24 -> {
                if (keepCase) SettingsPageMotion.exit else ExitTransition.None
            }
            25 -> {
                if (keepCase) SettingsPageMotion.popEnter else EnterTransition.None
            }
            26 -> {
                if (keepCase) SettingsPageMotion.popExit else ExitTransition.None
            }
            else -> {
                // Catches every id outside 0 through 26, including negative ones. copy changes
                // only learningEnabled and leaves every other field as it was.
                val state = p1 as CellDictionaryState
                state.copy(
                    learningEnabled = keepCase,
                )
            }
        }
    }
}
