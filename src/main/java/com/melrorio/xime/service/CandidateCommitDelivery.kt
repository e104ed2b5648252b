package com.melrorio.xime.service

import com.melrorio.xime.util.FileLogger

internal class CandidateCommitDelivery(
    private val router: ImeKeyRouter,
    private val commit: PendingCandidateCommit
) {
    suspend fun deliverToEditor() {
        router.withEditor {
            // A newCursorPosition of 1 places the cursor just after the committed text.
            router.service.editorConnection()?.commitText(commit.text, 1)
        }
    }

    suspend fun learnAndClear() {
        val service = router.service
        // Learning runs only for T9 commits that ask for it; a failure is only logged, because the
        // text is already in the editor.
        if (commit.t9 && commit.learnSelection) {
            val memorized = service.rimeEngine.t9MemorizeSelection(commit.text)
            if (!memorized) {
                FileLogger.w(
                    "ImeKeyRouter",
                    "Selected T9 phrase was committed but learning failed " +
                        "(missing captured code or dictionary write failure)"
                )
            }
        }
        if (commit.t9) {
            service.rimeEngine.clearQueuedT9Composition()
        } else {
            service.rimeEngine.clearQueuedComposition()
        }
        // The editor's composing span is finished after the engine composition is cleared.
        router.withEditor {
            router.service.editorConnection()?.finishComposingText()
        }
    }
}
