package com.melrorio.xime.util

import com.melrorio.xime.association.AssociationCandidate

/** True when the text ends with a letter. */
internal fun canPredictAfter(text: String): Boolean =
	text.lastOrNull()?.isLetter() == true

internal fun continuesAssociationChain(recorded: List<AssociationCandidate>): Boolean {
    // An empty list scores 0, which is below the floor, so the chain does not continue.
    val previousConfidence = recorded.maxOfOrNull(AssociationCandidate::score) ?: 0f
    return previousConfidence >= CONTINUATION_CONFIDENCE_FLOOR
}

/** Minimum best association score for the association chain to continue. */
private const val CONTINUATION_CONFIDENCE_FLOOR = 0.03f
