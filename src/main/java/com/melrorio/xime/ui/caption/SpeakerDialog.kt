package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.melrorio.xime.ui.i18n.Text

/**
 * A speaker tapped on the caption page: given a name (its voice remembered among the known voices
 * when asked), said to be the phone's holder (their lines hidden), or, a known voice, forgotten.
 */
@Composable
fun SpeakerDialog(controller: CaptionController, speaker: SpeakerUi, onClose: () -> Unit) {
    var name by remember { mutableStateOf(if (speaker.named) speaker.name else "") }
    // A known voice's new name is kept with it.
    var rememberVoice by remember { mutableStateOf(speaker.id >= 1001) }
    Dialog(onDismissRequest = onClose) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(28.dp),
            color = captionDialogColor(),
            contentColor = MaterialTheme.colorScheme.onSurface,
        ) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("这位是谁？", fontSize = 26.sp, fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    name, { name = it }, Modifier.fillMaxWidth().testTag("speaker-name"),
                    singleLine = true, placeholder = { Text(speaker.name) },
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(rememberVoice, { rememberVoice = it }, Modifier.testTag("speaker-remember"))
                    Text("记住这个声音，下次认得出", fontSize = 18.sp)
                }
                BigButton("好", Modifier.fillMaxWidth(), primary = true) {
                    if (name.isNotBlank()) controller.nameSpeaker(speaker, name.trim(), rememberVoice)
                    onClose()
                }
                BigButton("这是我说的", Modifier.fillMaxWidth()) {
                    controller.dismiss(speaker)
                    controller.io.execute(SpeakerCommandTask(controller, speaker.id, 1))
                    onClose()
                }
                if (speaker.id >= 1001) {
                    BigButton("忘掉这个声音", Modifier.fillMaxWidth()) {
                        controller.forgetVoice(speaker)
                        onClose()
                    }
                }
                BigButton("取消", Modifier.fillMaxWidth(), onClick = onClose)
            }
        }
    }
}
