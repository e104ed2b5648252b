package com.melrorio.xime.settings

/** How the keyboard behaves with a hardware keyboard attached (the toolbar and candidate paging). */
data class HardwareKeyboardOptions(
    val pageMinusEquals: Boolean = true,
    val pageBrackets: Boolean = false,
    val pageCommaPeriod: Boolean = false,
    val fixedEdge: HardwareToolbarEdge? = null,
    val followCursor: Boolean = true,
    val associationInWindow: Boolean = false,
    val avoidEditor: Boolean = true,
    val ctrlSpace: Boolean = true,
    val dockAtEdge: Boolean = false,
    val bottomBar: Boolean = false,
    val lockPosition: Boolean = false,
)
