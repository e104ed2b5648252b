package com.melrorio.xime.service

internal class DigitSeparatorTextReader(
    private val router: ImeKeyRouter
) {
    /**
     * Reads one character before the cursor; any exception reads as null.
     */
    suspend fun readTextBeforeCursorOne(): CharSequence? = router.withEditor {
        try {
            router.service.editorConnection()?.getTextBeforeCursor(1, 0)
        } catch (_: Throwable) {
            null
        }
    }

    suspend fun readTextBeforeCursorSixtyFour(): String? {
        val service = router.service
        val state = service.uiState.value
        val target = getInputTarget(state)
        // Internal targets and password fields are never read.
        if (target.isInternal || service.editorSecret) return null
        // Reads up to 64 characters; any exception reads as null.
        return try {
            val currentInputConnection = service.currentInputConnection
            currentInputConnection?.getTextBeforeCursor(64, 0)?.toString()
        } catch (_: Throwable) {
            null
        }
    }
}
