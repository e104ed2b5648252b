/*
 * Records a model download state on the controller and restarts captioning when a download
 * completes during a session. classId picks the field: 0 sets streamingDownload, 1 sets
 * refinementDownload, and any other value sets downloadState. A restart happens only while status
 * is Listening or Starting, and it is done as pause() followed by start().
 */
package com.melrorio.xime.ui.caption

import com.melrorio.xime.model.ModelDownloadState

internal class DownloadStateTask(
    private val controller: CaptionController,
    private val state: ModelDownloadState,
    private val classId: Int,
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> {
                controller.streamingDownload = state
                if (state is ModelDownloadState.Complete &&
                    (controller.status == CaptionController.Status.Listening ||
                        controller.status == CaptionController.Status.Starting)
                ) {
                    controller.pause()
                    controller.start()
                }
            }

            1 -> {
                controller.refinementDownload = state
                if (state is ModelDownloadState.Complete &&
                    (controller.status == CaptionController.Status.Listening ||
                        controller.status == CaptionController.Status.Starting)
                ) {
                    controller.pause()
                    controller.start()
                }
            }

            else -> {
                controller.downloadState = state
                // Completion alone does not restart the speaker model. speakerModelReady is set
                // from whether speakerModelFile() returns non-null, and only a ready model
                // triggers the restart.
                if (state is ModelDownloadState.Complete) {
                    controller.speakerModelReady = controller.speakerModelFile() != null
                    if (controller.speakerModelReady &&
                        (controller.status == CaptionController.Status.Listening ||
                            controller.status == CaptionController.Status.Starting)
                    ) {
                        controller.pause()
                        controller.start()
                    }
                }
            }
        }
    }
}
