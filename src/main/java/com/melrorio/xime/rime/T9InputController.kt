package com.melrorio.xime.rime

/**
 * Decides whether a letter key joins the digits of the composition: it does unless the left panel
 * is idle with no queued keys.
 */
fun letterJoinsDigits(leftPanelIdle: Boolean, queuedKeys: Int): Boolean =
    !leftPanelIdle || queuedKeys > 0
