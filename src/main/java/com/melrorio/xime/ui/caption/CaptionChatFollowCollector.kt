/*
 * For each content-change emission, catchUp is called to chase the list end if following is on or
 * idle(touching, lastTouch) holds. The list, scope and glide holder, along with the touch and
 * follow flags, are passed through to catchUp unchanged. classId does not change the outcome,
 * because both branches run the same check.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

/** 内容变化时，若正在跟随或已空闲，就追到列表底部。 */
class CaptionChatFollowCollector(
    private val following: MutableState<Boolean>,
    private val touching: MutableState<Boolean>,
    private val lastTouch: MutableLongState,
    private val count: Int,
    private val scope: CoroutineScope,
    private val glide: MutableState<Job?>,
    private val list: LazyListState,
    private val classId: Int,
) : FlowCollector<Any?> {
    /**
     * The emitted value is never read, so any change signal has the same effect.
     */
    override suspend fun emit(value: Any?) {
        when (classId) {
            0 -> {
                // idle is only evaluated when following is off, because || short-circuits.
                if (following.value || idle(touching, lastTouch)) {
                    catchUp(count, scope, glide, list, touching, following)
                }
            }
            else -> {
                if (following.value || idle(touching, lastTouch)) {
                    catchUp(count, scope, glide, list, touching, following)
                }
            }
        }
    }
}
