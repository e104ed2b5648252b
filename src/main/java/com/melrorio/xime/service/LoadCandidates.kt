/*
 * Grows a candidate list in batches read on the loader's worker dispatcher, passing snapshots to
 * publish, and stops once a newer request replaces this id or isCurrent turns false. Staleness is
 * rechecked after each suspension, before the list changes.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeCandidate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import com.melrorio.xime.rime.isSingleCharacter

internal class LoadCandidates(
    private val initial: List<RimeCandidate>,
    private val id: Long,
    private val loader: ExpandedCandidateLoader,
    private val isCurrent: () -> Boolean,
    private val singleCharacters: () -> Boolean,
    private val publish: (List<RimeCandidate>) -> Unit,
    private val revision: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var candidates = ArrayList(initial)
        // offset counts candidates already published; the initial list counts as published, so the
        // final publish happens only if later batches went unannounced.
        var offset = candidates.size

        while (true) {
            if (this.id == loader.request && this.isCurrent()) {
                val currentCandidates: List<RimeCandidate> = candidates
                // Keep reading further while too few single characters have turned up
                val limit = if (this.singleCharacters() && currentCandidates.size >= 500) {
                    val singleCount = currentCandidates.count { isSingleCharacter(it.text) }
                    // E.g. 500 candidates with 12 single characters give a limit of 6000, so
                    // readLimit is min(64, 5500) = 64.
                    if (singleCount >= 30) 500 else 6000
                } else {
                    500
                }
                if (currentCandidates.size < limit) {
                    val readLimit = minOf(64, limit - currentCandidates.size)
                    val more = withContext(loader.worker) {
                        loader.readBatch(this@LoadCandidates.revision, currentCandidates, readLimit)
                    } ?: return Unit
                    if (this.id != loader.request || !this.isCurrent()) return Unit
                    candidates.addAll(more)
                    val exhausted = more.size < readLimit
                    // Beyond 500, a full batch is published only if it added a single character;
                    // short batches and those up to 500 are always published.
                    if (currentCandidates.size > 500 && !exhausted) {
                        if (more.any { isSingleCharacter(it.text) }) {
                            publish(candidates.toList())
                            offset = candidates.size
                        }
                    } else {
                        publish(candidates.toList())
                        offset = candidates.size
                    }
                    if (exhausted) return Unit
                    continue
                }
            }
            // Reached when the limit is met or the request is stale; unpublished batches are
            // flushed only while still current.
            if (offset != candidates.size && this.id == loader.request && this.isCurrent()) {
                publish(candidates.toList())
            }
            return Unit
        }
    }
}
