/*
 * Runnable keyed by classId: 0 increments router.hardwareSelectionRevision, and any other value
 * calls the service's submitClipboardSearch.
 */
package com.melrorio.xime.service

class ImeKeyRouterActionRunnable(
    private val router: ImeKeyRouter,
    private val classId: Int
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> router.hardwareSelectionRevision.intValue++
            else -> router.service.submitClipboardSearch()
        }
    }
}
