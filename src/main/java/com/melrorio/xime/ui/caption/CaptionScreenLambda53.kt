/*
 * Runs a one-shot action on a piece of text, chosen by the variant. Variant 0 copies the text to
 * the clipboard and shows a message, variant 1 opens a share chooser, and any other variant
 * removes matching handwriting templates from every script and saves them.
 */
package com.melrorio.xime.ui.caption

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent

import com.melrorio.xime.handwriting.HandwritingTemplates
import com.melrorio.xime.model.InputPlanMessages
import com.melrorio.xime.ui.i18n.UiTexts

/**
 * Variant 0 copies the text to the clipboard, 1 opens a share chooser for it,
 * otherwise the matching handwriting templates are removed from every script.
 */
class CaptionScreenLambda53(
    private val context: Context,
    private val variant: Int,
    private val captionId: String
) : Function0<Unit> {

    /**
     * Without an explicit variant, the action is the share chooser.
     */
    constructor(context: Context, captionId: String) : this(context, 1, captionId)

    override fun invoke() {
        when (variant) {
            0 -> {
                (context.getSystemService("clipboard") as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("\u5b57\u5e55", captionId))
                // The confirmation is shown only after the clip has been set.
                InputPlanMessages.show(UiTexts, context, "\u5df2\u590d\u5236\u5168\u90e8\u5b57\u5e55", context, 0)
            }
            1 -> {
                val intent = Intent("android.intent.action.SEND").setType("text/plain")
                    .putExtra("android.intent.extra.TEXT", captionId)
                // Any Throwable from startActivity is caught and ignored, so a failed launch ends
                // without feedback.
                try {
                    context.startActivity(
                        Intent.createChooser(intent, "\u5206\u4eab\u5b57\u5e55").addFlags(268435456)
                    )
                } catch (e: Throwable) {
                }
            }
            else -> synchronized(HandwritingTemplates) {
                // Holding the HandwritingTemplates lock keeps the read, remove and save of each
                // script from interleaving with other holders of that lock.
                for (preparedScript in HandwritingTemplates.Script.entries) {
                    val rawTemplates = HandwritingTemplates.entries(context, preparedScript)
                    val originalSize = rawTemplates.size
                    rawTemplates.removeAll { it.source == captionId }
                    // Each script is saved only when at least one of its templates had source
                    // equal to captionId.
                    if (rawTemplates.size != originalSize) {
                        rawTemplates.size
                        HandwritingTemplates.save(context, preparedScript)
                    }
                }
            }
        }
    }
}
