package com.melrorio.xime.ui.keyboard

/**
 * Text callback that ignores the text and runs the wrapped action.
 */
class KeyButtonActionLambda(
    private val action: () -> Unit,
    private val kind: Int
) : (String) -> Unit {

    override fun invoke(p1: String) {
        // Both kinds run the same action, and the text is never read.
        when (kind) {
            0 -> action.invoke()
            else -> action.invoke()
        }
    }
}
