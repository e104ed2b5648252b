/*
 * When run, it ends a code entry by id: classId 0 dismisses a verification code, and any other
 * value expires an SMS code.
 */
package com.melrorio.xime.clipboard

internal class ClipboardExpiryTask(
    private val manager: ClipboardManager,
    private val id: Long,
    private val classId: Int,
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> manager.dismissVerificationCode(id)
            1 -> manager.expireSmsCode(id)
            else -> manager.expireSmsCode(id)
        }
    }
}
