/*
 * Runs the suspending work after a glide code is typed. It reads the engine's queued result and
 * pinyin edit snapshot, records glide delete history when tracking is on, and then hands an editor
 * step to router.withEditor. The label field carries progress across suspensions: 1 is the path
 * without a preview, 2 is the preview path, and 3 or 4 is the restore step that only the preview
 * path reaches. A failure from the preview editor step waits in pendingFailure until the restore
 * has run, and is then rethrown.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import com.melrorio.xime.`XimeApplication$onCreate$14`
import com.melrorio.xime.rime.RimeProcessResult

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.JobKt
import kotlinx.coroutines.internal.MainDispatcherLoader

import okio.Okio

internal class GlideCodeAction(
    private val router: ImeKeyRouter,
    private val trackGlide: Boolean,
    private val tail: Ref.ObjectRef<ChineseGlideDeleteHistory.TypedTail?>,
    private val beforeGlide: Ref.ObjectRef<ChineseGlideDeleteHistory.State?>,
    private val code: String,
    private val previewToken: Long?,
    private val typedSyllables: Ref.ObjectRef<List<String>?>,
    private val glideSession: Long,
    private val glideSchema: String?,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    private var label: Int = 0
    private var pendingFailure: Throwable? = null

    /**
     * Each start builds a fresh instance from the same captured values, so label begins at 0.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        return GlideCodeAction(
            router,
            trackGlide,
            tail,
            beforeGlide,
            code,
            previewToken,
            typedSyllables,
            glideSession,
            glideSchema,
            completion as Continuation<Any?>
        )
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as GlideCodeAction).invokeSuspend(Unit)
    }

    override fun invokeSuspend(value: Any?): Any? {
        // A null preview token selects the path without a preview. Otherwise it is the handle
        // given to both the editor step and the restore.
        val mirror: Long? = previewToken
        var failure: Throwable? = null
        when (label) {
            0 -> {
                Okio.throwOnFailure(value)
                val service = router.service
                val queued: RimeProcessResult? = service.rimeEngine.readQueuedResult()
                val switchState: Array<String> = service.rimeEngine.readPinyinEditSnapshot()
                // With tracking on, up to two history entries are recorded. The first is the
                // earlier typed tail, only if it and its syllables are set. The second is this
                // glide, from the pre-glide state to the router's current state.
                if (trackGlide) {
                    val typed = tail.element
                    if (typed != null) {
                        val syllables = typedSyllables.element
                        if (syllables != null) {
                            router.chineseGlideDeletes.record(typed.before, beforeGlide.element, typed.code, syllables)
                        }
                    }
                    router.chineseGlideDeletes.record(
                        beforeGlide.element,
                        router.chineseGlideState(),
                        code,
                        router.chineseCodeSyllables(code, queued, false)
                    )
                }
                if (mirror == null) {
                    val beforeAct = `ImeKeyRouter$typeGlideCode$4$3`(
                        queued,
                        router,
                        switchState,
                        glideSession,
                        glideSchema,
                        null
                    )
                    // The label is set before the call so that a resume lands in case 1, which
                    // just returns. This path never runs the restore step.
                    label = 1
                    if (router.withEditor(this, beforeAct) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    return Unit
                }
                try {
                    // Candidates are transformed only when the engine queued a result. A null
                    // delta leaves them unchanged.
                    val delta: CandidateTransformResult? =
                        if (queued != null) service.candidateTransform.transformFor(queued) else null
                    val de = GlideEditorAction(
                        queued,
                        router,
                        delta,
                        previewToken,
                        switchState,
                        glideSession,
                        glideSchema,
                        null
                    )
                    pendingFailure = null
                    label = 2
                    if (router.withEditor(this, de) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                } catch (e: Throwable) {
                    // A failure while building or starting the editor step is kept, so the restore
                    // below still runs before it is rethrown.
                    failure = e
                }
            }
            1 -> {
                Okio.throwOnFailure(value)
                return Unit
            }
            // Resumed after the preview editor step. A failed resumption is captured rather than
            // thrown at once.
            2 -> {
                try {
                    Okio.throwOnFailure(value)
                } catch (e: Throwable) {
                    failure = e
                }
            }
            3 -> {
                Okio.throwOnFailure(value)
                return Unit
            }
            4 -> {
                // This is the failure saved before suspending into the restore. It is rethrown
                // once the restore has completed.
                val error = pendingFailure!!
                Okio.throwOnFailure(value)
                throw error
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Runs on the main thread whether or not the editor step failed.
        val restore = `XimeApplication$onCreate$14`(router, mirror, null, 29)
        pendingFailure = failure
        // Label 4 marks a pending failure, so a resume after suspension rethrows it from case 4.
        label = if (failure != null) 4 else 3
        if (JobKt.withContext(MainDispatcherLoader.dispatcher, restore, this) === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        // Reached only when withContext finished without suspending.
        if (failure != null) {
            throw failure
        }
        return Unit
    }
}
