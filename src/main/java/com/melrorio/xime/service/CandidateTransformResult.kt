/*
 * Pairs a mutable candidate list with the actions that accompany it.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeCandidate

data class CandidateTransformResult(
    val candidates: ArrayList<RimeCandidate>,
    val actions: List<CandidateAction>,
)
