/*
 * Renders a text button labelled "确定" whose click handler is a CustomLayoutActivityKtLambda54
 * built from this object's context, four states, text and scope. The handler is remembered with
 * scope, context and text as keys, so it is rebuilt only when one of those three changes. A
 * different classId or different state objects alone keep the cached handler. classId 0 gives the
 * handler id 0, and any other value gives id 1.
 */
package com.melrorio.xime

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.melrorio.xime.ui.i18n.Text
import kotlinx.coroutines.CoroutineScope

/**
 * 对话框的确认按钮，点击后启动后台任务
 */
internal class CustomLayoutActivityKtLambda38(
    private val classId: Int,
    private val context: Context,
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
    private val text: String,
    private val scope: CoroutineScope
) {
    @Composable
    operator fun invoke() {
        val onClick2 = remember(scope, context, text) {
            // For example, a classId of 5 falls to the else branch and builds the handler with id
            // 1.
            when (this.classId) {
                0 -> CustomLayoutActivityKtLambda54(
                    0,
                    context,
                    state,
                    state1,
                    state2,
                    state3,
                    text,
                    scope
                )

                else -> CustomLayoutActivityKtLambda54(
                    1,
                    context,
                    state,
                    state1,
                    state2,
                    state3,
                    text,
                    scope
                )
            }
        }
        TextButton(
            onClick = onClick2
        ) {
            when (this@CustomLayoutActivityKtLambda38.classId) {
                0 -> Text(text = "确定")

                else -> Text(text = "确定")
            }
        }
    }
}
