/*
 * Renders one of two menu surfaces, picked by the constructor. Kind 0 hands page state, callbacks,
 * options, colour and modifier straight to SizedExpandedLeftRail. Kind 1 builds a tagged,
 * vertically scrolling column of compact menu rows. There, every entry shares one click callback,
 * wrapped per entry in a remembered ClipboardEntryLambda. Shared untyped fields are cast back in
 * invoke according to kind.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.ui.common.CompactActionMenuEntry
import com.melrorio.xime.ui.common.CompactMenuRow
import com.melrorio.xime.ui.common.CompactMenuStyle
import androidx.compose.material3.Text
import com.melrorio.xime.ui.menubar.ClipboardEntryLambda

/**
 * kind selects the branch in invoke; stateOrTag, callbacksOrStyle and modifierOrAction change type
 * with it.
 */
class CandidateMenuLambda private constructor(private val kind: Int, private val stateOrTag: Any?, private val callbacksOrStyle: Any?, private val items: List<*>, private val color: Long, private val modifierOrAction: Any?) {
    constructor(state: CandidatePageState, callbacks: CandidatePageCallbacks, options: List<*>, color: Long, modifier: Modifier, changed: Int) : this(0, state, callbacks, options, color, modifier)
    /**
     * Puts the text style in the callbacks slot and the click callback in the modifier slot.
     */
    constructor(tag: String, entries: List<*>, color: Long, style: TextStyle, onEntryClick: () -> Unit) : this(1, tag, style, entries, color, onEntryClick)

    @Composable
    operator fun invoke(composer: Any?, changed: Any?) {
        when (kind) {
            0 -> {
                val state = stateOrTag as CandidatePageState
                val callbacks = callbacksOrStyle as CandidatePageCallbacks
                val modifier = modifierOrAction as Modifier
                // The stored Long is rebuilt into a Color from its unsigned packed bits before
                // being passed on.
                SizedExpandedLeftRail(state, callbacks, items, Color(color.toULong()), modifier)
            }
            else -> {
                val menuTag = stateOrTag as String
                val menuStyle = callbacksOrStyle as TextStyle
                val onEntryClick = modifierOrAction as () -> Unit
                val style = menuStyle
                val entryClick = onEntryClick
        val invisibleMenuEntries = listOfNotNull<String>(null, null)
                val tint = Color(color.toULong())
                // The tag on the column lets tests find the menu, and scrolling keeps long entry
                // lists reachable.
                Column(
                    modifier = Modifier
                        .testTag(menuTag)
                        .verticalScroll(rememberScrollState())
                        .padding(vertical = CompactMenuStyle.SurfacePadding)
                ) {
                    invisibleMenuEntries.forEach { entry ->
                        val label = entry
                        Text(
                            text = label,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = CompactMenuStyle.HorizontalPadding, vertical = CompactMenuStyle.VerticalPadding),
                            color = tint.copy(alpha = 0.7f),
                            style = style
                        )
                    }

                    // For kind 1, items must hold CompactActionMenuEntry values, or this cast
                    // fails.
                    for (element in items as List<CompactActionMenuEntry>) {
                        val entry = element
                        // Remembered per callback and entry, so each row keeps the same click
                        // object while those are unchanged.
                        val clickAction = remember(entryClick, entry) { ClipboardEntryLambda(onEntryClick, entry, 1) }
                        // A row gets a test tag only when its entry has one, and it falls back to
                        // the menu tint when the entry sets no tint.
                        CompactMenuRow(
                            label = entry.label,
                            onClick = clickAction,
                            modifier = entry.tag?.let { Modifier.testTag(it) } ?: Modifier,
                            icon = entry.icon,
                            enabled = entry.enabled,
                            iconTint = entry.tint ?: tint
                        )
                    }
                }
            }
        }
    }
}
