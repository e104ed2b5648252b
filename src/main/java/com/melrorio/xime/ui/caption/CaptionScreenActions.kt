/*
 * Exposes one extension that wraps the controller and a context in a private action object and
 * invokes it at once. If the caption_mode auto_save preference is on (it defaults to true), it
 * cancels the pending auto-save callback and writes the transcript first. It then clears confirmed
 * segments, the archive and the saved location, picks a fresh session name, and shows a short
 * toast.
 */
package com.melrorio.xime.ui.caption

import android.content.Context
import android.widget.Toast

import androidx.core.content.edit

import com.melrorio.xime.ui.i18n.UiTexts

/** Pulling the captions down starts a new segment (NewSegmentPull on the caption page). */
fun CaptionController.startNewSegment(context: Context) = CaptionScreenActions(this, context)()

private class CaptionScreenActions(
  private val controller: CaptionController,
  private val context: Context
) {
    // Starts a new caption segment: saves, then drops the confirmed segments.
    operator fun invoke(){
        val t = UiTexts
        val list = controller.segments
        if (controller.app.getSharedPreferences("caption_mode", android.content.Context.MODE_PRIVATE).getBoolean("auto_save", true)) {
            controller.main.removeCallbacks(controller.autoSave)
            controller.writeTranscript()
        }
        // The confirmed segments are copied into a separate list first, so the loop never removes
        // items from the collection it is iterating over.
        val confirmed = list.filter { it.confirmed }
        for (segment in confirmed) {
            list.remove(segment)
            // Each removed segment is also dropped from the transcript map by its id, which keeps
            // the map in step with the list.
            controller.transcript.map.remove(segment.id)
        }
        controller.archived.clear()
        controller.savedUri = null
        controller.savedWhere = null
        controller.sessionName = CaptionController.newSessionName()

        Toast.makeText(context, t.text(context, "已开始新的一段，刚才的字幕已保存"), Toast.LENGTH_SHORT).show()
    }

    fun dismissCallCaptionCard() {
        val t = UiTexts
        controller.callCaptionCardDismissed = true
        // The in-memory flag hides the card for now, and the stored preference keeps it hidden
        // after a restart.
        controller.prefs.edit { putBoolean("call_caption_card_dismissed", true) }

        Toast.makeText(context, t.text(context, "以后要用，可以在系统设置 → 无障碍里打开“CyIME 通话字幕”"), Toast.LENGTH_LONG).show()
    }
}
