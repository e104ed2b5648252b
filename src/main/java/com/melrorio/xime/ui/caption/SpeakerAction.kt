/*
 * Runs a speaker action by changing the controller's in-memory speaker state first. It then queues
 * the matching store write on controller.io, where runCatching drops any failure. It calls
 * function last.
 */
package com.melrorio.xime.ui.caption

private class SpeakerAction(
    private val controller: CaptionController,
    private val ui: SpeakerUi,
    private val function: () -> Unit,
    private val action: Int,
) : () -> Unit {
    override fun invoke() {
        fun io(block: (SpeakerIdentityStore) -> Unit) {
            val app = controller.app
            controller.io.execute { runCatching { block(SpeakerIdentityStore(app)) } }
        }
        // Action 0 clears a speaker's name, and any other value marks the speaker ignored and
        // renames it.
        when (action) {
            0 -> {
                val id = ui.id
                // Ids below 1001 skip the clearing, and only function runs.
                if (id >= 1001) {
                    controller.knownNames.remove(id)
                    io { it.clearName(id) }
                }
                function()
            }
            else -> {
                // “电视”伪说话人：标记 ignored（过滤它的字）并命名为“电视”
                val id = ui.id
                val spk = controller.ensureSpeaker(id).apply { ignored = true; name = "电视" }
                io { st -> st.rename(id, spk.name); st.setIgnored(id, true) }
                function()
            }
        }
    }
}
