package com.melrorio.xime.ui.keyboard

// Mode 0 expects a non-null callback; other modes skip a missing one.
internal class SpacePunctuationKeyAction(
    private val function: Function1<Any?, Unit>?,
    private val key: SpacePunctuationKey,
    private val mode: Int,
) : Function0<Unit> {
    /**
     * Both modes pass only key.primary to the callback.
     */
    override fun invoke() {
        when (mode) {
            0 ->
                function!!.invoke(
                    key.primary,
                )
            else -> {
                function?.invoke(key.primary)
            }
        }
    }

}
