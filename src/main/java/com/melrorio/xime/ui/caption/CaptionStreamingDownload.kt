/*
 * Downloads one of three named models through ModelManager. Each download writes its progress into
 * the same two controller fields, so they hold the latest done/total pair reported by any of them.
 */
package com.melrorio.xime.ui.caption

import com.melrorio.xime.model.ModelManager

/** 流式模型下载辅助：分别拉取 Paraformer / SenseVoice / 说话人 CamPlus 模型。 */
internal class CaptionStreamingDownload(private val controller: CaptionController) {

    suspend fun downloadParaformer() {
        ModelManager.downloadModel(controller.app, "paraformer-zh-en-int8") { done, total ->
            controller.streamDownloadDone = done; controller.streamDownloadTotal = total
        }
    }

    suspend fun downloadSenseVoice() {
        ModelManager.downloadModel(controller.app, "sensevoice-multilingual-int8") { done, total ->
            controller.streamDownloadDone = done; controller.streamDownloadTotal = total
        }
    }

    suspend fun downloadCampPlus() {
        ModelManager.downloadModel(controller.app, "speaker-campplus-zh") { done, total ->
            controller.streamDownloadDone = done; controller.streamDownloadTotal = total
        }
    }
}
