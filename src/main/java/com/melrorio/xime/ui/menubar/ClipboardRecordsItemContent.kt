/*
 * Renders one card of the clipboard records staggered grid. It takes the card at the given index,
 * works out a fixed height where one applies, and hands everything to ClipboardRecordCard with an
 * animated-item modifier. The shared state holders and coordinate arrays are passed on as they
 * are.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScopeImpl
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardImageHeight
import com.melrorio.xime.clipboard.ClipboardImageStrip
import com.melrorio.xime.clipboard.ClipboardKeyboardNavigation
import com.melrorio.xime.ui.theme.CyMotion

/** 记录瀑布流单卡；[items] 为当前列出的记录，[all] 为全集。 */
class ClipboardRecordsItemContent(
    val items: List<ClipboardCard>,
    val fixedRecords: Boolean,
    val imageHeight: ClipboardImageHeight,
    val pinnedHeight: Float,
    val pinsActuallyExpanded: Boolean,
    val cardTextPercent: Int,
    val density: Density,
    val selectedDelegate: MutableState<List<String>>,
    val pins: Set<String>,
    val keyboard: ClipboardKeyboardNavigation?,
    val focused: String?,
    val cardBounds: Map<String, Rect>,
    val cardMaxLines: Int,
    val stableRecordsHeight: Float,
    val focusedKeyDelegate: MutableState<String?>,
    val onSelectText: (ClipboardCard.Text) -> Unit,
    val onSelectImage: (ClipboardCard.Image) -> Unit,
    val gridState: LazyStaggeredGridState,
    val strip: ClipboardImageStrip,
    val recordsCoordinates: Array<LayoutCoordinates?>,
    val boardCoordinates: Array<LayoutCoordinates?>,
    val all: List<ClipboardCard>,
    val revealedDelegate: MutableState<String?>,
    val selectingDelegate: MutableState<Boolean>,
    val menuFocusDelegate: MutableState<Boolean>,
    val itemMenuDelegate: MutableState<ClipboardItemMenuAnchor?>,
) :
    (LazyStaggeredGridItemScopeImpl, Int, Composer, Int) -> Unit {
    override fun invoke(
        instance: androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScopeImpl,
        index: Int,
        composer: Composer,
        `$changed`: Int,
    ) {
        // The cast assumes the composer is always a GapComposer; any other Composer throws
        // ClassCastException here.
        val composer1 = composer as GapComposer
        var `$changed` = `$changed`
        // When neither bit of 6 is set, instance's state is unknown, so the composer is asked: 4
        // if it changed, 2 if not.
        if ((`$changed` and 6) == 0) {
            `$changed` = `$changed` or if (composer1.changed(instance)) 4 else 2
        }
        // Bits of 48 do the same for index: 32 when it changed, 16 when it did not.
        if ((`$changed` and 48) == 0) {
            `$changed` = `$changed` or if (composer1.changed(index)) 32 else 16
        }
        // 147 masks bits 1, 2, 16 and 128, and 146 means both parameters are unchanged, bit 128 is
        // set and bit 1 is clear. Example: $changed 0 with a changed instance and the same index
        // gives 20; 20 and 147 is 16, so the body runs.
        if (composer1.shouldExecute(`$changed` and 1, (`$changed` and 147) != 146)) {
            // The grid's item count must match items.size, or this lookup goes out of bounds.
            val card = items[index]
            // Every run of the body must close this group with the endReplaceGroup below.
            composer1.startReplaceGroup(-1981379114)
            // Fixed records give every card ClipboardPinnedRowHeight. Otherwise only LOW-height
            // images get a height, pinnedHeight in dp (96f gives 96.dp), and all other cards get
            // null.
            val cardHeight: Dp? =
                if (fixedRecords) {
                    ClipboardPinnedRowHeight
                } else {
                    when (card) {
                        is ClipboardCard.Image ->
                            if (imageHeight == ClipboardImageHeight.LOW) pinnedHeight.dp else null

                        else -> null
                    }
                }
            ClipboardRecordCard(
                cardTextPercent,
                density,
                selectedDelegate,
                pins,
                keyboard,
                focused,
                cardBounds,
                cardMaxLines,
                imageHeight,
                stableRecordsHeight,
                focusedKeyDelegate,
                onSelectText,
                onSelectImage,
                gridState,
                strip,
                recordsCoordinates,
                boardCoordinates,
                all,
                revealedDelegate,
                selectingDelegate,
                menuFocusDelegate,
                itemMenuDelegate,
                card,
                fixedRecords,
                cardHeight,
                with(instance) {
                    // Placement follows pinsActuallyExpanded, while fade-in and fade-out always
                    // use the visible and hidden panel specs.
                    Modifier.animateItem(
                        fadeInSpec =
                            CyMotion.panel<Float>(visible = true),
                        placementSpec =
                            CyMotion.panel<IntOffset>(visible = pinsActuallyExpanded),
                        fadeOutSpec =
                            CyMotion.panel<Float>(visible = false),
                    )
                },
            )
            composer1.endReplaceGroup()
        } else {
            // When skipping, the composer jumps past this item's group and keeps its earlier
            // output.
            composer1.skipToGroupEnd()
        }
    }
}
