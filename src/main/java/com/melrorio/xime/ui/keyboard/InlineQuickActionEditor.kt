package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned

import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.QuickActionLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The quick-action editor of the keyboard shown, for the toolbar items inside it. */
val LocalInlineQuickActionEditor = staticCompositionLocalOf<InlineQuickActionEditor?> { null }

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
    var dragBounds by mutableStateOf(Rect.Zero)
    var saveBounds by mutableStateOf(Rect.Zero)

    var dragFromToolbar by mutableStateOf(false)

    var lastHover: String? = null
        private set
    var rootCoordinates: LayoutCoordinates? = null

    var grabOffset: Offset = Offset.Zero

    // 原始布局
    var original: QuickActionLayout = QuickActionLayout(emptyList(), emptyList())
    var hidden: Set<String> = emptySet()
    // 拖拽开始时的初始状态
    var dragStartToolbar = listOf<String>()
    var dragStartMenu = listOf<String>()

    // 拖拽时使用的尺寸
    var toolbarSize: Size = Size.Zero
    var menuSize: Size = Size.Zero
    var orderRevision = 0
        private set

    // 内部记录
    val bounds = LinkedHashMap<String, Rect>()
    val coordinates = LinkedHashMap<String, LayoutCoordinates>()
    val owners = LinkedHashMap<String, Any>()
    val motions = LinkedHashMap<String, QuickActionMotion>()
    var toolbarArea: Rect = Rect.Zero
    var menuArea: Rect = Rect.Zero

    fun cancel() {
        active = false
        clearRegistrations()
    }

    // 根据指针位置把拖拽中的 action 移到悬停的位置或区域
    fun reorderAt(offset: Offset) {
        val key = dragging ?: return
        // An exact hit wins. Otherwise each rect grows by 30% of its shorter side and the nearest
        // centre is taken; a 40x60 rect grows by 12 on every side.
        val hovered = bounds.entries.firstOrNull { it.value.contains(offset) }?.key
            ?: bounds.entries
                .filter { (_, b) ->
                    val slack = minOf(b.width, b.height) * 0.3f
                    b.inflate(slack).contains(offset)
                }
                .minByOrNull { (_, b) -> (b.center - offset).getDistanceSquared() }
                ?.key
        // Over its own slot, lastHover is cleared so that leaving and coming back reorders again.
        if (hovered == key) { lastHover = null; return }
        if (hovered == null && !toolbarArea.contains(offset) && !menuArea.contains(offset)) {
            lastHover = null; return
        }
        val targetIsToolbar = hovered?.let { it in toolbar } ?: toolbarArea.contains(offset)
        // Crossing between areas resizes the drag preview: a square for the toolbar, or a quarter
        // width by half height of the menu area when menuSize is unset (400x120 gives 100x60).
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
            if (targetSize.width > 0f && targetSize.height > 0f) {
                dragBounds = Rect(Offset.Zero, targetSize)
                grabOffset = Offset(targetSize.width / 2f, targetSize.height / 2f)
            }
            dragFromToolbar = targetIsToolbar
        }
        // Empty space in the area that already holds the key changes nothing.
        if (hovered == null && key in toolbar == targetIsToolbar) { lastHover = null; return }
        val targetKey = hovered ?: if (targetIsToolbar) "#toolbar" else "#menu"
        // The same target as the last move is skipped, so staying over one slot reorders only
        // once.
        if (targetKey == lastHover) return
        lastHover = targetKey
        val hoveredSlot = hovered?.let { (if (targetIsToolbar) toolbar else menu).indexOf(it).takeIf { index -> index >= 0 } }
        val nextToolbar = toolbar.toMutableList().apply { remove(key) }
        val nextMenu = menu.toMutableList().apply { remove(key) }
        val target = if (targetIsToolbar) nextToolbar else nextMenu
        // With no hovered index, the key is appended at the end.
        target.add((hoveredSlot ?: target.size).coerceAtMost(target.size), key)
        // orderRevision grows only when the order really changed.
        if (toolbar == nextToolbar && menu == nextMenu) return
        orderRevision++
        toolbar = nextToolbar
        menu = nextMenu
    }

    /**
     * The offset is returned unchanged when no root is set or the root is detached.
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

    private fun clearRegistrations() {
        dragging = null
        bounds.clear()
        coordinates.clear()
        owners.clear()
        // Motion jobs are cancelled before the map is cleared, so none keeps running after its
        // entry is gone.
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
    var position: Offset? = null
    var revision = -1
    var job: Job? = null

    /** Starts the action at [start] from its new place and slides it home. */
    suspend fun animateTo(start: Offset) {
        offset.snapTo(start)
        offset.animateTo(Offset.Zero)
    }
}

/** Applies the animated reorder offset of the given quick action while the editor is active. */
@Composable
fun inlineQuickActionMotion(itemId: String): Modifier {
    val editor = LocalInlineQuickActionEditor.current ?: return Modifier
    if (!editor.active) return Modifier
    // Shares the same motion entry that inlineQuickActionTarget updates for this id.
    val motion = remember(editor, itemId) { editor.motions.getOrPut(itemId) { QuickActionMotion() } }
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
    val ownerTag = remember(editor, itemId) { Any() }
    DisposableEffect(editor, itemId, ownerTag) {
        onDispose {
            // Only the target that last recorded this id clears its entries, so disposing an old
            // target does not wipe bounds another target with the same id has already written.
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
        val bounds = rootCoordinates.localBoundingBoxOf(coordinates, clipBounds = true)
        editor.bounds[itemId] = bounds
        if (editor.toolbar.contains(itemId)) {
            editor.toolbarSize = bounds.size
        } else if (editor.menu.contains(itemId)) {
            editor.menuSize = bounds.size
        }
        editor.coordinates[itemId] = coordinates
        editor.owners[itemId] = ownerTag
        // Bounds are kept even when the root is detached. Motion is only tracked once a root
        // position can be measured.
        val attachedRoot = editor.rootCoordinates?.takeIf { it.isAttached } ?: return@onGloballyPositioned
        val position = attachedRoot.localPositionOf(coordinates, Offset.Zero)
        val motion = editor.motions.getOrPut(itemId) { QuickActionMotion() }
        val previous = motion.position
        // Animates at most once per order revision, only during a drag, never for the dragged
        // item, and only after a first position has been recorded.
        if (
            previous != null &&
            previous != position &&
            motion.revision != editor.orderRevision &&
            editor.dragging != null &&
            itemId != editor.dragging &&
            scope != null
        ) {
            // Starts the item where it was last drawn (old layout position plus current animated
            // offset), measured from its new layout position. E.g. previous (0,100), offset (0,0),
            // new position (0,40) gives (0,60).
            val startOffset = previous + motion.offset.value - position
            motion.job?.cancel()
            motion.job =
                scope.launch(start = CoroutineStart.UNDISPATCHED) {
                    motion.animateTo(startOffset)
                }
        }
        // Always stored, even without animating, so the next reorder compares against the latest
        // layout.
        motion.position = position
        motion.revision = editor.orderRevision
    }
}
