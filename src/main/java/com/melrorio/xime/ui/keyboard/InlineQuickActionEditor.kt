/*
 * Lets the user rearrange quick actions between the keyboard toolbar and its menu while dragging
 * them in place. InlineQuickActionEditor holds the shared state and is reached through
 * LocalInlineQuickActionEditor. Through inlineQuickActionTarget, each action's node registers its
 * root-space bounds and layout coordinates. inlineQuickActionGestures turns a press into
 * activation or an open detail, and reorderAt rewrites the toolbar and menu lists from a pointer
 * position. Each reorder bumps orderRevision, which inlineQuickActionTarget uses to slide
 * displaced actions from their old place with a QuickActionMotion that inlineQuickActionMotion
 * draws, while InlineQuickActionOverlay draws the save hint and the floating copy of the dragged
 * action.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.keyboard.ToolbarAction
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.keyboard.ToolbarButtonItem
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The quick-action editor of the keyboard shown, for the toolbar items inside it. */
val LocalInlineQuickActionEditor = staticCompositionLocalOf<InlineQuickActionEditor?> { null }

/**
 * motionScope runs the slide animations launched from layout callbacks; every registration map is
 * keyed by quick action id and is emptied whenever editing ends.
 */
class InlineQuickActionEditor(val motionScope: CoroutineScope) {

    // 编辑器状态
    var active by mutableStateOf(false)

    // 工具栏 items
    var toolbar by mutableStateOf(listOf<String>())

    // 菜单 items
    var menu by mutableStateOf(listOf<String>())

    var unused by mutableStateOf(listOf<String>())

    // 拖拽状态
    var dragging by mutableStateOf<String?>(null)
    var pointer by mutableStateOf(Offset.Zero)
    /**
     * Root-space rectangle of the floating copy; reorderAt resizes it when the drag crosses
     * between toolbar and menu, and the overlay draws nothing while its width or height is zero.
     */
    var dragBounds by mutableStateOf(Rect.Zero)
    /**
     * Root-space bounds of the save button; the hint is drawn only once this differs from
     * Rect.Zero.
     */
    var saveBounds by mutableStateOf(Rect.Zero)

    /**
     * Whether the floating copy looks like a toolbar button (true) or a menu button; reorderAt
     * flips it to match the area under the pointer.
     */
    var dragFromToolbar by mutableStateOf(false)

    /**
     * The last id or area sentinel that reorderAt acted on, so staying over one target moves the
     * dragged action only once.
     */
    var lastHover: String? = null
        private set
    /**
     * Coordinates of the node carrying inlineQuickActionGestures, set on every placement; gesture
     * positions and overlay offsets are converted through it.
     */
    var rootCoordinates: LayoutCoordinates? = null

    /**
     * reorderAt sets this to the centre of the floating copy whenever the copy changes size.
     */
    var grabOffset: Offset = Offset.Zero

    // 原始布局
    var original: QuickActionLayout = QuickActionLayout(emptyList(), emptyList())
    var hidden: Set<String> = emptySet()
    // 拖拽开始时的初始状态
    var dragStartToolbar = listOf<String>()
    var dragStartMenu = listOf<String>()

    // 拖拽时使用的尺寸
    var toolbarSize: Size = Size.Zero
    /**
     * Last measured size of a toolbar or menu action, written by inlineQuickActionTarget; a zero
     * width means none has been measured yet, and reorderAt then falls back to the area sizes.
     */
    var menuSize: Size = Size.Zero
    /**
     * Bumped once for each reorder that changes a list; each QuickActionMotion stores the revision
     * it last saw, so one reorder animates each action at most once.
     */
    var orderRevision = 0
        private set

    // 内部记录
    val bounds = LinkedHashMap<String, Rect>()
    val coordinates = LinkedHashMap<String, LayoutCoordinates>()
    /**
     * Identity token of the node that last registered each id, so only that node's disposal
     * removes the id's entries.
     */
    val owners = LinkedHashMap<String, Any>()
    val motions = LinkedHashMap<String, QuickActionMotion>()
    /**
     * Root-space areas of the toolbar strip and the menu; reorderAt uses them to pick an area when
     * no action is hovered, and to size the floating copy before any action has been measured.
     */
    var toolbarArea: Rect = Rect.Zero
    var menuArea: Rect = Rect.Zero

    // 按住：按压进度、按住多久算长按、按住时容许的移动（px）
    val longPressMillis = 400L
    /**
     * Pixels the finger may travel from the down position before the hold is dropped, checked both
     * while waiting and at release.
     */
    var holdSlop = 24f
    /**
     * Press progress from 0 to 1 for each held id, removed on cancel or activation.
     */
    val pressure = mutableStateMapOf<String, Float>()
    // 拖动改过顺序、尚未松手确认的 action
    private val moved = mutableSetOf<String>()
    // 打开详情的 action
    var detail by mutableStateOf<String?>(null)

    /** The quick action drawn at [position] (in the coordinates of the node the gestures are on). */
    fun targetAt(position: Offset): String? {
        // Bounds are stored in root space, so the gesture-local position is lifted to the root
        // while the gesture node is attached; otherwise it is matched as given.
        val point = rootCoordinates?.takeIf { it.isAttached }?.localToRoot(position) ?: position
        return bounds.entries.firstOrNull { it.value.contains(point) }?.key
    }

    fun updatePressure(itemId: String, progress: Float) { pressure[itemId] = progress.coerceIn(0f, 1f) }

    fun cancelPressure(itemId: String) { pressure.remove(itemId) }

    fun hasMoved(itemId: String): Boolean = itemId in moved

    fun clearMoved(itemId: String) { moved.remove(itemId) }

    /** Turns editing on from the quick action [itemId] held, no details open. */
    fun activate(itemId: String) {
        // Editing starts with no detail open, and the held action's press indicator is dropped
        // because the hold is over.
        active = true
        detail = null
        pressure.remove(itemId)
    }

    /**
     * Leaves editing and drops all registrations, as finish does; toolbar, menu, saveBounds and
     * the moved marks keep their values.
     */
    fun cancel() {
        active = false
        clearRegistrations()
    }

    // 根据指针位置把拖拽中的 action 移到悬停的位置或区域
    fun reorderAt(offset: Offset) {
        // offset is compared directly with the bounds and areas, so it has to be in the same root
        // space.
        val key = dragging ?: return
        // An action under the pointer wins; otherwise the nearest action whose bounds, grown by
        // 30% of their shorter side, contain the pointer. Example: a 40×40 action grows 12 px on
        // each side, so a pointer 10 px outside it still counts.
        val hovered = bounds.entries.firstOrNull { it.value.contains(offset) }?.key
            ?: bounds.entries
                .filter { (_, b) ->
                    val slack = minOf(b.width, b.height) * 0.3f
                    b.inflate(slack).contains(offset)
                }
                .minByOrNull { (_, b) -> (b.center - offset).getDistanceSquared() }
                ?.key
        // Hovering the dragged action's own place makes no move, and clearing lastHover lets the
        // next target act again.
        if (hovered == key) { lastHover = null; return }
        // Outside every action and both areas, nothing changes.
        if (hovered == null && !toolbarArea.contains(offset) && !menuArea.contains(offset)) {
            lastHover = null; return
        }
        // A hovered action decides the area by its own list, so a hovered menu action means the
        // menu; with none hovered, the toolbar area decides.
        val targetIsToolbar = hovered?.let { it in toolbar } ?: toolbarArea.contains(offset)
        // Crossing into the other area reshapes the floating copy. Toolbar slots are squares of
        // the shorter measured side, or of the strip height before any measurement. Menu slots use
        // the measured size, or a quarter of the menu width by half its height: a 400×120 menu
        // gives 100×60.
        if (dragFromToolbar != targetIsToolbar) {
            val targetSize = if (targetIsToolbar) {
                val base = toolbarSize.takeIf { it.width > 0f }
                    ?: (toolbarArea.bottom - toolbarArea.top).let { Size(it, it) }
                val side = minOf(base.width, base.height)
                Size(side, side)
            } else {
                menuSize.takeIf { it.width > 0f }
                    ?: Size((menuArea.right - menuArea.left) / 4f, (menuArea.bottom - menuArea.top) / 2f)
            }
            // A zero size keeps the old bounds, but the look still switches below.
            if (targetSize.width > 0f && targetSize.height > 0f) {
                dragBounds = Rect(Offset.Zero, targetSize)
                grabOffset = Offset(targetSize.width / 2f, targetSize.height / 2f)
            }
            dragFromToolbar = targetIsToolbar
        }
        // Over empty space in the area the action already belongs to, there is nothing to do.
        if (hovered == null && key in toolbar == targetIsToolbar) { lastHover = null; return }
        // Empty space in the other area is keyed by a sentinel, so it also moves the action only
        // once.
        val targetKey = hovered ?: if (targetIsToolbar) "#toolbar" else "#menu"
        if (targetKey == lastHover) return
        lastHover = targetKey
        // Index of the hovered action in its list before the dragged one is removed; null means
        // append to the end.
        val hoveredSlot = hovered?.let { (if (targetIsToolbar) toolbar else menu).indexOf(it).takeIf { index -> index >= 0 } }
        val nextToolbar = toolbar.toMutableList().apply { remove(key) }
        val nextMenu = menu.toMutableList().apply { remove(key) }
        val target = if (targetIsToolbar) nextToolbar else nextMenu
        // Taking the hovered slot puts the dragged action in its place: in [a, b, c, d], dragging
        // a over c gives [b, c, a, d], and dragging d over b gives [a, d, b, c].
        target.add((hoveredSlot ?: target.size).coerceAtMost(target.size), key)
        // An unchanged order bumps no revision, so no slide animation starts.
        if (toolbar == nextToolbar && menu == nextMenu) return
        // The mark makes the release of this action clear the mark instead of opening its detail;
        // the revision bump lets displaced actions animate on their next placement.
        moved += key
        orderRevision++
        toolbar = nextToolbar
        menu = nextMenu
    }

    /**
     * Reverse of the conversion in targetAt: a root-space point becomes a position in the gesture
     * node, or stays as it is while that node is detached.
     */
    fun toLocal(offset: Offset): Offset =
        rootCoordinates?.takeIf { it.isAttached }?.let { root -> root.localPositionOf(root.findRootCoordinates(), offset) } ?: offset

    /** Ends editing: nothing is dragged and every registration and motion is dropped. */
    fun finish() {
        active = false
        clearRegistrations()
    }

    /** Editing happens on the toolbar of a main keyboard; moving to a panel or overlay ends it. */
    fun onPageChanged(page: KeyboardPage) {
        if (active && page !is KeyboardPage.Main) finish()
    }

    /**
     * Cancels each running slide before its motion is dropped, and clears the drag so the overlay
     * stops drawing the floating copy.
     */
    private fun clearRegistrations() {
        dragging = null
        bounds.clear()
        coordinates.clear()
        owners.clear()
        motions.values.forEach { it.job?.cancel() }
        motions.clear()
    }
}

/**
 * The move of one quick action while the order changes: [offset] from its layout place, animated
 * back to zero; [position] and [revision] are where and at which order it was last laid out.
 */
class QuickActionMotion {
    val offset = Animatable(Offset.Zero, Offset.VectorConverter)
    /**
     * Place relative to the gesture node at the last layout pass; null until the first pass, so
     * the first placement never animates.
     */
    var position: Offset? = null
    var revision = -1
    /**
     * The running slide, cancelled when a newer one starts or the action's registration is
     * dropped.
     */
    var job: Job? = null

    /** Starts the action at [start] from its new place and slides it home. */
    suspend fun animateTo(start: Offset) {
        // Snapping first makes the action jump to its old visual place before easing back to its
        // layout place.
        offset.snapTo(start)
        offset.animateTo(Offset.Zero)
    }
}

/** Applies the animated reorder offset of the given quick action while the editor is active. */
@Composable
fun inlineQuickActionMotion(itemId: String): Modifier {
    val editor = LocalInlineQuickActionEditor.current ?: return Modifier
    if (!editor.active) return Modifier
    // Shares the motion that inlineQuickActionTarget animates, creating it if this runs first.
    val motion = remember(editor, itemId) { editor.motions.getOrPut(itemId) { QuickActionMotion() } }
    // The offset is read inside the layer block, so each animation frame updates the layer without
    // recomposing.
    return Modifier.graphicsLayer {
        val motionOffset = motion.offset.value
        translationX = motionOffset.x
        translationY = motionOffset.y
    }
}

/** Records the bounds and coordinates of a quick action and animates it when its position changes after a reorder. */
@Composable
fun Modifier.inlineQuickActionTarget(itemId: String): Modifier {
    val editor = LocalInlineQuickActionEditor.current ?: return this
    if (!editor.active) return this
    // A fresh token for each composed node; owners maps the id to the token of whichever node
    // registered last.
    val ownerTag = remember(editor, itemId) { Any() }
    DisposableEffect(editor, itemId, ownerTag) {
        onDispose {
            // If another node has registered the same id since, its entries are kept; only this
            // node's own registration is removed.
            if (editor.owners[itemId] === ownerTag) {
                editor.bounds.remove(itemId)
                editor.coordinates.remove(itemId)
                editor.motions.remove(itemId)?.job?.cancel()
                editor.owners.remove(itemId)
            }
        }
    }
    return this.onGloballyPositioned { coordinates ->
        val scope = editor.motionScope
        val rootCoordinates = coordinates.findRootCoordinates()
        // Root-space bounds clipped to what is visible, the space that targetAt and reorderAt test
        // against.
        val bounds = rootCoordinates.localBoundingBoxOf(coordinates, clipBounds = true)
        editor.bounds[itemId] = bounds
        // The list holding the id decides which area's size this sets; the last action laid out in
        // that area wins.
        if (editor.toolbar.contains(itemId)) {
            editor.toolbarSize = bounds.size
        } else if (editor.menu.contains(itemId)) {
            editor.menuSize = bounds.size
        }
        editor.coordinates[itemId] = coordinates
        editor.owners[itemId] = ownerTag
        // Without an attached gesture node the bounds are still recorded, but no position is
        // tracked and nothing animates.
        val attachedRoot = editor.rootCoordinates?.takeIf { it.isAttached } ?: return@onGloballyPositioned
        val position = attachedRoot.localPositionOf(coordinates, Offset.Zero)
        val motion = editor.motions.getOrPut(itemId) { QuickActionMotion() }
        val previous = motion.position
        // Animates only when the place changed, the order changed since this action was last
        // placed, a drag is running, and this is not the dragged action.
        if (
            previous != null &&
            previous != position &&
            motion.revision != editor.orderRevision &&
            editor.dragging != null &&
            itemId != editor.dragging &&
            scope != null
        ) {
            // Starts where the action was drawn, including any slide still running. Example: last
            // at (100, 0) with no offset and now at (148, 0), it starts at (-48, 0) and slides to
            // zero, so it appears to move from 100 to 148.
            val startOffset = previous + motion.offset.value - position
            motion.job?.cancel()
            motion.job =
                scope.launch(start = CoroutineStart.UNDISPATCHED) {
                    motion.animateTo(startOffset)
                }
        }
        // Updated on every pass, so the next reorder measures from the latest place.
        motion.position = position
        motion.revision = editor.orderRevision
    }
}

/** Draws the save hint next to the save button and the floating copy of the quick action being dragged. */
@Composable
fun BoxScope.InlineQuickActionOverlay(
    editor: InlineQuickActionEditor,
    toolbar: List<ToolbarAction>,
    light: Boolean,
    toolStripBg: Color,
    toolDefaultTint: Color,
    toolActiveTint: Color,
) {
    val density = LocalDensity.current
    // The hint needs editing on, light true, a known save button and no drag in progress.
    if (editor.active && light && editor.saveBounds != Rect.Zero && editor.dragging == null) {
        val right = editor.toLocal(editor.saveBounds.bottomRight)
        val rootWidth = editor.rootCoordinates?.size?.width ?: 0
        // Text is black on a light tint and white on a dark one, judged by a luminance above 0.5.
        val hintColor = if (toolDefaultTint.luminance() > 0.5f) Color.Black else Color.White
        val hintSize = 12.sp
        Text(
            text = "点此保存",
            modifier = Modifier
                .align(AbsoluteAlignment.TopRight)
                // Places the hint right below the save button, right edges aligned.
                .absoluteOffset {
                    // Measured from the top right corner, x shifts left by the gap between the
                    // save button's right edge and the root width, e.g. 1000 against 1080 gives
                    // -80; y is the button's bottom plus 6 dp.
                    IntOffset(
                        x = (right.x - rootWidth).roundToInt(),
                        y = right.y.roundToInt() + with(density) { 6.dp.roundToPx() },
                    )
                }
                .zIndex(20f)
                .shadow(4.dp, RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp))
                .background(toolDefaultTint.copy(alpha = 0.95f), RectangleShape)
                .padding(horizontal = 10.dp, vertical = 5.dp)
                .testTag("quick-actions-save-hint"),
            color = hintColor,
            fontSize = hintSize,
        )
    }
    // From here on nothing is drawn unless a drag is running and the dragged id is among the given
    // toolbar actions.
    val draggingId = editor.dragging ?: return
    val draggingAction = toolbar.firstOrNull { it.item.id == draggingId } ?: return
    val item = draggingAction.item
    val draggedBounds = editor.dragBounds
    val width = draggedBounds.right - draggedBounds.left
    // A zero or negative size in dragBounds draws nothing.
    if (width <= 0f) return
    val height = draggedBounds.bottom - draggedBounds.top
    if (height <= 0f) return
    // dragBounds holds pixels, while the box size needs dp.
    val x = with(density) { width.toDp() }
    val y = with(density) { height.toDp() }
    Box(
        Modifier
            .offset {
                // dragBounds is read inside the offset block, so moving the copy only re-places
                // the box.
                val topLeft = editor.toLocal(editor.dragBounds.topLeft)
                IntOffset(topLeft.x.roundToInt(), topLeft.y.roundToInt())
            }
            .size(x, y)
            .zIndex(21f)
            .shadow(6.dp, RoundedCornerShape(12.dp))
            .clearAndSetSemantics {},
        contentAlignment = Alignment.Center,
    ) {
        // The copy looks like a toolbar button or a menu button according to dragFromToolbar,
        // which reorderAt switches as the pointer crosses areas.
        if (editor.dragFromToolbar) {
            Box(
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(12.dp))
                    .background(toolStripBg),
                contentAlignment = Alignment.Center,
            ) {
                ToolbarButtonIcon(item, if (draggingAction.active) toolActiveTint else toolDefaultTint, Modifier.size(22.dp), active = draggingAction.active)
            }
        } else {
            // Builtin buttons listed in ToolbarButton.TOGGLES get a no-op toggle handler; the rest
            // get none.
            val toggle = item is ToolbarButtonItem.Builtin && ToolbarButton.TOGGLES.contains(item.button)
            // Hides the editor from everything inside the floating copy, so lookups of the local
            // there find null.
            CompositionLocalProvider(LocalInlineQuickActionEditor provides null) {
                ActionButtonShell(
                    item = item,
                    tint = toolDefaultTint,
                    panelBg = toolStripBg,
                    active = draggingAction.active,
                    onClick = {},
                    onToggle = if (toggle) {
                        {}
                    } else {
                        null
                    },
                    onLongClick = null,
                )
            }
        }
    }
}

/** Tracks the root coordinates and handles press gestures on quick actions. */
fun Modifier.inlineQuickActionGestures(editor: InlineQuickActionEditor): Modifier =
    this
        .onGloballyPositioned { coordinates -> editor.rootCoordinates = coordinates }
        .pointerInput(editor.active) {
            // The pointerInput key is editor.active, so this gesture loop restarts whenever
            // editing turns on or off.
            awaitEachGesture {
                // Downs already consumed by a child still count, so a hold works on top of the
                // actions' own click handling.
                val down = awaitFirstDown(requireUnconsumed = false)
                if (!editor.active) return@awaitEachGesture
                // Only presses that start on a registered action go on.
                val itemId = editor.targetAt(down.position) ?: return@awaitEachGesture
                if (editor.bounds[itemId] == null) return@awaitEachGesture
                val pressureStartedAt = down.uptimeMillis
                while (true) {
                    // The Initial pass sees events before children handle them.
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    val duration = editor.longPressMillis
                    // Progress is the time since the down divided by longPressMillis: at 200 ms it
                    // is 0.5, and at 328 ms it reaches 0.82, where the hold counts as complete and
                    // updates stop.
                    val progress = ((event.changes.maxOfOrNull { it.uptimeMillis } ?: pressureStartedAt) - pressureStartedAt).coerceAtLeast(0L).toFloat() / duration
                    if (progress >= 0.82f) {
                        break
                    }
                    // Follows the first pointer, or any pointer still pressed if that one is gone;
                    // with none pressed the hold is dropped.
                    val change = event.changes.firstOrNull { it.id == down.id } ?: event.changes.firstOrNull { it.pressed } ?: run {
                        editor.cancelPressure(itemId)
                        break
                    }
                    // Lifting, or sliding more than holdSlop, ends the hold early.
                    if ((!change.pressed) || (change.position - down.position).getDistance() > editor.holdSlop) {
                        editor.cancelPressure(itemId)
                        break
                    }
                    editor.updatePressure(itemId, progress)
                }
                // Null means the gesture was cancelled or consumed elsewhere, which is treated
                // like moving away.
                val cancelled = waitForUpOrCancellation()
                val moved = cancelled?.let { (it.position - down.position).getDistance() > editor.holdSlop } ?: true
                editor.cancelPressure(itemId)
                if (moved) {
                    return@awaitEachGesture
                }
                // The release that ends a drag which reordered this action only clears its mark.
                if (editor.active && editor.hasMoved(itemId)) {
                    editor.clearMoved(itemId)
                    return@awaitEachGesture
                }
                down.consume()
                // While editing, a press released within holdSlop of where it went down opens that
                // action's detail.
                if (editor.active) {
                    editor.detail = itemId
                } else {
                    editor.activate(itemId)
                }
            }
        }

/** A quick action's button on the toolbar strip: its picture on [panelBg]; a tap toggles a switch ([onToggle]) or runs [onClick]. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ActionButtonShell(
    item: ToolbarButtonItem,
    tint: Color,
    panelBg: Color,
    active: Boolean,
    onClick: () -> Unit,
    onToggle: (() -> Unit)?,
    onLongClick: (() -> Unit)?,
) {
    // onToggle, when given, replaces onClick as the tap handler; a null onLongClick leaves long
    // presses unhandled.
    Box(
        Modifier.fillMaxSize().clip(RoundedCornerShape(12.dp)).background(panelBg)
            .combinedClickable(onLongClick = onLongClick, onClick = onToggle ?: onClick),
        contentAlignment = Alignment.Center,
    ) { ToolbarButtonIcon(item, tint, Modifier.size(22.dp), active = active) }
}
