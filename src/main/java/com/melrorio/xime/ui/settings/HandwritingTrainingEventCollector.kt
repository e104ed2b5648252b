/*
 * Turns training events into UI side effects: a Message is resolved to a string through UiTexts
 * and shown as a snackbar, while a Share opens a system chooser to send a file URI. The contribute
 * flag only picks the chooser title.
 */
package com.melrorio.xime.ui.settings

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.compose.material3.SnackbarHostState
import com.melrorio.xime.ui.i18n.UiTexts
import kotlinx.coroutines.flow.FlowCollector

class HandwritingTrainingEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val contribute: Boolean,
) : FlowCollector<TrainingEvent> {

    override suspend fun emit(value: TrainingEvent) {
        when (value) {
            is TrainingEvent.Message -> {
                val text = UiTexts.text(context, value.text)
                // showSnackbar suspends until the snackbar is dismissed, so emit does not return
                // and the next event waits until then.
                snackbarHostState.showSnackbar(text)
            }
            is TrainingEvent.Share -> {
                val intent = Intent("android.intent.action.SEND")
                intent.type = "application/octet-stream"
                val uri = value.uri
                intent.putExtra("android.intent.extra.STREAM", uri)
                // The read-grant flag plus the ClipData holding the same URI let the chosen target
                // open the shared stream.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.clipData = ClipData.newRawUri(null, uri)
                context.startActivity(Intent.createChooser(intent, if (contribute) "分享手写样本" else "分享训练样本"))
            }
        }
    }
}
