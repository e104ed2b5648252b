/*
 * Clears the slot by calling update with a null bitmap, a null-returning lambda and a null draw
 * argument.
 */
package com.melrorio.xime.ui.theme

internal class BackgroundImageSlotClear(
    private val slot: BackgroundImageSlot,
) : () -> Unit {
    override fun invoke() {
        slot.update(null, { null }, null)
    }
}
