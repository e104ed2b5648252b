/*
 * Runs one step of polling for a refined T9 result in the owner's context, marked with the
 * command's ticket and epoch. It quits if the command, the UI generation or the candidate revision
 * went stale. While the engine is still refining (state 1), it posts the next attempt to the main
 * thread. Otherwise it takes any refined or omission result and refreshes once.
 */
package com.melrorio.xime.rime

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

internal class RefinementPoll(
        private val ownerContext: CoroutineContext,
        private val controller: T9InputController,
        private val admission: Long,
        private val epoch: Long,
        private val generation: Long,
        private val revision: Long,
        private val data: T9InputController.T9RefreshData,
        private val attempt: Int
) {
    suspend operator fun invoke() {
        withContext(ownerContext + controller.commandValidity(admission, epoch)) {
            if (!controller.accepts(admission, epoch)) return@withContext
            // A newer key bumps uiGeneration, and a newer candidate revision outdates data;
            // showing this poll's result then would overwrite newer state.
            if (generation != controller.uiGeneration.get() ||
                            !controller.rimeEngine.isCandidateRevisionCurrent(revision)
            ) {
                return@withContext
            }
            val state = controller.rimeEngine.t9RefinementState()
            if (state == 1) {
                // Refinement still running: poll again from the main thread.
                controller.mainHandler.post {
                    controller.scheduleRefinement(
                            revision,
                            generation,
                            admission,
                            epoch,
                            data,
                            attempt + 1
                    )
                }
                return@withContext
            }
            val asyncResult = if (state == 2) controller.rimeEngine.refineQueuedT9Result(revision)
            else null
            val refinedOmission =
                    controller.rawDigitsForSpelling(data.result.inputText, data.panel) &&
                            controller.rimeEngine.refineOmission(
                                    asyncResult?.engineRevision ?: revision
                            )
            if (refinedOmission || asyncResult != null) {
                // If the omission was refined, the async result is dropped so that
                // refreshOnBackground reads the engine's queued result instead. Passing
                // scheduleRefine as false keeps this refresh from starting another chain of polls.
                controller.refreshOnBackground(
                        asyncResult = if (refinedOmission) null else asyncResult,
                        admission = admission,
                        epoch = epoch,
                        scheduleRefine = false
                )
            }
        }
    }
}
