/*
 * Reads wall-clock epoch milliseconds, so values jump if the system clock changes.
 */
package com.melrorio.xime.clipboard.sync

internal object VerificationCodeSenderClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
