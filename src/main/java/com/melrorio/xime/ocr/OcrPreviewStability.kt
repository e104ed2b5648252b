package com.melrorio.xime.ocr

class OcrPreviewStability {
    var previous: String? = null
    // How many consecutive frames gave the same non-empty text.
    private var count = 0
    private var locked = false
    private var confirmed: List<String> = emptyList()

    /** What the live preview does with a frame: keep aligning, lock its text now, or stay locked. */
    enum class Action { WAIT, LOCK, LOCKED }

    /**
     * Returns text only when two consecutive non-empty trimmed values match, otherwise an empty
     * string.
     */
    fun update(value: String): String {
        val text = value.trim()
        val ready = text.isNotEmpty() && text == previous
        count = if (ready) count + 1 else if (text.isEmpty()) 0 else 1
        previous = text
        return if (ready) text else ""
    }

    /** Feeds one frame's text to the lock stage; once locked, frames no longer count. */
    fun advance(value: String): Action {
        if (locked) return Action.LOCKED
        update(value)
        return if (isStable()) Action.LOCK else Action.WAIT
    }

    fun stableCount(): Int = count

    fun isStable(): Boolean = locked || count >= STABLE_FRAMES

    /** Keeps the text of the stable frames as the confirmed lines. */
    fun lock() {
        locked = true
        confirmed = previous.orEmpty().lines()
    }

    fun confirmedLines(): List<String> = confirmed

    /** Forgets the text seen so far and any lock, for a new region of the page. */
    fun markNewRegion() {
        previous = null
        count = 0
        locked = false
        confirmed = emptyList()
    }

    private companion object {
        const val STABLE_FRAMES = 3
    }
}
