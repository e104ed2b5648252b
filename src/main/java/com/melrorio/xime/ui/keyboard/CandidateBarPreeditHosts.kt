/*
 * A composable function object that makes two PreeditBubbleHost calls in a fixed order: first the
 * preedit bubble, then the preedit tab. Each host receives a visibility flag and a content object
 * built from the captured fields. preeditText, visuals, preferences and onPreeditSelected are
 * shared by both.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/** 依次构建预编辑泡泡与预编辑标签泡泡。 */
internal class PreeditBubbleStackContent(
    private val preeditEnabled: Boolean,
    private val preferences: KeyboardInputPreferences,
    private val forceShow: Boolean,
    private val secondBubbleEnabled: Boolean,
    private val secondBubbleHidden: Boolean,
    private val preeditText: String,
    private val visuals: CandidateBarVisuals,
    private val onPreeditSelected: (Int?) -> Unit,
    private val bubbleColor: Color,
    private val bubbleVisuals: CandidateBarVisuals,
    private val state: CandidateBarState,
    private val tabWidth: Float,
    private val widthPx: MutableState<Int>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Visible only when preedit is enabled and the preedit is either not placed on the top
        // line or forced. For example, preeditOnTopLine true with forceShow false hides it.
        PreeditBubbleHost(
            visible = preeditEnabled && (!preferences.preeditOnTopLine || forceShow),
            content = PreeditBubbleContent(
                preeditText = preeditText,
                visuals = visuals,
                onSelect = onPreeditSelected,
                bubbleColor = bubbleColor,
                bubbleVisuals = bubbleVisuals,
                preferences = preferences,
            ),
        )
        // These arguments are positional, so they must follow PreeditTabContent's constructor
        // order, from bubbleColor first to widthPx last.
        PreeditBubbleHost(
            visible = secondBubbleEnabled && !secondBubbleHidden,
            content = PreeditTabContent(
                bubbleColor, visuals, state, preeditText, preferences, tabWidth, onPreeditSelected, widthPx,
            ),
        )
    }
}
