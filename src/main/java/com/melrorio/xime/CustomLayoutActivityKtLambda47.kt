/*
 * A callback that either runs function or writes state, depending on z and the branch selected by
 * classId.
 */
package com.melrorio.xime

import androidx.compose.runtime.MutableState

/**
 * 根据 z 决定执行回调或修改状态
 */
internal class CustomLayoutActivityKtLambda47(
    private val z: Boolean,
    private val function: () -> Unit,
    private val state: MutableState<Boolean?>,
    private val classId: Int
) : () -> Unit {
    override fun invoke() {
        when (this.classId) {
            // With id 0, a true z runs the callback and a false z sets the state to false.
            0 ->  if (z) {
                function.invoke()
            } else {
                state.value = false
            }

            // Id 1 and every id outside 0–3 work the other way round: a true z sets the state to
            // true and a false z runs the callback.
            1 ->  if (z) {
                state.value = true
            } else {
                function.invoke()
            }

            // Ids 2 and 3 run the callback when z is true and clear the state to null otherwise.
            2 ->  if (z) {
                function.invoke()
            } else {
                state.value = null
            }

            3 ->  if (z) {
                function.invoke()
            } else {
                state.value = null
            }

            else -> if (z) {
                state.value = true
            } else {
                function.invoke()
            }
        }
    }
}
