/*
 * Builds the composable content for one clipboard card and hands it to ClipboardRecordCard. Each
 * composition works out three flags from the card's key: whether it is selected, whether it is
 * focused by keyboard navigation, and whether its sensitive text stays masked. A collapsed flag is
 * also read from shared state. The instance is itself a composable lambda, so it can be passed
 * wherever card content is expected. While showing the card, it writes the card's on-screen bounds
 * into the shared positions map under the card's key, where other holders of the same map can read
 * them.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp

import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardImageHeight
import com.melrorio.xime.clipboard.ClipboardImageStrip
import com.melrorio.xime.clipboard.ClipboardKeyboardNavigation

/**
 * Content for one [ClipboardCard] on the board: works out whether it is selected, focused by
 * keyboard navigation or masked as sensitive, records its position and shows it with
 * [ClipboardRecordCard].
 */
internal class ClipboardBoardRecordCardSlot(
    private val selectedKeys: Set<String>,
    private val card: ClipboardCard,
    private val navigation: ClipboardKeyboardNavigation?,
    private val focusedKey: String?,
    private val modifier: Modifier,
    private val positions: MutableMap<String, Rect>,
    private val highlighted: Boolean,
    private val cardWidth: Dp?,
    private val cardPadding: Int,
    private val imageHeight: ClipboardImageHeight,
    private val cornerRadius: Float,
    private val boundsState: MutableState<Rect?>,
    private val onTap: (ClipboardCard) -> Unit,
    private val onLongPress: (ClipboardCard) -> Unit,
    private val gridState: LazyStaggeredGridState,
    private val strip: ClipboardImageStrip,
    private val itemCoordinates: Array<LayoutCoordinates?>,
    private val slotCoordinates: Array<LayoutCoordinates?>,
    private val list: MutableList<String>,
    private val pinned: Boolean,
    private val revealedKeys: MutableState<Set<String>>,
    private val collapsedState: MutableState<Boolean>,
    private val expandedState: MutableState<Boolean>,
    private val dragState: MutableState<Rect?>,
    private val dragTargetState: MutableState<Rect?>,
) : @Composable () -> Unit {
    /**
     * The revealed-keys and collapsed values are read here, during composition, so a change to
     * either state recomposes this card.
     */
    @Composable
    override fun invoke() {
        // Selection is plain key membership: with selectedKeys {"a", "b"}, a card keyed "b" is
        // selected and one keyed "c" is not.
        val isSelected = card.key in selectedKeys
        // Sensitive text stays masked until its key has been revealed.
        val maskSensitive = card is ClipboardCard.Text && card.item.sensitive && card.key !in revealedKeys.value
        val collapsed = collapsedState.value
        // All three conditions must hold, so with no navigation, or navigation that is not active,
        // no card is focused, whatever focusedKey holds.
        val isFocused = navigation != null && navigation.active && card.key == focusedKey
        // Arguments are positional and must follow ClipboardRecordCard's parameter order. The
        // position callback is chained after the caller's modifier. Each time the card is placed,
        // it overwrites the card's entry in positions with its bounds in root coordinates. Nothing
        // here removes an entry.
        ClipboardRecordCard(
            card,
            isSelected,
            highlighted,
            collapsed,
            isFocused,
            cardWidth,
            cardPadding,
            imageHeight,
            cornerRadius,
            maskSensitive,
            { onTap(card) },
            { onLongPress(card) },
            modifier
                .onGloballyPositioned { coords -> positions[card.key] = coords.boundsInRoot() },
        )
    }
}
