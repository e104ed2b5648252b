/*
 * Runnable that calls the wrapped function when run. Every classId takes the same action, so the
 * id does not change the behavior.
 */
package com.melrorio.xime.service

class PairedSymbolsLambda1(private val classId: Int, private val function: () -> Unit) : Runnable {
    override fun run() {
        when (classId) {
            0 -> function()
            1 -> function()
            2 -> function()
            3 -> function()
            4 -> function()
            5 -> function()
            6 -> function()
            else -> function()
        }
    }
}
