package com.melrorio.xime.ui.caption

/**
 * Hold/resume toggle for the controller, posted when the caption service says keyboard dictation
 * took the microphone or gave it back. (The shrinker had merged sora-editor's completion-list
 * merge into this class as classId 1; that is the library's own code and stays in the library.)
 */
internal class StatusChangeTask : Runnable {
    private val classId: Int
    private var flag: Boolean = false
    private var target: Any? = null

    constructor(flag: Boolean, controller: CaptionController) {
        this.classId = 0
        this.target = controller
        this.flag = flag
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (classId) {
            0 -> {
                val controller = target as CaptionController
                val held = flag
                // Holding always calls hold(). Releasing restarts only from Held and leaves other
                // states alone.
                if (held) {
                    controller.hold()
                } else if (controller.status == CaptionController.Status.Held) {
                    // The status becomes Paused before start(), so start() never sees a held
                    // session.
                    controller.status = CaptionController.Status.Paused
                    controller.start()
                }
            }

        }
    }
}
