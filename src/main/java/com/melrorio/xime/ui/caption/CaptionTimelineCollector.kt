/*
 * Implements one FlowCollector whose emit behaves in one of two ways, chosen by the classId that
 * the secondary constructors set. With classId 0 the emitted value is ignored, and the collector
 * calls catchUp unless it is not already following and a touch is active or ended less than two
 * seconds ago. With classId 1 the same untyped fields hold resize state, and each Offset emission
 * produces a follow rect that is handed to onRect. Each field is cast back to its real type inside
 * emit, so what a field means depends on classId.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density

import com.melrorio.xime.ui.keyboard.KeyboardResizePreviewState
import com.melrorio.xime.ui.keyboard.ResizeRect
import com.melrorio.xime.ui.keyboard.undockFollowRect

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

// 两种收集器：classId 0 为字幕时间轴的自动跟随；其余为键盘浮动窗口的拖拽跟随。
internal class CaptionTimelineCollector private constructor(
    private val classId: Int,
    private val following: MutableState<*>,
    private val touching: MutableState<*>,
    private val lastTouch: Any,
    private val scope: Any,
    private val glide: MutableState<*>,
    private val horizontal: Any,
) : FlowCollector<Any?> {

    /**
     * Stores each argument in the field of the same name with classId 0. Branch 0 of emit casts
     * the fields back to exactly these types.
     */
    constructor(
        following: MutableState<Boolean>,
        touching: MutableState<Boolean>,
        lastTouch: MutableLongState,
        scope: CoroutineScope,
        glide: MutableState<Boolean>,
        horizontal: ScrollState,
    ) : this(0, following, touching, lastTouch, scope, glide, horizontal)

    /**
     * Stores the arguments in a different order: startRect goes into following, previewState into
     * touching, onRect into lastTouch, density into scope, currentRect into glide, and grabOffset
     * into horizontal. Branch 1 of emit depends on this mapping.
     */
    constructor(
        onRect: (ResizeRect) -> Unit,
        density: Density,
        startRect: MutableState<ResizeRect?>,
        previewState: MutableState<KeyboardResizePreviewState>,
        currentRect: MutableState<ResizeRect>,
        grabOffset: MutableState<Offset>,
    ) : this(1, startRect, previewState, onRect, density, currentRect, grabOffset)

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (classId) {
            0 -> {
                // 未在跟随时：触屏中或触屏结束不足 2 秒则不追。
                if (!(following.value as Boolean)) {
                    // Example: trackCaptionDrag sets lastTouch at release time T. An emission at
                    // T+1500 ms returns early, and one at T+2500 ms goes on to catchUp.
                    if (touching.value as Boolean ||
                        System.currentTimeMillis() - (lastTouch as MutableLongState).longValue < 2_000L
                    ) return
                }
                catchUp(
                    scope as CoroutineScope,
                    glide as MutableState<Boolean>,
                    horizontal as ScrollState,
                    touching as MutableState<Boolean>,
                    following as MutableState<Boolean>,
                )
            }
            else -> {
                // A null offset, or a start rect that is still null, produces no callback for this
                // emission.
                val offset = value as Offset?
                val rect = (following as MutableState<ResizeRect?>).value
                if (rect != null && offset != null) {
                    // The preview bounds take priority. When they are null, the current rect is
                    // passed instead.
                    val bounds = (touching as MutableState<KeyboardResizePreviewState>).value.bounds
                    // The rect argument is the pointer offset minus the stored grab offset. The
                    // threshold is 20dp in pixels; at density 2.5 it is 50 px.
                    val live = bounds ?: (glide as MutableState<ResizeRect>).value
                    (lastTouch as (ResizeRect) -> Unit).invoke(
                        undockFollowRect(
                            rect,
                            offset - (horizontal as MutableState<Offset>).value,
                            (scope as Density).density * 20f,
                            live,
                        ),
                    )
                }
            }
        }
    }
}
