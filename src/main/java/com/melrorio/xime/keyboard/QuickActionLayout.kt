/*
 * Splits quick-action ids into those shown on the toolbar and those moved into the menu, with
 * shared constants.
 */
package com.melrorio.xime.keyboard

/**
 * 快捷栏分派后的布局：[toolbar] 直接显示在栏上，[menu] 收进菜单。
 */
data class QuickActionLayout(
    val toolbar: List<String>,
    val menu: List<String>,
) {
    companion object {
        /** 固定在快捷栏上的按钮 id。 */
        val PINNED = ToolbarButton.SETTINGS.id

        /** 菜单内的开关项。 */
        val MENU_TOGGLES_1031 = listOf(ToolbarButton.FLOATING, ToolbarButton.TRADITIONAL)
    }
}
