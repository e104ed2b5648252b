/*
 * Shared state for expanded candidate loading: scope, worker dispatcher, batch reader, running
 * job, and the latest request number that a load compares with its own id to detect staleness.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeCandidate
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job

internal class ExpandedCandidateLoader(
    scope: CoroutineScope,
    worker: ExecutorCoroutineDispatcher,
    val readBatch: (Long, List<RimeCandidate>, Int) -> List<RimeCandidate>?
) {
    val scope: CoroutineScope = scope
    val worker: CoroutineDispatcher = worker
    var job: Job? = null
    var request: Long = 0L
}
