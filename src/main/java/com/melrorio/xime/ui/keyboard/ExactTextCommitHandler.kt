package com.melrorio.xime.ui.keyboard

internal class ExactTextCommitHandler(
    private val longPressEnabled: Boolean,
    private val allowAsciiOnly: Boolean,
    private val fallback: (String) -> Unit,
    private val callbacks: KeyboardCallbacks,
    private val secondary: ((String) -> Unit)?,
) : (String) -> Unit {
    /**
     * With long press enabled, every text goes to fallback. Otherwise onCommitExactText wins, then
     * secondary, then fallback.
     */
    override fun invoke(text: String) {
        // Text containing characters beyond '~' goes to the fallback when only ASCII is allowed.
        if (longPressEnabled || (allowAsciiOnly && !text.all { it.code <= 0x7E })) {
            fallback(text)
        } else {
            (callbacks.onCommitExactText ?: secondary ?: fallback)(text)
        }
    }
}
