/*
 * Packs several small actions into one callable, each taking an Int and one untyped target, with
 * classId choosing the action and the target cast to the type that action needs. Branch 0 forwards
 * to RimeEngine.indexTask, branch 1 builds a DefaultPagerState, and branch 2 returns a line index.
 * The remaining branches hand the Int to a state, a callback or a view and return Unit.
 */
package com.melrorio.xime.rime

import android.view.View
import androidx.compose.foundation.pager.DefaultPagerState
import androidx.compose.foundation.text.selection.SelectableInfo
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.ui.keyboard.CandidatePageCallbacks
import com.melrorio.xime.ui.keyboard.reservePx

class RimeEngineLambda5 : () -> Any? {
    val value: Int
    val target: Any?
    val classId: Int

    constructor(value: Int, target: Any?, classId: Int) {
        this.value = value
        this.target = target
        this.classId = classId
    }

    /**
     * The swapped argument order stores the same fields; only the call-site position differs.
     */
    constructor(target: Any?, value: Int, classId: Int) : this(value, target, classId)

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                return RimeEngine.indexTask(target as RimeEngine, value)
            }
            1 -> {
                val clamp = value
                val pageProvider = target as () -> Int
                return DefaultPagerState(clamp, 0f, pageProvider)
            }
            2 -> {
                val mapper = target as SelectableInfo
                val caret = value
                // value is a character offset, and the result is the index of the line containing
                // it in the layout's multi-paragraph text.
                return mapper.textLayoutResult.multiParagraph.getLineForOffset(caret)
            }
            3 -> {
                (target as XimeInputMethodService).currentPreeditStripDp = value
                return Unit
            }
            4 -> {
                val stash = value
                (target as MutableState<Int>).value = stash
                return Unit
            }
            5 -> {
                // A null onAssociationSelect makes this branch a no-op; otherwise the handler is
                // called with value.
                val pickHandler = (target as CandidatePageCallbacks).onAssociationSelect
                if (pickHandler != null) {
                    val word = value
                    pickHandler(word)
                }
                return Unit
            }
            6 -> {
                val px = value
                val view = target as View
                // reservePx is shared top-level state. Layout is requested only when the value
                // actually changes, so repeating an equal value costs nothing.
                if (reservePx != px) {
                    reservePx = px
                    view.requestLayout()
                }
                return Unit
            }
            else -> {
                val drive = value
                (target as MutableIntState).intValue = drive
                return Unit
            }
        }
    }
}
