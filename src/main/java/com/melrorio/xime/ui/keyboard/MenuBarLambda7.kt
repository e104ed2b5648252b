/*
 * Acts as one function object behind many different one-argument callbacks, choosing its behaviour
 * by the integer tag given at construction. The two stored values and the incoming argument are
 * cast to fixed types in each branch, so a tag paired with the wrong values fails with a
 * ClassCastException when invoked, not when built. Branches cover layer alpha, text layout
 * capture, reporting of layout bounds, drag-start hit testing, accessibility semantics, clipboard
 * copy, delete routing, offset math and erasing a gap when drawing. Side-effect branches return
 * Unit; the others return a computed offset, a string result or a newly built object.
 */
package com.melrorio.xime.ui.keyboard

import android.content.ClipData
import android.content.Context
import android.content.SharedPreferences
import android.view.View

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.IntOffset

import coil.request.`CachePolicy$EnumUnboxingLocalUtility`

import com.charleskorn.kaml.`YamlMap$$ExternalSyntheticLambda1`
import com.melrorio.xime.MainActivityDisposeEffect
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.ClipboardManagerAddItem1
import com.melrorio.xime.handwriting.EnglishWordSpacing
import com.melrorio.xime.rime.PinyinTones
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.ui.settings.AboutScreenLicensesItemsDefault3
import com.melrorio.xime.ui.settings.AboutScreenLicensesItemsDefault4
import com.melrorio.xime.ui.theme.LiquidGlassLambda0
import com.melrorio.xime.ui.theme.SharedKeyboardBackdrop
import com.melrorio.xime.ui.theme.XimeThemeDisposeEffect
import com.melrorio.xime.viewmodel.KeyboardUiState

import com.melrorio.xime.util.editText

import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

/**
 * 多个 lambda 共用的实现，按 [classId] 分派到对应的逻辑。
 */
class MenuBarLambda7(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val classId: Int,
) : (Any?) -> Any? {

    /**
     * Puts the editor into first and the ref into second with tag 8, which matches the casts in
     * branch 8.
     */
    constructor(ref: Ref.LongRef, editor: InlineQuickActionEditor) : this(editor, ref, 8)

    override fun invoke(input: Any?): Any? {
        // Any tag outside 0 to 28 falls through to the last branch, which treats the input as
        // text.
        return when (classId) {
            // Hides the layer of the menu item whose id equals the editor's dragging value by
            // setting alpha to 0, and leaves every other item at 1. A null editor makes the left
            // side null, so alpha stays 1 unless the id is also null.
            0 -> {
                (input as ReusableGraphicsLayerScope).alpha =
                    (if ((first as InlineQuickActionEditor?)
                            ?.dragging == (second as MenuItem).id
                    ) 0.0f else 1.0f)
                Unit
            }

            1 -> {
                // The same layout result goes into both the state and the tap point, so both hold
                // the newest layout.
                val result = input as TextLayoutResult
                (second as MutableState<TextLayoutResult?>).value = result
                (first as PreeditTapPoint).textLayout = result
                Unit
            }

            2 -> {
                // Returns whatever PinyinTones.mark produces, with the input text as its first
                // argument.
                PinyinTones.mark(input as String, first as String, second as PinyinTones.Data)
            }

            3 -> {
                // Returns a new object built from the backdrop, the second value and a fixed tag.
                MainActivityDisposeEffect(first as SharedKeyboardBackdrop, second, 18)
            }

            4 -> {
                val cands = first as List<*>
                val visuals = second as CandidateBarVisuals
                (input as LazyListIntervalContent).let {
                    // Registers one lazy item per candidate, so an empty list registers none. The
                    // key, content-type and content lambdas all close over the same list.
                    val keyOf = `YamlMap$$ExternalSyntheticLambda1`(27)
                    val count = cands.size
                    it.items(
                        count,
                        AboutScreenLicensesItemsDefault3(keyOf, cands, 4),
                        AboutScreenLicensesItemsDefault3(5, cands),
                        ComposableLambdaImpl(AboutScreenLicensesItemsDefault4(cands, visuals, 1), true, 2039820996)
                    )
                }
                Unit
            }

            5 -> {
                val coordinates = input as LayoutCoordinates
                (first as UndockPullState).card = coordinates
                // The window position of the local origin is the top-left corner, and adding the
                // size gives right and bottom. For example, a position of (10.4, 20.6) with a size
                // of 100x50 reports 10, 21, 110, 71.
                val position = coordinates.localToWindow(Offset.Zero)
                // 回传卡片在窗口中的左、上、右、下边界
                (second as (Int, Int, Int, Int) -> Unit).invoke(
                    position.x.roundToInt(),
                    position.y.roundToInt(),
                    (position.x + coordinates.size.width).roundToInt(),
                    (position.y + coordinates.size.height).roundToInt(),
                )
                Unit
            }

            6 -> {
                val s = input as String
                val onText = second as State<(String) -> Unit>
                (first as EnglishWordSpacing).apply {
                    // Clears the previous value, the line height and the stroke heights before
                    // forwarding the text, so the callback already sees reset spacing state. The
                    // lambda is read from State at call time, so the newest one is used.
                    previous = null
                    lineHeight = 0f
                    strokeHeights.clear()
                    onText.value.invoke(s)
                }
                Unit
            }

            7 -> {
                val items = first as List<Any?>
                val callback = second as State<((List<Any?>, Int) -> Unit)?>
                (input as List<*>).also {
                    // The callback receives the stored items and the size of the input, not the
                    // input itself. Empty input or a null callback does nothing.
                    if (it.isNotEmpty()) (callback.value)?.invoke(items, it.size)
                }
                Unit
            }

            8 -> {
                val cur = second as Ref.LongRef
                val editor = first as InlineQuickActionEditor
                val bounds = editor.dragBoundsState
                val fromToolbar = editor.dragFromToolbarState
                var offset = input as Offset
                val layout = editor.rootCoordinates
                // Converts the pointer to root coordinates only when the root layout is attached;
                // otherwise the raw offset is used.
                if (layout != null && layout.isAttached) {
                    offset = layout.localToRoot(offset)
                }
                // Publishes the packed position through the ref for code that shares it.
                cur.element = offset.packedValue
                editor.pointerState.value = offset
                // The first entry whose bounds contain the point wins, so map order decides
                // overlaps. No hit sets dragging to null and skips the rest.
                val hit = editor.bounds.entries.firstOrNull {
                    it.value.contains(offset)
                }
                editor.draggingState.value = hit?.key
                hit?.let {
                    // Snapshots the toolbar and menu as they are when the drag starts, and clears
                    // the last hover.
                    fromToolbar.value = editor.toolbar.contains(it.key)
                    editor.dragStartToolbar = editor.toolbar
                    editor.dragStartMenu = editor.menu
                    editor.lastHover = null
                    val root = editor.rootCoordinates?.takeIf { it.isAttached }
                    val cell = editor.coordinates[it.key]?.takeIf { it.isAttached }
                    // Prefers the cell's box measured relative to the root. It falls back to the
                    // stored bounds when the root or the cell is missing or detached.
                    bounds.value = if (root != null && cell != null) {
                        root.localBoundingBoxOf(cell, false)
                    } else {
                        it.value
                    }
                    // The grab offset is the pointer in local coordinates minus the top-left
                    // corner of the drag bounds.
                    editor.grabOffset = editor.toLocal(offset) - editor.dragBounds.topLeft
                    // 从工具栏拖出时，拖拽框缩成以短边为边长的正方形，抓取点按比例缩放
                    if (fromToolbar.value) {
                        // For example, bounds 80 wide and 40 tall with a grab at (60, 20) give a
                        // side of 40, a grab of (30, 20) and a 40x40 box at the origin.
                        val width = min(
                            editor.dragBounds.right - editor.dragBounds.left,
                            editor.dragBounds.bottom - editor.dragBounds.top
                        )
                        editor.grabOffset = Offset(
                            editor.grabOffset.x * width / (editor.dragBounds.right - editor.dragBounds.left),
                            editor.grabOffset.y * width / (editor.dragBounds.bottom - editor.dragBounds.top)
                        )
                        bounds.value = Rect(Offset.Zero, Size(width, width))
                    }
                }
                Unit
            }

            9 -> {
                val key = first as KanaFlickKey
                val state = second as MutableState<KanaFlickDirection?>
                (input as SemanticsPropertyReceiver).let {
                    // Announces the key as a button labelled by its centre label, with a click
                    // action. The first element of choices is skipped and null entries are
                    // dropped, so [x, a, null, b] yields custom actions for a and b only.
                    it.contentDescription = key.center.label
                    it.role = Role.Button
                    it.onClick(action = MenuBarLambda9(key, state, 10))
                    key.choices.drop(1).filterNotNull().let { rest ->
                        it.customActions = rest.map { choice ->
                            CustomAccessibilityAction(
                                choice.label,
                                JapaneseKanaKeyboardLayoutLambda63(choice, state, 1)
                            )
                        }
                    }
                }
                Unit
            }

            10 -> {
                // A direction that is missing from the map, or mapped to null, is described with
                // the fixed fallback text.
                val label = (first as Map<KanaFlickDirection, String?>)[second as KanaFlickDirection]
                (input as SemanticsPropertyReceiver).stateDescription = label ?: "无字符"
                Unit
            }

            11 -> {
                val targets = first as ShiftSlideTargets
                val sliding = targets.slidingState
                val hovered = targets.slideHoveredState
                val base = second as FloatArray
                (input as Offset).let { offset ->
                    val point = Offset(offset.x + base[0], offset.y + base[1])
                    val key = targets.slideTaps.entries.firstOrNull {
                        it.value.bounds.contains(point)
                    }?.key
                    // Writes the hovered key only when it differs by identity. Sliding is then set
                    // to true once and left true.
                    if (hovered.value !== key) hovered.value = key
                }
                if (!sliding.value) sliding.value = true
                Unit
            }

            12 -> {
                val trigger = first as KeyGapLightTrigger
                val onTap = second as State<() -> Unit>
                // Settles pending presses before the tap and before the callback, in that order.
                KeyPressOrder.settleAll()
                trigger.tap()
                onTap.value.invoke()
                Unit
            }

            13 -> {
                MainActivityDisposeEffect(first as KeyGapLightField, second, 29)
            }

            14 -> {
                // Returns an object built from the two float states and a fixed tag.
                XimeThemeDisposeEffect(
                    first as ParcelableSnapshotMutableFloatState,
                    second as ParcelableSnapshotMutableFloatState,
                    3
                )
            }

            15 -> {
                (first as (String?) -> Unit).invoke((second as SpacePunctuationKey).alternate)
                Unit
            }

            16 -> {
                val cb = first as KeyboardCallbacks
                val state = second as KeyboardUiState
                // Sends the current schema id with an empty string when that callback exists, then
                // returns a new KeyboardLayoutDisposeEffect(0) in every case.
                cb.onLetterNeighbors?.invoke(state.currentSchemaId, "")
                KeyboardLayoutDisposeEffect(0)
            }

            17 -> {
                val selectedFlag = second as Boolean?
                (input as SemanticsPropertyReceiver).apply {
                    contentDescription = first as String
                    // A null flag leaves the selected property unset instead of setting it to
                    // false.
                    selectedFlag?.let { selected = it }
                }
                Unit
            }

            18 -> {
                val top = first as ParcelableSnapshotMutableFloatState
                val onChange = second as State<(Float) -> Unit>
                // Stores the complement of the input, so 0.3 becomes 0.7, and the callback
                // receives that stored value.
                top.floatValue = 1f - (input as Float)
                onChange.value.invoke(top.floatValue)
                Unit
            }

            19 -> {
                val commitAndExtra = first as (() -> Unit)?
                val cb = second as KeyboardCallbacks
                (input as String).let {
                    // The extra action runs first, even for delete. "delete" becomes a key press;
                    // any other text prefers the exact-text commit over plain commit, and nothing
                    // happens when both are null.
                    commitAndExtra?.invoke()
                    if (it == "delete") {
                        cb.onKeyPress("delete", false)
                    } else {
                        (cb.onCommitExactText ?: cb.onCommitText)?.invoke(it)
                    }
                }
                Unit
            }

            20 -> {
                val text = input as String
                // 结果码：1 为已复制，2 为内容空白
                var result = 2
                // Empty or whitespace-only text keeps result 2. Otherwise the text becomes the
                // primary clip and is added to the clipboard history on the manager's coroutine
                // scope.
                if (!text.isBlank()) {
                    val clipboard = ClipboardManager.getInstance(first as Context)
                    clipboard.androidClipboardManager.setPrimaryClip(
                        ClipData.newPlainText("kime_clipboard", text)
                    )
                    if (!text.isBlank()) {
                        clipboard.scope.launch(
                            block = ClipboardManagerAddItem1(clipboard, text, false, false, null)
                        )
                    }
                    result = 1
                }
                // Success hides the quick-send form. Any other result shows the error message for
                // that code on the edit text, if one exists.
                if (result == 1) {
                    (second as KeyboardCallbacks).onHideQuickSendForm?.invoke()
                } else {
                    editText?.setError(
                        com.melrorio.xime.service.quickSendErrorMessage(result)
                    )
                }
                Unit
            }

            21 -> {
                val deleteResult = input as T9InputController.DeleteResult
                with(first as T9InputController) {
                    // UNDO_COMMIT resends after clearing, NOT_CONSUMED forwards a plain delete key
                    // press, and every other result is ignored.
                    when (deleteResult) {
                        T9InputController.DeleteResult.UNDO_COMMIT -> clearRimeAndResend()
                        T9InputController.DeleteResult.NOT_CONSUMED -> (second as KeyboardCallbacks).onKeyPress(
                            "delete",
                            false
                        )

                        else -> {}
                    }
                }
                Unit
            }

            22 -> {
                // Returns the menu's top-left corner relative to the anchor, so a menu at left
                // 120.6 and top 40 with an anchor at 100, 10 gives (21, 30).
                val anchor = second as Rect
                (first as LanguageMenuGeometry).bounds.let {
                    IntOffset(
                        (it.left - anchor.left).roundToInt(),
                        (it.top - anchor.top).roundToInt()
                    )
                }
            }

            23 -> {
                // Only x moves. A left edge of 50 with a state of 12.5 gives 37.5, which rounds to
                // 38.
                IntOffset(
                    x = ((first as Rect).left - (second as ParcelableSnapshotMutableFloatState).floatValue).roundToInt(),
                    y = 0
                )
            }

            24 -> {
                val focus = second as MutableIntState
                // Each invocation creates and registers a new listener right away, then returns an
                // object built from the prefs and that listener.
                val listener = LiquidGlassLambda0(5, focus)
                val prefs = first as SharedPreferences
                prefs.registerOnSharedPreferenceChangeListener(listener)
                XimeThemeDisposeEffect(prefs, listener, 6)
            }

            25 -> {
                val bubble = second as PressBubbleDrawable
                val view = first as View
                // Adds the bubble to the view's overlay on every invocation, then returns an
                // object built from the view and the bubble.
                view.overlay.add(bubble)
                XimeThemeDisposeEffect(view, bubble, 7)
            }

            26 -> {
                val state = (first as SpaceVoiceLockState)
                val origin = second as MutableState<*>
                // Only builds and returns the object; no state is changed here.
                XimeThemeDisposeEffect(state, origin, 10)
            }

            27 -> {
                val rootOffset = first as FloatArray
                val onCb = second as MutableState<Rect?>
                (input as LayoutCoordinates).let { children ->
                    val topLeft = children.localToRoot(Offset.Zero)
                    // Writes the root-relative top-left corner into slots 0 and 1 of the shared
                    // array, then stores the box relative to the root, clipped to its bounds.
                    rootOffset[0] = topLeft.x
                    rootOffset[1] = topLeft.y
                    onCb.value = children.findRootCoordinates().localBoundingBoxOf(children, true)
                }
                Unit
            }

            28 -> {
                val outer = second as State<Offset>
                val gap = first as SplitKeyboardGap
                // 用透明色清除分离键盘中间的缝隙
                (input as DrawScope).let { scope ->
                    gap.cutout(scope.size.height + outer.value.y)?.let { path ->
                        path.translate(Offset(-outer.value.x, -outer.value.y))
                        // The cutout is asked for at the scope height plus the outer y, then
                        // shifted back by the outer offset into this scope. Drawing it with the
                        // Clear blend erases those pixels, and a null cutout draws nothing.
                        scope.drawPath(path, Color.Transparent, blendMode = BlendMode.Clear)
                    }
                }
                Unit
            }

            else -> {
                // A non-null text function receives the text; otherwise the fallback runs without
                // it, and with both null nothing happens.
                val onText = first as ((String) -> Unit)?
                val fallback = second as (() -> Unit)?
                (input as String).let { if (onText != null) onText(it) else fallback?.invoke() }
                Unit
            }

        }
    }
}
