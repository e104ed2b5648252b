/*
 * Sends the caption transcript from a CaptionController either to the clipboard or to the system
 * share sheet, then runs afterAction in both cases. The constructor used fixes classId: passing
 * context before the callback gives copy, and passing the callback before context gives share.
 */
package com.melrorio.xime.ui.caption

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent

import com.melrorio.xime.model.InputPlanOutlines
import com.melrorio.xime.ui.i18n.UiTexts

// classId 0 copies the transcript to the clipboard, any other value shares it.
public class CaptionScreenKtExternalSyntheticLambda11 private constructor(
    val controller: CaptionController,
    val context: Context,
    val afterAction: Function0<Unit>,
    val classId: Int,
) : Function0<Any?> {

    constructor(controller: CaptionController, context: Context, afterAction: Function0<Unit>) :
        this(controller, context, afterAction, 0)

    constructor(controller: CaptionController, afterAction: Function0<Unit>, context: Context) :
        this(controller, context, afterAction, 1)

    override fun invoke(): Any? {
        when (this.classId) {
            0 -> {
        val text = controller.transcriptText()
        // An empty transcript is neither copied nor announced with a toast, but afterAction still
        // runs.
        if (text.isNotEmpty()) {
            val clipboard = controller.app.getSystemService(Context.CLIPBOARD_SERVICE)
                as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("字幕", text))
            InputPlanOutlines.showToast(UiTexts, context, "已复制全部字幕", context, 0)
        }
        afterAction()
    }
            else -> {
        // Sharing sends the transcript even when it is empty.
        val shareIntent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, controller.transcriptText())
        // runCatching swallows any failure to start the chooser, so afterAction runs anyway.
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an Activity.
        runCatching {
            context.startActivity(
                Intent.createChooser(shareIntent, "分享字幕")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
        afterAction()
    }
        }
        return Unit
    }
}
