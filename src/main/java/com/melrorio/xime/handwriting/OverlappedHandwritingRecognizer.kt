package com.melrorio.xime.handwriting

/** Overlapped handwriting: strokes written on top of each other, cut into per-character segments. */
object OverlappedHandwritingRecognizer {
    /** Candidates for the strokes [start, end) of one written character. */
    class Segment(
        @JvmField val candidates: List<HandwritingCandidate>,
        @JvmField val start: Int,
        @JvmField val end: Int,
        @JvmField val complete: Boolean,
    )
}
