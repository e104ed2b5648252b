package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.speech.RecognitionState

/**
 * The voice keyboard in place of the keys while a dictation runs: where it stands ([status]), the
 * microphone's [level] and recent [levels] as bars, and the [text] recognised so far.
 */
@Composable
fun VoiceKeyboardLayout(
    containerColor: Color,
    contentColor: Color,
    accentColor: Color,
    highlightColor: Color,
    modifier: Modifier,
    enabled: Boolean,
    text: String,
    listening: Boolean,
    processing: Boolean,
    showHint: Boolean,
    hint: String,
    state: RecognitionState,
    status: String,
    level: Float,
    levels: FloatArray,
) {
    Column(
        modifier.fillMaxSize().background(containerColor).padding(16.dp).testTag("voice-keyboard")
            .alpha(if (enabled) 1f else 0.5f),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            status, Modifier.testTag("voice-status"),
            color = if (state == RecognitionState.ERROR) highlightColor else accentColor, fontSize = 15.sp,
        )
        // The level bars: the recent levels, or the current one alone; still while not listening.
        Row(Modifier.height(32.dp), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
            val bars = if (levels.isNotEmpty()) levels.toList() else List(12) { level }
            bars.forEach { value ->
                val height = if (listening && !processing) value.coerceIn(0.08f, 1f) else 0.08f
                Box(Modifier.width(4.dp).fillMaxHeight(height).background(accentColor, RoundedCornerShape(2.dp)))
            }
        }
        if (text.isNotEmpty()) {
            androidx.compose.material3.Text(text, Modifier.testTag("voice-text"), color = contentColor, fontSize = 18.sp, textAlign = TextAlign.Center)
        } else if (showHint) {
            Text(hint, color = contentColor.copy(alpha = 0.6f), fontSize = 13.sp, textAlign = TextAlign.Center)
        }
    }
}
