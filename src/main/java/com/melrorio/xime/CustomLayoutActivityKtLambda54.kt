/*
 * A click handler that clears state, sets state1 to true, and launches CustomLayoutManagerTask in
 * scope. The task receives context, text, state2, state3, state1 and a mode, which is 0 when
 * classId is 0 and 1 otherwise. The flag is set before launch is called, so anything reading
 * state1 sees true before the task is started.
 */
package com.melrorio.xime

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 关闭对话框，标记进行中并启动后台任务
 */
internal class CustomLayoutActivityKtLambda54(
    private val classId: Int,
    private val context: Context,
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
    private val text: String,
    private val scope: CoroutineScope
) : () -> Unit {
    override fun invoke() {
        // state is cleared for every classId, before either branch runs.
        state.value = null
        when (this.classId) {
            0 -> {
                state1.value = true
                // state1 goes to the task in the fifth slot, after state2 and state3. Keep this
                // order if the arguments change.
                scope.launch(
                    block = CustomLayoutManagerTask(
                        context,
                        text,
                        state2,
                        state3,
                        state1,
                        0
                    )
                )
            }

            else -> {
                // Any classId other than 0, such as 2, passes mode 1 to the task.
                state1.value = true
                scope.launch(
                    block = CustomLayoutManagerTask(
                        context,
                        text,
                        state2,
                        state3,
                        state1,
                        1
                    )
                )
            }
        }
    }
}
