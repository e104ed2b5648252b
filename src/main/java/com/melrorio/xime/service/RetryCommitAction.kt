/*
 * Reposts a rejected candidate commit as a Rime job and retries it only if it is still the
 * service's pending commit. Attempt 0 leads to retry 1 and any other attempt leads to retry 2.
 */
package com.melrorio.xime.service

class RetryCommitAction(
    private val router: ImeKeyRouter,
    private val commit: PendingCandidateCommit,
    private val attempt: Int,
) : () -> Unit {
    override fun invoke() {
    when (attempt) {
        0 -> router.postRimeJob("job") {
            if (commit.id == router.service.pendingCandidateCommitId) {
                router.retryRejectedCommit(commit, 1)
            }
        }
        else -> router.postRimeJob {
            if (commit.id == router.service.pendingCandidateCommitId) {
                router.retryRejectedCommit(commit, 2)
            }
        }
    }
}
}
