package com.melrorio.xime.keyboard

/**
 * 快捷栏/菜单按钮的动作描述：按钮、激活态、长按与点击回调、按住菜单。
 */
data class ToolbarAction(
    val item: ToolbarButtonItem,
    val active: Boolean,
    val onLongClick: (() -> Unit)?,
    /** 按住弹出的菜单；null 即无菜单。 */
    val pressMenu: ToolbarPressMenu?,
    val onClick: () -> Unit,
)
