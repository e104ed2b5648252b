/*
 * options, open and highlighted are snapshot state, so setting them recomposes their readers. rows
 * and origin are plain fields, and changing them notifies no one.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.melrorio.xime.keyboard.PressMenuOptions
import com.melrorio.xime.keyboard.ToolbarPressMenu
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 工具栏长按菜单的状态 —— 持有打开状态、当前菜单选项、高亮项、
 * 每行的矩形，以及按下时的原点。
 *
 * [rowList] 按行索引输出各行的矩形；任一行缺失时返回空列表。
 */
class ToolbarPressMenuState {
  val rows = LinkedHashMap<Int, Rect>()
  internal var options: PressMenuOptions? by mutableStateOf(null)
  var open: Boolean by mutableStateOf(false)
  var origin: Offset = Offset.Zero
  var highlighted: Int? by mutableStateOf(null)
  fun rowList(): List<Rect> {
    val options = this.options?.options ?: return emptyList()
    // The return inside map exits rowList itself. For example, three options with rows recorded
    // only for 0 and 2 give an empty list rather than a list of two.
    return options.indices.map { rows[it] ?: return emptyList() }
  }

  /** Loads [menu]'s options off the main thread; the popup shows them once they are set. */
  suspend fun showMenu(menu: ToolbarPressMenu) {
    options = withContext(Dispatchers.Default) { menu.load() }
  }
}
