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

		// Long turns are cut to three lines so the speaker buttons stay in view.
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
			// One button per known speaker, with the turn's current speaker shown active. With no
			// speakers, only the close button remains.
			controller.speakerManager.allSpeakers().forEach { speaker ->
				BigButton(
					text = speaker.name,
					modifier = Modifier,
					isActive = speaker.id == turn.speakerId
				) {
					// Picking a speaker rewrites the statements through the speaker manager and
					// stores the result back on the controller before onClose runs, so the dialog
					// closes only after the reassignment is in place.
					val updated = controller.speakerManager.assignSpeaker(
						transcriptId = turn.id,
						newSpeakerId = speaker.id,
						statements = controller.statements
					)
					controller.statements = updated
					onClose()
				}
			}
		}

		BigButton(
			text = "关闭",
			modifier = Modifier.fillMaxWidth(),
			isActive = true,
			onClick = onClose
		)
	}
}
