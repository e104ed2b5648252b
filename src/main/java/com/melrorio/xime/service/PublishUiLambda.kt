/*
 * Runs a UI publishing block only while its owner is still current, meaning the readiness gate
 * accepts `owner.admission` and the UI session id equals `owner.editor`. When current, it advances
 * the latency probe and runs the block inside `withContext(owner.context())` wrapped as a
 * variant-0 `PublishUiBlockLambda`. After the block finishes it advances the probe again. A stale
 * owner skips both the block and the probe calls and returns Unit.
 */
package com.melrorio.xime.service

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.withContext

/** The suspendable body compiled out of `ImeKeyRouter.publishUi`. */
internal class PublishUiLambda(
    private val router: ImeKeyRouter,
    private val owner: InputCommandOwner,
    private val block: (Continuation<Any?>) -> Any?,
    completion: Continuation<Any?>?,
) : SuspendLambda(1, completion), Function1<Continuation<*>, Any?> {
    private var label: Int = 0

    /**
     * The new instance starts at label 0, so each invocation re-checks the owner.
     */
    override fun create(completion: Continuation<*>): Continuation<Unit> {
        return PublishUiLambda(router, owner, block, completion as Continuation<Any?>) as Continuation<Unit>
    }

    override fun invoke(continuation: Continuation<*>): Any? {
        return (create(continuation) as PublishUiLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        val joinPoint = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                val inputService = router.service
                // Only publish while the owner's admission and editor session are still current.
                if (
                    inputService.inputReadiness.accepts(owner.admission) &&
                    (inputService.uiState.value as InputUIState).inputSessionId == owner.editor
                ) {
                    KeyLatencyProbe.advanceAll(3, 4, 3)
                    // The label is set before starting, so a suspended `withContext` resumes into
                    // branch 1.
                    label = 1
                    if (suspend { withContext(owner.context(), PublishUiBlockLambda(block, null, 0)) }
                            .startCoroutineUninterceptedOrReturn(this) == joinPoint
                    ) {
                        return joinPoint
                    }
                    KeyLatencyProbe.advanceAll(4, 5, 4)
                }
            }
            // The same probe advance as the inline path runs here, so the after-publish mark is
            // recorded once whether `withContext` suspended or not.
            1 -> KeyLatencyProbe.advanceAll(4, 5, 4)
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
