package com.melrorio.xime.ui.keyboard

// Passes one side of the pair to the optional callback; classId picks the side.
class KeyButtonLambda4(
    private val function: Function1<Any?, Unit>?,
    private val pair: Pair<*, *>,
    private val classId: Int
) : Function0<Unit> {

    override fun invoke(): Unit {
        val callback = this.function
        when (this.classId) {
            // Id 0 selects first, and every other id selects second.
            0 -> {
                // With a null callback nothing runs.
                callback?.invoke(pair.first)
                return Unit
            }

            else -> {
                callback?.invoke(pair.second)
                return Unit
            }
        }
    }
}
