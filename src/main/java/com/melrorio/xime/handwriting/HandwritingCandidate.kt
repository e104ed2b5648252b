package com.melrorio.xime.handwriting

/** One recognised character (or text) with its score. */
data class HandwritingCandidate(val char: String, @JvmField val score: Float)
