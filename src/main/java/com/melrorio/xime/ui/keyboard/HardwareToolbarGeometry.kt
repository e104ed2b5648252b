package com.melrorio.xime.ui.keyboard

/**
 * Where the hardware toolbar may sit: an area [areaWidth] x [areaHeight] px holding a toolbar
 * [toolbarWidth] x [toolbarHeight] px. An offset is the toolbar's top-left corner in the area; a
 * [HardwareToolbarPosition] is that corner as fractions of the room the area leaves it.
 */
data class HardwareToolbarGeometry(
    val areaWidth: Float,
    val areaHeight: Float,
    val toolbarWidth: Float,
    val toolbarHeight: Float,
) {
    private val roomX get() = (areaWidth - toolbarWidth).coerceAtLeast(0f)
    private val roomY get() = (areaHeight - toolbarHeight).coerceAtLeast(0f)

    /** The offset the toolbar rests at for [position]. */
    fun offsetOf(position: HardwareToolbarPosition) =
        HardwareToolbarOffset(roomX * position.xFraction, roomY * position.yFraction)

    /** ([x], [y]) kept inside the area, so no part of the toolbar leaves it. */
    fun constrain(x: Float, y: Float) = HardwareToolbarOffset(x.coerceIn(0f, roomX), y.coerceIn(0f, roomY))

    /**
     * The position of a toolbar let go at ([x], [y]). An axis with no room keeps [current]'s
     * fraction. With [dock] on, a toolbar let go on the bottom edge (y clamped there) takes
     * fraction 1, where it docks.
     */
    fun positionAt(x: Float, y: Float, current: HardwareToolbarPosition, dock: Boolean): HardwareToolbarPosition {
        val at = constrain(x, y)
        val yFraction = if (roomY > 0f) at.y / roomY else current.yFraction
        return HardwareToolbarPosition(
            if (roomX > 0f) at.x / roomX else current.xFraction,
            if (dock && at.y >= roomY) 1f else yFraction,
        )
    }
}
