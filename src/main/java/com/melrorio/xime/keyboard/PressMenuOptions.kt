package com.melrorio.xime.keyboard

/**
 * 按键弹出面板的选项表：标题、选项、当前选中项与展示标签。
 * [selected] 为 null 时无勾选项。
 */
internal data class PressMenuOptions(
    val key: String,
    val title: String,
    val options: List<String>,
    val selected: String?,
    /** option → 展示标签。 */
    val labels: Map<String, String>,
)
