// PagerLayoutIntervalContent 是 compose-foundation 的内部类
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.melrorio.xime

import androidx.compose.foundation.pager.PagerLayoutIntervalContent
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * A zero-argument function whose behaviour is chosen by classId. Id 1 builds pager content from
 * the two states. Every other id updates the states, may call function, and returns Unit.
 */
internal class CustomLayoutActivityKtLambda49(
    private val function: (() -> Any?)?,
    private val state1: MutableState<Any?>,
    private val state: MutableState<Any?>,
    private val classId: Int
) : () -> Any? {

    /**
     * This constructor fixes classId to 1, the pager-content case.
     */
    constructor(
        state1: MutableState<Any?>,
        state: MutableState<Any?>,
        function: (() -> Any?)?
    ) : this(function, state1, state, 1)

    /**
     * This constructor fixes classId to 3, which resets both states to false before running the
     * optional callback.
     */
    constructor(
        state1: MutableState<Any?>,
        function: (() -> Any?)?,
        state: MutableState<Any?>
    ) : this(function, state1, state, 3)

    override fun invoke(): Any? {
        when (this.classId) {
            // If state1 holds any non-null value, state becomes true and function is skipped.
            // Otherwise function must be non-null, or the !! call throws.
            0 -> {
                if (state1.value != null) {
                    state.value = true
                } else {
                    function!!.invoke()
                }
                return Unit
            }

            // state1 must hold a composable PagerScope.(Int) -> Unit and state a nullable (Int) ->
            // Any, or the casts throw ClassCastException. function must return a Number, which
            // toInt truncates, so 3.7 becomes 3.
            1 -> return PagerLayoutIntervalContent(
                state1.value as @Composable PagerScope.(Int) -> Unit,
                state.value as ((Int) -> Any)?,
                (function!!.invoke() as Number).toInt()
            )

            2 -> {
                if (state1.value != null) {
                    state.value = true
                } else {
                    function!!.invoke()
                }
                return Unit
            }

            3 -> {
                // state is written before state1, and the callback runs only after both are false.
                state.value = false
                state1.value = false
                function?.invoke()
                return Unit
            }

            4 -> {
                // Id 4 and any unlisted id set state1 to true and state to false before the
                // optional callback.
                state1.value = true
                state.value = false
                function?.invoke()
                return Unit
            }

            else -> {
                state1.value = true
                state.value = false
                function?.invoke()
                return Unit
            }
        }
    }
}
