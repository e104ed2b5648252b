/*
 * Waits out the long-press delay, then turns a held key into either a pick menu or a single
 * long-press action. It writes the result into Ref holders that the other gesture code shares. The
 * list order and selected index come from a text menu, a cell layout or a centre-item arrangement,
 * and are then shown through onPreview.
 */
package com.melrorio.xime.ui.keyboard

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

suspend fun longPressJob(
  longPressDelay: Long,
  longPressed: Ref.BooleanRef,
  actions: KeyGestureActions,
  items: Ref.ObjectRef<List<String>>,
  menuAnchor: Ref.IntRef,
  menuCellWidth: Ref.FloatRef,
  menuAnchorX: Ref.FloatRef,
  lastX: Ref.FloatRef,
  selectedIndex: Ref.IntRef,
  menuCells: Ref.ObjectRef<LongPressMenuCells?>,
  cellsFor: ((Int, Boolean) -> LongPressMenuCells?)?,
  outcome: Ref.IntRef,
) {
  val onPreview = actions.onPreview
  val entries = actions.longPressDrawableIds
  val center = actions.longPressCenterItems
  // If the coroutine is cancelled during this delay, the function returns before any state
  // changes.
  delay(longPressDelay)
  longPressed.element = true
  actions.onLongPressFeedback()
  if (items.element.isNotEmpty()) {
    // A text menu is tried only when there are two or more items and no drawable ids. It may
    // reorder the items and sets the selection to its anchor.
    val menu = actions.longPressTextMenu
      ?.takeIf { items.element.size > 1 && entries.isEmpty() }
      ?.invoke(items.element, center, actions.longPressFixedOrder)
    if (menu != null) {
      items.element = menu.items
      menuAnchor.element = menu.anchor
      menuCellWidth.element = menu.cellWidth
      menuAnchorX.element = lastX.element
      selectedIndex.element = menu.anchor
    } else {
      val cells = cellsFor?.invoke(items.element.size, entries.isNotEmpty())
      menuCells.element = cells
      if (cells != null) {
        // The selected cell is found from the last finger x position.
        selectedIndex.element = KeyboardKeyMetrics.longPressMenuIndex(lastX.element, cells, items.element.size)
      }
    }
    if (menu == null && center.isNotEmpty()) {
      var element = items.element
      val selected = selectedIndex.element
      // Center items found in the menu are placed at and around the selected slot;
      // the remaining items fill the free slots in their original order.
      val pinned = center.filter { element.contains(it) }.distinct()
      run arrange@{
        // Reordering is skipped when nothing is pinned or the items contain duplicates. Example:
        // with items a,b,c,d,e, centre items c,d and selection 1, c goes to slot 1, d goes to slot
        // 2, and the rest fill in to give a,c,d,b,e.
        if (pinned.isEmpty() || element.size != element.distinct().size) return@arrange
        val size = element.size
        val slots = arrayOfNulls<String>(size)
        val anchor = selected.coerceIn(0, size - 1)
        for ((i, s) in pinned.withIndex()) {
          val slot = if (i == 0) anchor else (1 until size).asSequence()
            .flatMap { d -> sequenceOf(anchor + d, anchor - d) }
            .firstOrNull { it in 0 until size && slots[it] == null } ?: return@arrange
          slots[slot] = s
        }
        val rest = element.filter { !pinned.contains(it) }.iterator()
        for (j in 0 until size) {
          if (slots[j] == null) slots[j] = rest.next()
        }
        element = List(size) { slots[it]!! }
      }
      items.element = element
      val index = element.indexOf(center.first())
      // The selection then moves to the first centre item, or to 0 if that item is not in the
      // list.
      selectedIndex.element = if (index < 0) 0 else index
    }
    onPreview(
      SwipeState(
        longPressing = true,
        longPressItems = items.element,
        longPressSelectedIndex = selectedIndex.element,
        longPressDrawableIds = actions.longPressDrawableIds,
        longPressCells = null,
        longPressAnchor = menuAnchor.element,
      )
    )
  } else {
    // With no items, the key runs its plain long-press action and shows the bubble text if there
    // is any.
    outcome.element = 4
    actions.onLongPress?.invoke()
    actions.longPressBubbleText?.takeIf { it.isNotEmpty() }?.let { text ->
      onPreview(
        SwipeState(
          longPressing = true,
          longPressItems = listOf(text),
          longPressSelectedIndex = 0,
        )
      )
    }
  }
}
