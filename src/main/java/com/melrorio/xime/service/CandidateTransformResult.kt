package com.melrorio.xime.service

/**
 * Candidates are held as an ArrayList, so holders can change the list in place.
 */
data class CandidateTransformResult(
    val candidates: ArrayList<String>,
    val actions: List<CandidateAction>,
)
