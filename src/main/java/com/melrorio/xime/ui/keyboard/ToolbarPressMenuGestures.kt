/*
 * Bundles the inputs of the long-press menu gesture, so one object can run the handler inside a
 * pointer input block.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.input.pointer.PointerInputScope
import com.melrorio.xime.keyboard.ToolbarPressMenu
import kotlinx.coroutines.CoroutineScope

/**
 * 持有长按菜单手势所需的参数，在给定的 pointer 输入作用域里逐个手势处理。
 */
internal class ToolbarPressMenuGestures(
  private val source: MutableInteractionSource,
  private val onClick: () -> Unit,
  private val menu: () -> ToolbarPressMenu?,
  private val onLongPress: () -> Unit,
  private val state: ToolbarPressMenuState,
  private val scope: CoroutineScope,
) {
  suspend fun run(scope: PointerInputScope) {
    // Here scope is the PointerInputScope parameter, so this.scope picks the stored CoroutineScope
    // that launches the menu.
    scope.toolbarPressMenuHandler(source, onClick, menu, onLongPress, state, this.scope)
  }
}
