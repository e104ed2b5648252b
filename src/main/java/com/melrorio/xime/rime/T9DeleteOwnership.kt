package com.melrorio.xime.rime

/**
 * Whether a T9 backspace counts as consumed: it was [processed], it undid
 * selected segments ([undoneSegments]), or composition was not known to be
 * off before the key ([composingBefore] is not false).
 */
fun t9DeleteConsumed(processed: Boolean, undoneSegments: Int, composingBefore: Boolean?): Boolean =
    processed || undoneSegments > 0 || composingBefore != false
