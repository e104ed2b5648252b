/*
 * Supplies the content of the image strip's LazyRow. As a Function1 over LazyListScope it can be
 * passed directly as a lazy-list content lambda, and its invoke registers one keyed item per entry
 * of strip.images, each rendered by ClipboardImageStripItem with its index and the shared
 * arguments.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardImageHeight
import com.melrorio.xime.clipboard.ClipboardImageStrip
import com.melrorio.xime.clipboard.ClipboardKeyboardNavigation

/**
 * Of these fields only strip is read here; the rest are forwarded unchanged to every image item.
 */
internal class ClipboardImageStripItems(
    val strip: ClipboardImageStrip,
    val height: Float,
    val count: Int,
    val density: Density,
    val focusIndexState: MutableState<Int?>,
    val selectedKeys: Set<String?>,
    val navigation: ClipboardKeyboardNavigation,
    val label: String?,
    val keyMap: Map<String, Int?>,
    val columns: Int,
    val imageHeight: ClipboardImageHeight,
    val itemHeight: Float,
    val selectionState: MutableState<Set<String?>>,
    val onItemClick: Function1<String?, Unit>,
    val onItemLongClick: Function1<String?, Unit>,
    val gridState: LazyStaggeredGridState,
    val itemCoordinates: Array<LayoutCoordinates?>,
    val rowCoordinates: Array<LayoutCoordinates?>,
    val itemList: List<ClipboardCard?>,
    val anchorState: MutableState<LayoutCoordinates?>,
    val visibleState: MutableState<Boolean?>,
    val draggingState: MutableState<Boolean?>,
    val textScrollState: MutableState<ClipboardTextScrollState>
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        // Count and keys both come from strip.images, so the list must stay the same between the
        // two reads. Keys must be unique within the row, because a lazy list rejects duplicate
        // keys, and keying by image key lets each item's state follow its image when images are
        // added, removed or reordered. An empty images list gives an empty row.
        listScope.items(
            count = strip.images.size,
            key = { index -> strip.images[index].key }
        ) { index ->
            ClipboardImageStripItem(
                strip = strip,
                index = index,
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
    }

}
