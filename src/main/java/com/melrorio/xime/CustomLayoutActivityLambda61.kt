/*
 * Wraps one of five actions in a single no-argument function object. Each secondary constructor
 * stores a fixed classId and moves its nine arguments into the untyped slots first to ninth, and
 * the order differs per constructor. invoke switches on classId, casts the slots back and runs the
 * matching action: starting a layout edit, ending a floating dock gesture, placing the clipboard
 * menu and syncing selected cards, launching a CPU measurement coroutine, or closing the key
 * symbol dialog. A slot's meaning depends on classId, so reordering a constructor's arguments
 * means changing the matching casts in invoke.
 */
package com.melrorio.xime

import android.content.Context
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.ui.keyboard.FloatingDockGesture
import com.melrorio.xime.ui.menubar.clipboardBoardViewMenuPosition
import com.melrorio.xime.ui.settings.PerformanceSettingsContentMeasureCpu
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.theme.ExceptionsKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// synthetic class used by generated lambdas; field names vary by captures
@Suppress("unused")
internal class CustomLayoutActivityLambda61 private constructor(
    private val classId: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?,
    private val seventh: Any?,
    private val eighth: Any?,
    private val ninth: Any?,
) : () -> Unit {

    // classId 0
    constructor(
        isEditing: MutableState<Boolean>,
        showDialog: MutableState<*>,
        layoutMode: MutableState<*>,
        editingRowIndex: MutableState<*>,
        addingKeyRowIndex: MutableState<*>,
        newKeyLabel: MutableState<*>,
        newRowKeysText: MutableState<*>,
        addKeyExistingError: MutableState<*>,
        addRowError: MutableState<*>,
    ) : this(0, isEditing, showDialog, layoutMode, editingRowIndex, addingKeyRowIndex, newKeyLabel, newRowKeysText, addKeyExistingError, addRowError)

    // classId 1
    constructor(
        tracker: FloatingDockGesture,
        onSwipe: (Float, Float) -> Unit,
        onTap: () -> Unit,
        isDragging: MutableState<Boolean>,
        currentX: ParcelableSnapshotMutableFloatState,
        startX: ParcelableSnapshotMutableFloatState,
        currentY: ParcelableSnapshotMutableFloatState,
        startY: ParcelableSnapshotMutableFloatState,
        active: MutableState<Boolean>,
    ) : this(1, isDragging, active, tracker, onSwipe, onTap, currentX, startX, currentY, startY)

    // classId 2
    constructor(
        rects: Array<Rect>,
        cards: List<ClipboardCard>,
        boardCoordinates: Array<LayoutCoordinates>,
        anchorCoordinates: Array<LayoutCoordinates>,
        gridState: LazyStaggeredGridState,
        items: List<*>,
        menuPosition: MutableState<*>,
        selectedKeys: MutableState<*>,
        selectedCards: MutableState<*>,
    ) : this(2, menuPosition, selectedKeys, selectedCards, rects, cards, boardCoordinates, anchorCoordinates, gridState, items)

    // classId 3
    constructor(
        isMeasuring: MutableState<Boolean>,
        scope: CoroutineScope,
        hasResult: MutableState<Boolean>,
        context: Context,
        measureResult: MutableState<*>,
        measureStatus: MutableState<*>,
        measureError: MutableState<*>,
        measureDuration: MutableState<*>,
        measureCount: MutableIntState,
    ) : this(3, isMeasuring, hasResult, measureResult, measureStatus, measureError, measureDuration, scope, context, measureCount)

    // classId 4
    constructor(
        showSymbolDialog: MutableState<Boolean>,
        onFinish: Function5<*, *, *, *, *, *>,
        currentSymbolKey: MutableState<*>,
        currentLayout: MutableState<*>,
        customSymbolMap: MutableState<*>,
        selectedSymbolIndex: MutableState<*>,
        enableEditing: Boolean,
        customSymbolMapping: MutableState<*>,
        updateKeySymbolMapping: Boolean,
    ) : this(4, showSymbolDialog, currentSymbolKey, currentLayout, customSymbolMap, selectedSymbolIndex, customSymbolMapping, onFinish, enableEditing, updateKeySymbolMapping)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // The primary constructor is private, so classId is only ever 0 to 4, and 4 lands in the
        // else branch.
        when (classId) {
            0 -> {
                val isEditing = first as MutableState<Boolean>
                // The edit starts only when isEditing is false, so a repeated click during an edit
                // does nothing. The eight states reach customLayoutManagerEdit in the order
                // showDialog through addRowError, as the classId 0 constructor stored them.
                if (!isEditing.value) {
                    val layout: CustomKeyboardLayout = ExceptionsKt.fresh()
                    customLayoutManagerEdit(
                        second as MutableState<*>,
                        third as MutableState<*>,
                        fourth as MutableState<*>,
                        fifth as MutableState<*>,
                        sixth as MutableState<*>,
                        seventh as MutableState<*>,
                        eighth as MutableState<*>,
                        ninth as MutableState<*>,
                        layout,
                    )
                }
            }
            1 -> {
                val isDragging = first as MutableState<Boolean>
                val active = second as MutableState<Boolean>
                val tracker = third as FloatingDockGesture
                val onSwipe = fourth as (Float, Float) -> Unit
                val onTap = fifth as () -> Unit
                val currentX = sixth as ParcelableSnapshotMutableFloatState
                val startX = seventh as ParcelableSnapshotMutableFloatState
                val currentY = eighth as ParcelableSnapshotMutableFloatState
                val startY = ninth as ParcelableSnapshotMutableFloatState
                // The tracker is cancelled first on every invocation, whether or not a drag was in
                // progress.
                tracker.cancel()
                if (!isDragging.value) {
                    // The offsets are totals measured from the start point. For example, startX 10
                    // and currentX 40 give totalDx 30, and startY 50 and currentY 45 give totalDy
                    // -5.
                    val totalDx = currentX.floatValue - startX.floatValue
                    val totalDy = currentY.floatValue - startY.floatValue
                    // Both callbacks run, the swipe with the total offset and then the tap, but
                    // only when no drag is active.
                    onSwipe(totalDx, totalDy)
                    onTap()
                }
                // active is cleared on every path, including after a drag.
                active.value = false
            }
            2 -> {
                val menuPosition = first as MutableState<Any?>
                val selectedKeys = second as MutableState<*>
                val selectedCards = third as MutableState<Any?>
                val rects = fourth as Array<Rect>
                val cards = fifth as List<ClipboardCard>
                val boardCoordinates = sixth as Array<LayoutCoordinates>
                val anchorCoordinates = seventh as Array<LayoutCoordinates>
                val gridState = eighth as LazyStaggeredGridState
                val items = ninth as List<*>
                // rects needs at least one element, because only rects[0] is read. The menu
                // position is recomputed from the board and anchor coordinates, the grid state and
                // the item list.
                menuPosition.value = clipboardBoardViewMenuPosition(
                    boardCoordinates,
                    anchorCoordinates,
                    gridState,
                    items,
                    rects[0],
                    false,
                )
                // selectedKeys must hold a Set. The filter keeps the order of cards: with cards
                // keyed a, b, c and selected keys {c, a}, selectedCards becomes [a, c].
                selectedCards.value = cards.filter { (selectedKeys.value as Set<*>).contains(it.key) }
            }
            3 -> {
                val isMeasuring = first as MutableState<Boolean>
                val hasResult = second as MutableState<Boolean>
                val scope = seventh as CoroutineScope
                val context = eighth as Context
                // Both flags are set before the launch, so a second click before the coroutine
                // runs is ignored and earlier results are marked stale.
                if (!isMeasuring.value) {
                    isMeasuring.value = true
                    hasResult.value = false
                    // launch returns at once. The slots map as third to result, fourth to status,
                    // fifth to error, sixth to duration and ninth to count, matching the classId 3
                    // constructor.
                    scope.launch(
                        block = PerformanceSettingsContentMeasureCpu(
                            true,
                            context,
                            third as MutableState<*>,
                            hasResult,
                            fourth as MutableState<*>,
                            isMeasuring,
                            fifth as MutableState<*>,
                            sixth as MutableState<*>,
                            ninth as MutableIntState,
                            null,
                        )
                    )
                }
            }
            else -> {
                val showSymbolDialog = first as MutableState<Boolean>

                // The dialog is hidden before the finish call runs.
                showSymbolDialog.value = false
                // The slots map as seventh to onFinish, second to currentSymbolKey, third to
                // currentLayout, fourth to customSymbolMap, fifth to selectedSymbolIndex, eighth
                // to enableEditing, sixth to customSymbolMapping and ninth to
                // updateKeySymbolMapping.
                PluginEntries.KeySymbolDialogFinish(
                    seventh as Function5<*, *, *, *, *, *>,
                    second as MutableState<*>,
                    third as MutableState<*>,
                    fourth as MutableState<*>,
                    fifth as MutableState<*>,
                    eighth as Boolean,
                    sixth as MutableState<*>,
                    ninth as Boolean,
                )
            }
        }
    }

}
