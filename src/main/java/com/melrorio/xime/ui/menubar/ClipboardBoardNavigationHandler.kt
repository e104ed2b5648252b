/*
 * Turns one clipboard navigation key into changes of shared Compose state and returns true when
 * the key was consumed. The checks run in a fixed order. An open item or delete menu takes every
 * key first. Then selection mode can be left with cancel. Then, outside selection mode and
 * dialogs, menu and delete open menus anchored on the selected card. Confirm picks the selected
 * card, and the remaining keys move the selection, first by on-screen geometry and then by list
 * order. Every state object passed in is shared with the board UI, so writes here take effect on
 * the next composition.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates

import com.melrorio.xime.clipboard.ClipboardBoardContent
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardCell
import com.melrorio.xime.clipboard.ClipboardImage
import com.melrorio.xime.clipboard.ClipboardImageStrip
import com.melrorio.xime.clipboard.ClipboardKeyboardNavigation
import com.melrorio.xime.clipboard.ClipboardNavigation
import com.melrorio.xime.ui.common.CompactActionMenuEntry

import kotlin.math.abs

private class ClipboardBoardNavigationHandler(
    private val spanCount: Int,
    private val gridState: androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState,
    private val selectedKeyState: MutableState<String?>,
    private val itemMenuAnchorState: MutableState<ClipboardItemMenuAnchor?>,
    private val fallbackMenuAnchorState: MutableState<ClipboardItemMenuAnchor?>,
    private val menuCardsState: MutableState<List<ClipboardCard>?>,
    private val selectedIndexState: MutableState<Int>,
    private val selectionModeState: MutableState<Boolean>,
    private val dialogOpenState: MutableState<Boolean>,
    private val menuAnchorState: MutableState<ClipboardMenuAnchor?>,
    private val content: ClipboardBoardContent,
    private val imageStrip: ClipboardImageStrip,
    private val keyboardNavigation: ClipboardKeyboardNavigation,
    private val defaultKey: String?,
    private val cards: List<ClipboardCard>,
    private val visibleKeys: List<String>,
    private val menuOptions: List<ClipboardActionMenuOption>,
    private val itemMenus: Map<ClipboardCard, ClipboardBoardCardMenu>,
    private val onTextPicked: (String) -> Unit,
    private val onImagePicked: (ClipboardImage) -> Unit,
    private val cellCoordinates: Array<LayoutCoordinates?>,
    private val menuCoordinates: Array<LayoutCoordinates?>,
    private val entryGroups: Array<List<CompactActionMenuEntry>>
) : (ClipboardNavigation) -> Boolean {
    override fun invoke(navigation: ClipboardNavigation): Boolean {
        // The stored key counts only while it is still in visibleKeys, otherwise defaultKey is
        // used. If neither matches a card, this is null and the menu and delete branches do
        // nothing.
        val selectedCard = cards.firstOrNull { card ->
            card.key == (selectedKeyState.value?.takeIf { it in visibleKeys } ?: defaultKey)
        }
        // Any non-null anchor or menu card list means a menu is showing. In that case keys steer
        // the first entry group instead of the grid.
        val menuAnchor = itemMenuAnchorState.value ?: fallbackMenuAnchorState.value
        if (menuAnchor != null || menuCardsState.value != null) {
            val entries = entryGroups[0]
            when (navigation) {
                ClipboardNavigation.UP,
                ClipboardNavigation.LEFT -> {
                    // UP and LEFT both step back one entry, and the index stops at 0.
                    selectedIndexState.value = (selectedIndexState.value - 1).coerceAtLeast(0)
                }
                ClipboardNavigation.DOWN,
                ClipboardNavigation.RIGHT -> {
                    // The index stops at the last entry. With no entries the bound is coerced to
                    // 0, so the index cannot go negative.
                    selectedIndexState.value = (selectedIndexState.value + 1)
                        .coerceAtMost((entries.size - 1).coerceAtLeast(0))
                }
                ClipboardNavigation.CONFIRM -> {
                    // A missing or disabled entry leaves the menu open, but the key is still
                    // consumed. The menu state is cleared before onClick, so any menu state the
                    // entry's action sets is not overwritten afterwards.
                    entries.getOrNull(selectedIndexState.value)
                        ?.takeIf { entry -> entry.enabled }
                        ?.let { entry ->
                            itemMenuAnchorState.value = null
                            fallbackMenuAnchorState.value = null
                            menuCardsState.value = null
                            selectedIndexState.value = 0
                            entry.onClick.invoke()
                        }
                }
                // Cancel closes the menu but keeps selectedIndexState as it was.
                ClipboardNavigation.CANCEL -> {
                    itemMenuAnchorState.value = null
                    fallbackMenuAnchorState.value = null
                    menuCardsState.value = null
                }
                else -> Unit
            }
            // Every key is consumed while a menu is open, including ones the when ignores.
            return true
        }
        // In selection mode, cancel only leaves selection mode, and other keys fall through.
        if (selectionModeState.value && navigation == ClipboardNavigation.CANCEL) {
            selectionModeState.value = false
            return true
        }
        if (!selectionModeState.value &&
            !dialogOpenState.value &&
            navigation == ClipboardNavigation.MENU
        ) {
            selectedCard?.let { card ->
                val isPinned = content.pinned.any { pinned -> pinned.key == card.key }
                openItemMenu(
                    itemCoordinates = cellCoordinates,
                    itemMenus = itemMenus,
                    gridState = gridState,
                    imageStrip = imageStrip,
                    selectedIndexState = selectedIndexState,
                    menuCoordinates = menuCoordinates,
                    menuOptions = menuOptions,
                    menuAnchorState = itemMenuAnchorState,
                    card = card,
                    isPinned = isPinned
                )
            }
            // The key is consumed even when no card is selected and nothing opens.
            return true
        }
        if (!selectionModeState.value &&
            !dialogOpenState.value &&
            navigation == ClipboardNavigation.DELETE
        ) {
            selectedCard?.let { card ->
                val itemInfo = visibleCell(gridState, imageStrip, card.key)
                // The first entry of cellCoordinates serves as the board's coordinates. Its box is
                // measured in root coordinates, so the menu is placed in root space.
                val boardCoordinates = cellCoordinates[0]
                val boardBounds = boardCoordinates
                    ?.let { board -> boardCoordinates.findRootCoordinates().localBoundingBoxOf(board, true) }
                // If the card is not found by visibleCell or the board is not laid out, no menu
                // opens, and the key is still consumed.
                if (itemInfo != null && boardBounds != null) {
                    // The item's offset is added to the board's root-space corner to get its root
                    // position.
                    val itemLeft = boardBounds.left + itemInfo.offset.x
                    val itemTop = boardBounds.top + itemInfo.offset.y
                    val itemBounds = Rect(
                        left = itemLeft,
                        top = itemTop,
                        right = itemLeft + itemInfo.size.width,
                        bottom = itemTop + itemInfo.size.height
                    )
                    // The item box is clipped to the board, so a card that has partly scrolled out
                    // anchors on its visible part. For example, with the board top at 100 and an
                    // offset y of -30, itemTop is 70 and the clipped top is 100.
                    menuAnchorState.value = menuPosition(
                        menuCoordinates = menuCoordinates,
                        itemCoordinates = cellCoordinates,
                        gridState = gridState,
                        menuOptions = menuOptions,
                        itemBounds = Rect(
                            left = maxOf(itemBounds.left, boardBounds.left),
                            top = maxOf(itemBounds.top, boardBounds.top),
                            right = minOf(itemBounds.right, boardBounds.right),
                            bottom = minOf(itemBounds.bottom, boardBounds.bottom)
                        ),
                        placeBelow = true
                    )
                    selectedIndexState.value = 0
                    // A one-card menu list is what routes the next key into the menu branch above.
                    menuCardsState.value = listOf(card)
                }
            }
            return true
        }
        // In selection mode or with a dialog open, the key is left unconsumed so other handlers
        // can take it.
        if (selectionModeState.value || dialogOpenState.value) return false
        if (itemMenuAnchorState.value != null || fallbackMenuAnchorState.value != null || menuCardsState.value != null) return false
        if (navigation == ClipboardNavigation.CONFIRM) {
            // A card is picked only if the key resolves to a card, and only then is keyboard
            // navigation reset and closed. The key is reported as unconsumed either way.
            cards.firstOrNull { card ->
                card.key == (selectedKeyState.value?.takeIf { it in visibleKeys } ?: defaultKey)
            }?.let { target ->
                when (target) {
                    is ClipboardCard.Text -> onTextPicked(target.item.text)
                    is ClipboardCard.Image -> onImagePicked(target.item)
                }
                keyboardNavigation.reset()
                keyboardNavigation.onClose()
            }
            return false
        }
        val keys = cards.map { card -> card.key }
        val currentKey = selectedKeyState.value?.takeIf { it in visibleKeys } ?: defaultKey
        // Only cards the grid currently lays out become cells, each keyed by its item key as text.
        val cells = gridState.layoutInfo.visibleItemsInfo.map { item ->
            ClipboardCell(item.key.toString(), item.offset.x, item.offset.y, item.size.width, item.size.height)
        }
        selectedKeyState.value = if (keys.isEmpty()) {
            null
        } else {
            // A current key that is not found gives -1, which is coerced to the first card.
            val currentIndex = keys.indexOf(currentKey).coerceAtLeast(0)
            // When the current card is off screen there is no cell, so the list-order step below
            // is used.
            val currentCell = cells.firstOrNull { cell -> cell.key == keys[currentIndex] }
            // Nearest visible card lying in the pressed direction; sideways distance counts double
            val nearestKey = currentCell?.let { current ->
                val centerX = current.x + current.width / 2f
                val centerY = current.y + current.height / 2f
                // Only LEFT and RIGHT count as horizontal, and only RIGHT and DOWN count as
                // forward. Any other key that reaches here is scored as upward.
                val horizontal = navigation == ClipboardNavigation.LEFT || navigation == ClipboardNavigation.RIGHT
                val forward = navigation == ClipboardNavigation.RIGHT || navigation == ClipboardNavigation.DOWN
                cells
                    .filter { candidate -> candidate.key in keys && candidate.key != current.key }
                    .mapNotNull { candidate ->
                        val dx = candidate.x + candidate.width / 2f - centerX
                        val dy = candidate.y + candidate.height / 2f - centerY
                        val along = if (horizontal) dx else dy
                        val across = if (horizontal) dy else dx
                        // A candidate must lie more than 1 px ahead in the pressed direction. The
                        // sign flip makes this test work for backward keys.
                        if ((if (forward) along else -along) <= 1f) {
                            null
                        } else {
                            // For example, on DOWN a candidate 10 across and 100 ahead scores
                            // 10·2+100=120. One 80 across and 60 ahead scores 220, so the first
                            // one wins.
                            candidate to (abs(across) * 2f + abs(along))
                        }
                    }
                    .minByOrNull { scored -> scored.second }
                    ?.first
                    ?.key
            }
            // Otherwise step through the list order, a whole row at a time for vertical moves
            nearestKey ?: run {
                // Here a vertical step skips a whole row. With 3 columns, index 4 plus DOWN gives
                // index 7, which is clamped to the last card.
                val columns = spanCount.coerceAtLeast(1)
                val step = when (navigation) {
                    ClipboardNavigation.LEFT -> -1
                    ClipboardNavigation.RIGHT -> 1
                    ClipboardNavigation.UP -> -columns
                    ClipboardNavigation.DOWN -> columns
                    else -> 0
                }
                // Clamping keeps the selection on the first or last card at the edges. Keys other
                // than the four directions step by 0 and stay put.
                keys[(currentIndex + step).coerceIn(0, keys.lastIndex)]
            }
        }
        // Moving the selection is reported as unconsumed.
        return false
    }
}
