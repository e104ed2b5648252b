/*
 * Renders a dialog that asks who spoke a caption turn, showing the turn's text and one button per
 * speaker known to the controller. Choosing a speaker relabels every segment of the turn and then
 * calls onClose. A separate full-width button closes the dialog with no change.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.compose.material3.Text as UiText

@Composable
fun CaptionDialog(
	turn: Turn,
	onClose: () -> Unit,
	controller: CaptionController
) {
	// The surface takes 90% of the available width, minus 16dp padding on each side.
	Surface(
		modifier = Modifier.fillMaxWidth(0.9f).padding(16.dp),
		shape = RoundedCornerShape(28.dp),
		color = captionDialogColor(),
		contentColor = MaterialTheme.colorScheme.onSurface
	) {
		CaptionDialogContent(
			turn = turn,
			onClose = onClose,
			controller = controller
		)
	}
}

@Composable
private fun CaptionDialogContent(
	turn: Turn,
	onClose: () -> Unit,
	controller: CaptionController
) {
	Column(
		modifier = Modifier.padding(20.dp),
		verticalArrangement = Arrangement.spacedBy(12.dp),
		horizontalAlignment = Alignment.Start
	) {
		UiText(
			text = "这句话是谁说的？",
			fontSize = 28.sp,
			fontWeight = FontWeight.Bold,
		)

		// Long turns are cut to three lines and end in an ellipsis.
		Text(
			text = turn.text,
			fontSize = 22.sp,
			overflow = TextOverflow.Ellipsis,
			maxLines = 3,
		)

		FlowRow(
			horizontalArrangement = Arrangement.spacedBy(10.dp),
			verticalArrangement = Arrangement.spacedBy(10.dp)
		) {
			// When turn.speaker is null, no speaker button is drawn as primary.
			controller.speakers.forEach { speaker ->
				BigButton(
					text = speaker.name,
					modifier = Modifier,
					primary = speaker.id == turn.speaker?.id
				) {
					// Picking a speaker gives each of the turn's lines to them, here and in the
					// service's tracker, before onClose runs, so the dialog closes only after the
					// reassignment is in place.
					turn.segments.forEach {
						// This task runs synchronously on the click's thread, so the local label
						// changes before the loop moves on.
						SegmentSpeakerTask(controller, it.id, true, speaker.id).run()
						// This task is queued on controller.io rather than run here, and it
						// receives the id reduced modulo the constant; an id below that constant
						// passes through unchanged.
						controller.io.execute(ReassignSegmentTask(controller, it.id % 1_000_000_000_000_000L, speaker.id))
					}
					onClose()
				}
			}
		}

		BigButton(
			text = "关闭",
			modifier = Modifier.fillMaxWidth(),
			primary = true,
			onClick = onClose
		)
	}
}
