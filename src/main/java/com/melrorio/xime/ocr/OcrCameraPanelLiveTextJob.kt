/*
 * Holds three coroutine bodies, selected by classId, that each act once on the single liveText
 * state: setting it to an empty string, running it as an optional callback, or setting it to null.
 * invoke creates a fresh instance, runs the chosen body once and returns Unit whatever the body
 * yields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.ocr

import androidx.compose.runtime.MutableState
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

// classId picks which of the merged coroutine bodies runs.
internal class OcrCameraPanelLiveTextJob(
    val liveText: MutableState<Any?>,
    completion: Continuation<Any?>?,
    val classId: Int
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return OcrCameraPanelLiveTextJob(liveText, completion as Continuation<Any?>, classId)
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val unit = Unit
        (create(scope, continuation) as OcrCameraPanelLiveTextJob).invokeSuspend(Result.success(unit))
        return unit
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
            result.getOrThrow()
            val list = OCR_TABLE_CHOICES
            liveText.value = ""
            return unit
        }
            1 -> {
            result.getOrThrow()
            // Branch 1 expects liveText to hold a no-argument function or null. Null does nothing,
            // and any other value throws ClassCastException on the cast.
            val value = liveText.value as (() -> Unit)?
            value?.invoke()
            return unit
        }
            else -> {
            result.getOrThrow()
            liveText.value = null
            return unit
        }
        }
    }
}
