package com.melrorio.xime.clipboard.sync

/**
 * Shown while a pairing request waits for the computer: its name and the six digits the
 * computer shows for the same pairing code, so the user can tell it is the right one.
 */
data class WindowsPairingConfirmation(val name: String, val code: String)
