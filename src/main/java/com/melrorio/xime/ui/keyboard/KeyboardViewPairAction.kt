/*
 * Runs two stored actions in order, action before followUp, and discards both results; both
 * branches of kind do exactly the same.
 */
package com.melrorio.xime.ui.keyboard

private class KeyboardViewPairAction(
    private val action: () -> Any?,
    private val followUp: () -> Any?,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                action()
                followUp()
                Unit
            }
            else -> {
                action()
                followUp()
                Unit
            }
        }
    }
}
