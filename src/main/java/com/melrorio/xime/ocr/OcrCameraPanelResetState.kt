/*
 * Resets a group of four panel states in one step, with classId choosing between two resets.
 * Branch 0 cancels any job held in galleryJob, then sets capturing and confirmed to false and
 * liveText to an empty string. The other branch writes false to galleryJob and null to the other
 * three. invoke runs the body once and returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.ocr

import androidx.compose.runtime.MutableState
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// classId picks which of the merged coroutine bodies runs.
internal class OcrCameraPanelResetState(
    val galleryJob: MutableState<Any?>,
    val capturing: MutableState<Boolean?>,
    val liveText: MutableState<Any?>,
    val confirmed: MutableState<Any?>,
    completion: Continuation<Any?>?,
    val classId: Int
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return OcrCameraPanelResetState(
            galleryJob,
            capturing,
            liveText,
            confirmed,
            completion as Continuation<Any?>,
            classId
        )
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val unit = Unit
        (create(scope, continuation) as OcrCameraPanelResetState).invokeSuspend(Result.success(unit))
        return unit
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val unit = Unit
        val state = confirmed
        val state1 = liveText
        val state2 = capturing
        val state3 = galleryJob
        when (classId) {
            0 -> {
            result.getOrThrow()
            val list = OCR_TABLE_CHOICES
            // The job is cancelled before any flag is cleared. A null value is skipped, and any
            // value that is not a Job throws on the cast.
            val value = state3.value as Job?
            value?.cancel(null)
            val b = false
            // The same false value goes to both capturing and confirmed.
            state2.value = b
            state1.value = ""
            state.value = b
            return unit
        }
            else -> {
            result.getOrThrow()
            // Branch 0 casts galleryJob to Job?, so a Job or null must be stored there again
            // before that branch runs.
            state3.value = false
            state2.value = null
            state1.value = null
            state.value = null
            return unit
        }
        }
    }
}
