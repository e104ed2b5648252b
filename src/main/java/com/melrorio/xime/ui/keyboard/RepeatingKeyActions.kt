package com.melrorio.xime.ui.keyboard

/**
 * What a repeating key does, read by its gesture when a finger lands: [onPress] as it lands, [onTap]
 * on a plain release, [onRepeat] while it is held (every [repeatIntervalMs] once the long-press time
 * has passed), [onUp]/[onDown] for a vertical swipe past [actionDistanceDp] (labelled [upLabel] and
 * [downLabel]; [swappedVertical] when the two are swapped), [onLeft] for a left swipe on keys
 * without a delete drag, and [startDeleteDrag] to start a horizontal delete drag. [onPreview] hears
 * the key's swipe state, [onRelease] the finger lifting. A key without a repeat, held for
 * [longPressMs], opens [longPressItems] as a menu the finger slides across (the item lifted on goes
 * to [onLongPressSelect]), or with no items runs [onLongPress].
 */
internal class RepeatingKeyActions(
    val onPress: () -> Unit = {},
    val onTap: () -> Unit = {},
    val onRepeat: (() -> Unit)? = null,
    val onRelease: () -> Unit = {},
    val onPreview: (SwipeState) -> Unit = {},
    val onUp: (() -> Unit)? = null,
    val onDown: (() -> Unit)? = null,
    val onLeft: (() -> Unit)? = null,
    val upLabel: String? = null,
    val downLabel: String? = null,
    val swappedVertical: Boolean = false,
    val startDeleteDrag: (() -> DeleteDragSession?)? = null,
    val repeatIntervalMs: Long = 50L,
    val actionDistanceDp: Float = 20f,
    val longPressMs: Long? = null,
    val longPressItems: List<String> = emptyList(),
    val onLongPressSelect: (String) -> Unit = {},
    val onLongPress: (() -> Unit)? = null,
)
