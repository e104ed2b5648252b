/*
 * Creates a new MutableState<Boolean> holding value each time it is invoked. A caller has to cache
 * the result, for example with remember, to keep one state object across calls.
 */
package com.melrorio.xime

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * 创建持有给定初始值的状态
 */
internal class CustomLayoutActivityKtLambda46(
    private val classId: Int,
    private val value: Boolean
) : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =
        when (this.classId) {
            0 -> mutableStateOf(
                value = value
            )

            else -> mutableStateOf(
                value = value
            )
        }
}
