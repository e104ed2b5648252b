/*
 * Connects keyboard navigation to the clipboard board when a navigation object is present.
 * Invoking the class builds a ClipboardBoardViewLambda65 from the captured grid state, the mutable
 * selection, drag and hover states, the content, strip, lists and coordinate arrays, and attaches
 * it to the navigation. Without a navigation the call does nothing.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import com.melrorio.xime.clipboard.ClipboardBoardContent
import com.melrorio.xime.clipboard.ClipboardImageStrip
import com.melrorio.xime.clipboard.ClipboardKeyboardNavigation

/**
 * The MutableState holders and arrays are object references, so the attached
 * ClipboardBoardViewLambda65 works on the same instances this class was built with, and writes
 * made through either one are visible to the other.
 */
internal class ClipboardBoardViewLambda27(
    private val `$columns`: Int,
    private val `$gridState`: LazyStaggeredGridState,
    private val `$selectedIndex`: MutableState<*>,
    private val `$selectedPinned`: MutableState<*>,
    private val `$expandedGroupId`: MutableState<*>,
    private val `$dragItemId`: MutableState<*>,
    private val `$dragFromIndex`: MutableState<*>,
    private val `$selectionOrder`: MutableState<*>,
    private val `$selectionIndex`: MutableState<*>,
    private val `$hovered`: MutableState<*>,
    private val `$content`: ClipboardBoardContent,
    private val `$strip`: ClipboardImageStrip,
    private val `$navigation`: ClipboardKeyboardNavigation?,
    private val `$query`: String,
    private val `$items`: List<*>,
    private val `$pinnedItems`: List<*>,
    private val `$images`: List<*>,
    private val `$itemCoords`: Map<*, *>,
    private val `$onSelect`: Function1<*, *>,
    private val `$onDismiss`: Function1<*, *>,
    private val `$tabCoords`: Array<LayoutCoordinates?>,
    private val `$imageCoords`: Array<LayoutCoordinates?>,
    private val `$paneItems`: Array<List<*>>,
) : Function0<Unit> {
    override fun invoke() {
        // Copying the nullable field into a local lets the null check below smart-cast it, so the
        // non-null value can be passed on.
        val navigation = `$navigation`
        if (navigation != null) {
            // Each invocation creates a new wrapper, so calling this twice attaches two separate
            // objects that hold the same captured values.
            navigation.attach(
                ClipboardBoardViewLambda65(
                    `$columns`,
                    `$gridState`,
                    `$selectedIndex`,
                    `$selectedPinned`,
                    `$expandedGroupId`,
                    `$dragItemId`,
                    `$dragFromIndex`,
                    `$selectionOrder`,
                    `$selectionIndex`,
                    `$hovered`,
                    `$content`,
                    `$strip`,
                    navigation,
                    `$query`,
                    `$items`,
                    `$pinnedItems`,
                    `$images`,
                    `$itemCoords`,
                    `$onSelect`,
                    `$onDismiss`,
                    `$tabCoords`,
                    `$imageCoords`,
                    `$paneItems`,
                )
            )
        }
    }
}
