/*
 * Turns an image strip into item content for an indexed lazy list. For each index it takes the
 * image card at that position and passes it to ClipboardBoardViewRecordCard. The shared board
 * state it holds (selection, focus, positions, coordinate arrays, drag and expansion states) is
 * passed through unchanged. Every image is shown at the same width. The class implements a
 * composable extension on LazyItemScope taking an index, so an instance can be given directly as a
 * list's item content.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardImageHeight
import com.melrorio.xime.clipboard.ClipboardImageStrip
import com.melrorio.xime.clipboard.ClipboardKeyboardNavigation

/**
 * Item content for one image card of a [ClipboardImageStrip], shown at a fixed width.
 */
internal class ClipboardBoardStripItemSlot(
    private val strip: ClipboardImageStrip,
    private val cardWidth: Dp,
    private val columns: Int,
    private val density: Density,
    private val collapsedState: MutableState<Boolean>,
    private val selectedKeys: Set<String>,
    private val navigation: ClipboardKeyboardNavigation?,
    private val focusedKey: String?,
    private val positions: MutableMap<String, Rect>,
    private val cardPadding: Int,
    private val imageHeight: ClipboardImageHeight,
    private val cornerRadius: Float,
    private val boundsState: MutableState<Rect?>,
    private val onTap: (ClipboardCard) -> Unit,
    private val onLongPress: (ClipboardCard) -> Unit,
    private val gridState: LazyStaggeredGridState,
    private val itemCoordinates: Array<LayoutCoordinates?>,
    private val slotCoordinates: Array<LayoutCoordinates?>,
    private val list: MutableList<String>,
    private val revealedKeys: MutableState<Set<String>>,
    private val expandedState: MutableState<Boolean>,
    private val dragState: MutableState<Rect?>,
    private val dragTargetState: MutableState<Rect?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index comes straight from the lazy list, so the item count it is given must match
        // the number of images in the strip, or this lookup goes out of range.
        val card = strip.images[index]
        // Arguments are positional, so their order must follow ClipboardBoardViewRecordCard's
        // parameter list. The card-specific values come last, and cardWidth goes in twice: as a
        // value and as a Modifier.width. That way every image card in the strip is laid out at
        // that same width.
        ClipboardBoardViewRecordCard(
            columns, density, collapsedState, selectedKeys, navigation, focusedKey, positions,
            cardPadding, imageHeight, cornerRadius, boundsState, onTap, onLongPress, gridState,
            strip, itemCoordinates, slotCoordinates, list, revealedKeys, expandedState,
            dragState, dragTargetState,
            card, false, cardWidth, Modifier.width(cardWidth),
        )
    }
}
