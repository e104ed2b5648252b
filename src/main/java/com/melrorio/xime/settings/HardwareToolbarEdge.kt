package com.melrorio.xime.settings

/** The screen edge the hardware-keyboard toolbar is fixed to; [key] is stored under `hardware_keyboard_fixed_edge`. */
enum class HardwareToolbarEdge(val key: String, val label: String) {
    TOP("top", "顶部"),
    BOTTOM("bottom", "底部"),
}
