/*
 * Renders one staggered-grid item as a sideways-scrolling strip of clipboard images.
 * ClipboardImageStripContent holds every value the strip needs. Its invoke builds a full-width
 * LazyRow of fixed height, animated with the grid's item animations, and hands the row's content
 * to a ClipboardImageStripItems instance that emits one item per image. Focus, selection, anchor,
 * visibility and dragging state holders pass through unchanged, so the images read and write the
 * same state as the rest of the board.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardImageHeight
import com.melrorio.xime.clipboard.ClipboardImageStrip
import com.melrorio.xime.clipboard.ClipboardKeyboardNavigation
import com.melrorio.xime.ui.theme.CyMotion

/**
 * Every constructor value is forwarded as is; height is a dp amount kept as Float and serves both
 * as the row's height and as an argument to each image item.
 */
internal class ClipboardImageStripContent(
    val height: Float,
    val expanded: Boolean,
    val imageHeight: ClipboardImageHeight,
    val strip: ClipboardImageStrip,
    val count: Int,
    val density: Density,
    val selectedKeys: Set<String?>,
    val navigation: ClipboardKeyboardNavigation,
    val label: String?,
    val keyMap: Map<String, Int?>,
    val columns: Int,
    val itemHeight: Float,
    val selectionState: MutableState<Set<String?>>,
    val onItemClick: Function1<String?, Unit>,
    val onItemLongClick: Function1<String?, Unit>,
    val gridState: LazyStaggeredGridState,
    val itemCoordinates: Array<LayoutCoordinates?>,
    val rowCoordinates: Array<LayoutCoordinates?>,
    val itemList: List<ClipboardCard?>,
    val focusIndexState: MutableState<Int?>,
    val anchorState: MutableState<LayoutCoordinates?>,
    val visibleState: MutableState<Boolean?>,
    val draggingState: MutableState<Boolean?>,
    val textScrollState: MutableState<ClipboardTextScrollState>
) {
    @Composable
    operator fun invoke(itemScope: LazyStaggeredGridItemScope) {
        // The row always takes the grid item's full width and exactly height dp vertically, so
        // height 120f gives a 120 dp strip.
        LazyRow(
            modifier = with(itemScope) {
                // animateItem is available only on LazyStaggeredGridItemScope, hence the
                // with(itemScope) block; fade-in and fade-out always use the open and closed panel
                // motions, while placement follows expanded.
                Modifier
                    .fillMaxWidth()
                    .height(height.dp)
                    .animateItem(
                        fadeInSpec = CyMotion.panel(true),
                        placementSpec = CyMotion.panel(expanded),
                        fadeOutSpec = CyMotion.panel(false)
                    )
            }
                .testTag("clipboard-image-strip"),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            content = remember(
                strip,
                count,
                density,
                selectedKeys,
                navigation,
                label,
                keyMap,
                columns,
                imageHeight,
                itemHeight,
                selectionState,
                onItemClick,
                onItemLongClick,
                gridState,
                itemCoordinates,
                rowCoordinates,
                itemList,
                height
            ) {
                // The items object is remembered against the listed keys, so LazyRow keeps one
                // content instance across recompositions. expanded and the five MutableState
                // holders are not keys, so a new holder instance reaches the items only after some
                // listed key changes; any new value the items read must be added to the key list.
                ClipboardImageStripItems(
                    strip = strip,
                    height = height,
                    count = count,
                    density = density,
                    focusIndexState = focusIndexState,
                    selectedKeys = selectedKeys,
                    navigation = navigation,
                    label = label,
                    keyMap = keyMap,
                    columns = columns,
                    imageHeight = imageHeight,
                    itemHeight = itemHeight,
                    selectionState = selectionState,
                    onItemClick = onItemClick,
                    onItemLongClick = onItemLongClick,
                    gridState = gridState,
                    itemCoordinates = itemCoordinates,
                    rowCoordinates = rowCoordinates,
                    itemList = itemList,
                    anchorState = anchorState,
                    visibleState = visibleState,
                    draggingState = draggingState,
                    textScrollState = textScrollState
                )
            }
        )
    }

}
