/*
 * Builds the clipboard board's lazy staggered grid content in a fixed top-to-bottom order:
 * optional full-width banners, an empty-state message, pinned records, a divider, and then recent
 * records, which may be split around an image strip. ClipboardBoardItems holds all inputs and
 * callbacks as constructor values and runs as the grid's content block, so `invoke` runs again
 * whenever the grid rebuilds its items. Record items and select-all headers are added by `records`
 * and `sectionSelectAll`, which receive most values unchanged. The shared `MutableState` holders
 * for focus, pin scrolling, drag, menu and select-all are passed by reference, so every helper
 * sees and changes the same state.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.melrorio.xime.clipboard.ClipboardBoardContent
import com.melrorio.xime.clipboard.ClipboardImageHeight
import com.melrorio.xime.clipboard.ClipboardImageStrip
import com.melrorio.xime.clipboard.ClipboardKeyboardNavigation
import com.melrorio.xime.clipboard.ClipboardTab
import com.melrorio.xime.clipboard.ImagePasteFailure

import kotlinx.coroutines.CoroutineScope

/**
 * Implements `Function1<LazyStaggeredGridScope, Unit>`, the same type as a
 * `LazyStaggeredGridScope.() -> Unit` lambda, so an instance can be passed directly as the grid's
 * content. It holds no mutable fields of its own; any state it changes lives in the passed
 * `MutableState` holders and coordinate arrays.
 */
class ClipboardBoardItems(
    private val showIncognito: Boolean,
    private val showFull: Boolean,
    private val pasteFailure: ImagePasteFailure?,
    private val showScreenshotAccess: Boolean,
    private val entries: List<ClipboardEntryPreview>,
    private val clipboardContent: ClipboardBoardContent,
    private val imageStrip: ClipboardImageStrip?,
    private val onIncognitoClick: () -> Unit,
    private val colorScheme: ColorScheme,
    private val onFailureDismiss: () -> Unit,
    private val onFailurePaste: (ClipboardEntryId, ClipboardPasteMode) -> Unit,
    private val onFailureRetry: () -> Unit,
    private val onScreenshotGrant: () -> Unit,
    private val onScreenshotDismiss: () -> Unit,
    private val emptyMessage: String,
    private val clipboardTab: ClipboardTab,
    private val selectAllState: MutableState<Boolean>,
    private val selectedIds: Set<ClipboardEntryId>,
    private val multiSelect: Boolean,
    private val scope: CoroutineScope,
    private val gridState: LazyStaggeredGridState,
    private val pinnedState: MutableState<Boolean>,
    private val focusedState: MutableState<ClipboardRecordKey?>,
    private val imageHeight: ClipboardImageHeight,
    private val rowSpacing: Float,
    private val columnCount: Int,
    private val density: Density,
    private val navigation: ClipboardKeyboardNavigation,
    private val searchQuery: String,
    private val labels: Map<ClipboardEntryId, List<String>>,
    private val pageSize: Int,
    private val contentPadding: Float,
    private val menuState: MutableState<RecordMenuTarget?>,
    private val onItemClick: (RecordLongPressTarget) -> Unit,
    private val onItemLongClick: (RecordLongPressTarget) -> Unit,
    private val itemCoordinates: Array<LayoutCoordinates?>,
    private val headerCoordinates: Array<LayoutCoordinates?>,
    private val tabItems: List<Tab>,
    private val dragState: MutableState<ClipboardReorderDragState?>,
    private val stripPadding: Float,
    private val pinnedHeaderState: MutableState<ClipboardRecordKey?>,
    private val recentState: MutableState<ClipboardRecordKey?>,
) : Function1<LazyStaggeredGridScope, Unit> {
    // The order of the item calls below is the on-screen order. Moving a block moves that item in
    // the grid.
    override fun invoke(staggeredGrid: LazyStaggeredGridScope) {
        if (showIncognito) {
            // Banners and the divider use fixed string keys, so the grid keeps their identity as
            // other items come and go. Each key is added at most once per call, which matters
            // because Compose lazy layouts reject duplicate keys.
            staggeredGrid.item(key = "incognito", span = StaggeredGridItemSpan.FullLine) {
                IncognitoBanner(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 14.dp),
                    onClick = onIncognitoClick,
                )
            }
        }

        // All four banners use full-line spans and a 14dp bottom gap, so they stack above the
        // records regardless of `columnCount`.
        if (showFull) {
            staggeredGrid.item(key = "full", span = StaggeredGridItemSpan.FullLine) {
                FullClipboardBanner(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp),
                    colors = colorScheme,
                )
            }
        }

        // A null `pasteFailure` adds no banner. Otherwise the failure is passed to the banner with
        // its dismiss, paste and retry callbacks.
        pasteFailure?.let { failure ->
            staggeredGrid.item(key = "failure", span = StaggeredGridItemSpan.FullLine) {
                com.melrorio.xime.clipboard.ImagePasteFailureBanner(
                    failure = failure,
                    onDismiss = onFailureDismiss,
                    onPaste = onFailurePaste,
                    onRetry = onFailureRetry,
                    modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp),
                )
            }
        }

        // Any combination of the four banners can appear together. Each one is controlled only by
        // its own flag.
        if (showScreenshotAccess) {
            staggeredGrid.item(key = "screenshot-access", span = StaggeredGridItemSpan.FullLine) {
                ScreenshotPhotoAccessBanner(
                    onGrant = onScreenshotGrant,
                    onDismiss = onScreenshotDismiss,
                    modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp),
                )
            }
        }

        // The empty message depends on `entries`, not on `pinned` or `recent`. It has no key, so
        // the grid identifies it by position, and it can appear below any banners that are
        // showing.
        if (entries.isEmpty()) {
            staggeredGrid.item(span = StaggeredGridItemSpan.FullLine) {
                EmptyMessage(text = emptyMessage, tab = clipboardTab, colors = colorScheme)
            }
        }

        // The select-all header above the pinned group appears only in select-all mode with at
        // least one pinned record. For example, with select-all on, 0 pinned and 3 recent, only
        // the second header further down is added, and it gets `topSection = false`.
        if (selectAllState.value && clipboardContent.pinned.isNotEmpty()) {
            sectionSelectAll(
                staggered = staggeredGrid,
                entries = entries,
                selectedIds = selectedIds,
                clipboardContent = clipboardContent,
                multiSelect = multiSelect,
                scope = scope,
                gridState = gridState,
                pinnedState = pinnedState,
                focusedState = focusedState,
                topSection = true,
            )
        }

        // Reading both lists once means the pinned `records` call, the divider test and the recent
        // calls all work from the same lists within this pass.
        val pinned = clipboardContent.pinned
        val recent = clipboardContent.recent
        // Pinned records go first with `pinnedGroup = true`. The image strip is passed even here,
        // but its `before`/`after` lists are used only for the recent group.
        records(
            staggered = staggeredGrid,
            imageHeight = imageHeight,
            rowSpacing = rowSpacing,
            multiSelect = multiSelect,
            columnCount = columnCount,
            density = density,
            focusedState = focusedState,
            selectedIds = selectedIds,
            navigation = navigation,
            searchQuery = searchQuery,
            labels = labels,
            pageSize = pageSize,
            contentPadding = contentPadding,
            menuState = menuState,
            onItemClick = onItemClick,
            onItemLongClick = onItemLongClick,
            gridState = gridState,
            imageStrip = imageStrip,
            itemCoordinates = itemCoordinates,
            headerCoordinates = headerCoordinates,
            tabItems = tabItems,
            dragState = dragState,
            selectAllState = selectAllState,
            pinnedHeaderState = pinnedHeaderState,
            recentState = recentState,
            items = pinned,
            pinnedGroup = true,
        )

        // The divider appears only between two non-empty groups. For example, 2 pinned and 0
        // recent gives no divider, and 0 pinned and 5 recent gives none either.
        if (pinned.isNotEmpty() && recent.isNotEmpty()) {
            staggeredGrid.item(key = "pins-end", span = StaggeredGridItemSpan.FullLine) {
                PinsEndDivider(
                    colors = colorScheme,
                    clipboardContent = clipboardContent,
                    scope = scope,
                    gridState = gridState,
                    pinnedState = pinnedState,
                    multiSelect = multiSelect,
                )
            }
        }

        // The second select-all header sits above the recent records. It needs only non-empty
        // `recent`, so it can appear even when the pinned header does not.
        if (selectAllState.value && recent.isNotEmpty()) {
            sectionSelectAll(
                staggered = staggeredGrid,
                entries = entries,
                selectedIds = selectedIds,
                clipboardContent = clipboardContent,
                multiSelect = multiSelect,
                scope = scope,
                gridState = gridState,
                pinnedState = pinnedState,
                focusedState = focusedState,
                topSection = false,
            )
        }

        // Without an image strip all recent records are shown; otherwise they are split around it.
        val strip = imageStrip
        // In this branch `strip` is null, so `records` receives a null `imageStrip` along with the
        // full `recent` list.
        if (strip == null) {
            records(
                staggered = staggeredGrid,
                imageHeight = imageHeight,
                rowSpacing = rowSpacing,
                multiSelect = multiSelect,
                columnCount = columnCount,
                density = density,
                focusedState = focusedState,
                selectedIds = selectedIds,
                navigation = navigation,
                searchQuery = searchQuery,
                labels = labels,
                pageSize = pageSize,
                contentPadding = contentPadding,
                menuState = menuState,
                onItemClick = onItemClick,
                onItemLongClick = onItemLongClick,
                gridState = gridState,
                imageStrip = strip,
                itemCoordinates = itemCoordinates,
                headerCoordinates = headerCoordinates,
                tabItems = tabItems,
                dragState = dragState,
                selectAllState = selectAllState,
                pinnedHeaderState = pinnedHeaderState,
                recentState = recentState,
                items = recent,
                pinnedGroup = false,
            )
        } else {
            // The records placed before the image strip come from `strip.before`, not from
            // `recent`. The strip decides where the split falls.
            records(
                staggered = staggeredGrid,
                imageHeight = imageHeight,
                rowSpacing = rowSpacing,
                multiSelect = multiSelect,
                columnCount = columnCount,
                density = density,
                focusedState = focusedState,
                selectedIds = selectedIds,
                navigation = navigation,
                searchQuery = searchQuery,
                labels = labels,
                pageSize = pageSize,
                contentPadding = contentPadding,
                menuState = menuState,
                onItemClick = onItemClick,
                onItemLongClick = onItemLongClick,
                gridState = gridState,
                imageStrip = strip,
                itemCoordinates = itemCoordinates,
                headerCoordinates = headerCoordinates,
                tabItems = tabItems,
                dragState = dragState,
                selectAllState = selectAllState,
                pinnedHeaderState = pinnedHeaderState,
                recentState = recentState,
                items = strip.before,
                pinnedGroup = false,
            )

            // The strip item is added only when it has images. When `images` is empty, both
            // `before` and `after` are still emitted, so those records appear next to each other
            // with nothing between them.
            if (strip.images.isNotEmpty()) {
                // The strip uses `stripPadding` for its bottom gap instead of the fixed 14dp used
                // by the banners. It passes the same selection state and click callbacks as the
                // record items, so selecting and long-pressing work the same way there.
                staggeredGrid.item(key = "image-strip", span = StaggeredGridItemSpan.FullLine) {
                    ClipboardImageStripSurface(
                        strip = strip,
                        selectedIds = selectedIds,
                        multiSelect = multiSelect,
                        onItemClick = onItemClick,
                        onItemLongClick = onItemLongClick,
                        modifier = Modifier.fillMaxWidth().padding(bottom = stripPadding.dp),
                    )
                }
            }

            // Records after the strip come from `strip.after`. Every `records` call passes the
            // same `itemCoordinates`, `headerCoordinates` and state holders, so all groups record
            // into shared structures.
            records(
                staggered = staggeredGrid,
                imageHeight = imageHeight,
                rowSpacing = rowSpacing,
                multiSelect = multiSelect,
                columnCount = columnCount,
                density = density,
                focusedState = focusedState,
                selectedIds = selectedIds,
                navigation = navigation,
                searchQuery = searchQuery,
                labels = labels,
                pageSize = pageSize,
                contentPadding = contentPadding,
                menuState = menuState,
                onItemClick = onItemClick,
                onItemLongClick = onItemLongClick,
                gridState = gridState,
                imageStrip = strip,
                itemCoordinates = itemCoordinates,
                headerCoordinates = headerCoordinates,
                tabItems = tabItems,
                dragState = dragState,
                selectAllState = selectAllState,
                pinnedHeaderState = pinnedHeaderState,
                recentState = recentState,
                items = strip.after,
                pinnedGroup = false,
            )
        }
    }
}
