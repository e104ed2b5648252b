package com.melrorio.xime.association

/** A predicted next word and its score (higher is likelier). */
data class AssociationCandidate(val text: String, val score: Float)
