/*
 * Runs one action over a fixed card list, chosen by type: 0 toggles the cards' keys in a selection
 * set held in the state, and any other type passes the cards to a callback stored in the state.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.runtime.MutableState

import com.melrorio.xime.clipboard.ClipboardCard

private class ClipboardBoardCardAction(
    private val cards: List<ClipboardCard>,
    private val action: MutableState<Any>,
    private val type: Int
) : () -> Unit {
    override fun invoke() {
        when (type) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val currentSelection = action.value as Set<String>
                val cardKeys = cards.mapTo(linkedSetOf()) { card -> card.key }
                // Keys are removed only when every one is already selected. An empty card list
                // takes the add branch, which leaves the set unchanged. For example, selection {a}
                // with cards a and b becomes {a, b}.
                action.value = if (cardKeys.isNotEmpty() && currentSelection.containsAll(cardKeys)) {
                    currentSelection - cardKeys
                } else {
                    currentSelection + cardKeys
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val onCardAction = action.value as (List<ClipboardCard>) -> Unit
                onCardAction(cards)
            }
        }
    }
}
