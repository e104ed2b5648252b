/*
 * Thin ImeKeyRouter extensions that hand a key press's candidate index and snapshot to the local
 * or global async selection call.
 */
package com.melrorio.xime.service

internal suspend fun ImeKeyRouter.selectCandidateForKeyPress(index: Int, snapshot: CandidateState) {
    selectCandidateAsync(index, null, snapshot)
}

internal suspend fun ImeKeyRouter.selectCandidateGlobalForKeyPress(index: Int, snapshot: CandidateState) {
    selectCandidateGlobalAsync(index, snapshot)
}
