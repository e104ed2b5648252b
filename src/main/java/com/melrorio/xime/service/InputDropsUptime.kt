/*
 * Supplies the current uptime clock in milliseconds as a function value, so callers can swap
 * clocks.
 */
package com.melrorio.xime.service

import android.os.SystemClock

private class InputDropsUptime : () -> Long {
    override fun invoke(): Long = SystemClock.uptimeMillis()
}
