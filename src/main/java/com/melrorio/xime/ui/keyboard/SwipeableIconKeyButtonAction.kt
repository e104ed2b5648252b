/*
 * Assembles a RepeatingKeyActions snapshot for a swipeable icon key from many MutableState
 * holders. An optional callback is wrapped only when its state is non-null at build time, yet each
 * wrapper re-reads that state when fired. Labels, interval and distance are copied when the
 * snapshot is built. When reverseState is true, the result is rebuilt with marker text exchanged
 * in the two labels and an extra true flag.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState

/**
 * Builds the [RepeatingKeyActions] of a swipeable icon key from the current callback and label states.
 * When [reverseState] is set, the swipe-down and swipe-up labels are swapped.
 */
internal class SwipeableIconKeyButtonAction(
    private val onLongClickState: MutableState<(() -> Unit)?>,
    private val onClickState: MutableState<(() -> Unit)?>,
    private val onClickFallbackState: MutableState<(() -> Unit)?>,
    private val onUpState: MutableState<(() -> Unit)?>,
    private val onLeftState: MutableState<(() -> Unit)?>,
    private val labelState: MutableState<String?>,
    private val fallbackLabelState: MutableState<String?>,
    private val subLabelState: MutableState<String?>,
    private val startDeleteDragState: MutableState<(() -> Unit)?>,
    private val repeatIntervalState: MutableState<Long>,
    private val actionDistanceState: MutableState<Float>,
    private val onRepeatState: MutableState<(() -> Unit)?>,
    private val onKeyState: MutableState<((String?) -> Unit)?>,
    private val primaryKeyState: MutableState<String?>,
    private val secondaryKeyState: MutableState<String?>,
    private val bounds: LiveBounds,
    private val startDragState: MutableState<((LiveBounds) -> Unit)?>,
    private val dragState: MutableState<(() -> Unit)?>,
    private val swapState: MutableState<(() -> Unit)?>,
    private val reverseState: MutableState<Boolean>
) : () -> RepeatingKeyActions? {
    override fun invoke(): RepeatingKeyActions {
        // A null state yields a null action, so the key can tell no long click exists. A non-null
        // state is wrapped so that a later replacement is still used.
        val onLongClick: (() -> Unit)? = if (onLongClickState.value != null) {
            { onLongClickState.value?.invoke() }
        } else null
        // Click falls back to onClickFallbackState. With onClickState null and a fallback set, the
        // wrapper calls the fallback; if onClickState is set later, the same wrapper calls it
        // instead.
        val onClick: (() -> Unit)? = if ((onClickState.value ?: onClickFallbackState.value) != null) {
            { (onClickState.value ?: onClickFallbackState.value)?.invoke() }
        } else null
        val onUp: (() -> Unit)? = if (onUpState.value != null) {
            { onUpState.value?.invoke() }
        } else null
        val onLeft: (() -> Unit)? = if (onLeftState.value != null) {
            { onLeftState.value?.invoke() }
        } else null
        // These plain values are read once here, so changes made after invoke show up only in the
        // next call.
        val downFallback = labelState.value ?: fallbackLabelState.value
        val swipeLabel = subLabelState.value
        val startDeleteDrag = startDeleteDragState.value
        val repeatInterval = repeatIntervalState.value
        val actionDistance = actionDistanceState.value

        // These four actions are always non-null, and each does nothing while its state is null.
        val onRepeat: () -> Unit = { onRepeatState.value?.invoke() }
        val onPrimaryKey: () -> Unit = { onKeyState.value?.invoke(primaryKeyState.value) }
        val onSecondaryKey: () -> Unit = { onKeyState.value?.invoke(secondaryKeyState.value) }
        // Drag start receives the key's bounds before dragging and swapping run, in that order.
        // Any step whose state is null is skipped.
        val onDeleteDrag: () -> Unit = {
            startDragState.value?.invoke(bounds)
            dragState.value?.invoke()
            swapState.value?.invoke()
        }

        var actions = RepeatingKeyActions(
            onRepeat,
            onPrimaryKey,
            onSecondaryKey,
            onDeleteDrag,
            onLongClick,
            onClick,
            onUp,
            onLeft,
            downFallback,
            swipeLabel,
            startDeleteDrag = startDeleteDrag,
            repeatIntervalMs = repeatInterval,
            actionDistanceDp = actionDistance
        )

        if (reverseState.value) {
            // Callbacks and settings carry over unchanged. In each label only the first marker
            // occurrence is replaced, so a label lacking it stays as is and a null label stays
            // null.
            actions = RepeatingKeyActions(
                onRepeat,
                onPrimaryKey,
                onSecondaryKey,
                onDeleteDrag,
                onLongClick,
                actions.onDown,
                actions.onUp,
                actions.onLeft,
                actions.downLabel?.replaceFirst("下滑", "上滑"),
                actions.upLabel?.replaceFirst("上滑", "下滑"),
                true,
                actions.startDeleteDrag,
                repeatInterval,
                actions.actionDistanceDp
            )
        }

        return actions
    }
}
