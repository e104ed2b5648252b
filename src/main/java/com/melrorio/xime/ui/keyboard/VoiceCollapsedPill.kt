package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material3.Icon
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.settings.FrostedGlassConfig
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The keyboard collapsed to a pill while a dictation runs: the language key, the button that
 * brings the keyboard back, what the dictation is doing, the switch that resumes listening in the
 * pill, the microphone and backspace. It floats where the hardware toolbar stands ([position],
 * fractions of the window; dragged to [onPosition]), or lies along the bottom when [dockAtEdge]
 * and dropped there.
 */
@Composable
fun VoiceCollapsedPill(
    listening: Boolean,
    autoResumed: Boolean,
    onAutoResumedSeen: () -> Unit,
    label: String,
    actions: KeyboardInputActions,
    onKeyboard: () -> Unit,
    onMic: () -> Unit,
    onLanguage: () -> Unit,
    onBackspace: () -> Unit,
    repeatMs: Long,
    resume: Boolean,
    onResumeChange: (Boolean) -> Unit,
    background: Color,
    textColor: Color,
    selectedColor: Color,
    accent: Color,
    frostedGlass: FrostedGlassConfig,
    backdrop: () -> Color,
    onBounds: (android.graphics.Rect?) -> Unit,
    position: HardwareToolbarPosition,
    onPosition: (HardwareToolbarPosition) -> Unit,
    dockAtEdge: Boolean,
    onDockAtEdge: (Boolean) -> Unit,
) {
    val density = LocalDensity.current
    val corner = RoundedCornerShape(8.dp)
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val docked = isBottomDocked(position, dockAtEdge)
        // Width is maxWidth minus 32dp, capped at 400dp and never below zero.
        val width = if (docked) maxWidth else minOf(400.dp, (maxWidth - 32.dp).coerceAtLeast(0.dp))
        val room = with(density) { (maxWidth - width).toPx() to (maxHeight - 56.dp).toPx() }
        val dragged = remember { mutableStateOf(position) }
        val current by rememberUpdatedState(position)
        Row(
            Modifier
                .offset(x = (maxWidth - width) * position.xFraction, y = (maxHeight - 56.dp) * position.yFraction)
                .width(width)
                .onGloballyPositioned { coordinates ->
                    val bounds = coordinates.boundsInWindow()
                    onBounds(android.graphics.Rect(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()))
                }
                .shadow(3.dp, corner)
                .clip(corner)
                .background(if (frostedGlass.enabled) backdrop() else background)
                .border(1.dp, textColor.copy(alpha = 0.12f), corner)
                .pointerInput(room) {
                    detectDragGestures(
                        onDragStart = { dragged.value = current },
                        // A drop at the bottom edge docks the pill there; anywhere else it floats.
                        onDragEnd = { onDockAtEdge(dragged.value.yFraction >= 1f) },
                    ) { change, amount ->
                        change.consume()
                        val (roomX, roomY) = room
                        dragged.value = HardwareToolbarPosition(
                            if (roomX > 0f) (dragged.value.xFraction + amount.x / roomX).coerceIn(0f, 1f) else 0.5f,
                            if (roomY > 0f) (dragged.value.yFraction + amount.y / roomY).coerceIn(0f, 1f) else 1f,
                        )
                        onPosition(dragged.value)
                    }
                }
                .testTag("voice-collapsed-pill")
                .padding(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            HardwareToolbarLanguageKey(textColor, actions, label, onLanguage, 48.dp)
            HardwareToolbarAction(Icons.Filled.Keyboard, "展开键盘", "voice-pill-keyboard", textColor, 48.dp, onClick = onKeyboard)
            // The status takes all width left between the leading and trailing buttons.
            Box(Modifier.weight(1f, true).padding(horizontal = 8.dp), contentAlignment = Alignment.Center) {
                // The auto-resume text wins only while listening.
                Text(
                    if (listening && autoResumed) "已自动接着听…" else if (listening) "正在听取…" else "点按麦克风说话",
                    Modifier.testTag("voice-pill-status"), color = if (listening) selectedColor else textColor, fontSize = 14.sp, maxLines = 2,
                )
            }
            VoicePillContinuous(resume, textColor, accent, onResumeChange)
            // The finger lifted from the mic: the auto-resume notice has been seen.
            VoicePillMic(listening, onMic, textColor, accent, onAutoResumedSeen)
            VoicePillBackspace(textColor, onBackspace, repeatMs)
        }
    }
}

/** The pill's switch that keeps listening in the pill when the app comes back: lit while [enabled]. */
@Composable
fun VoicePillContinuous(enabled: Boolean, tint: Color, accent: Color, onToggle: (Boolean) -> Unit) {
    HardwareToolbarAction(
        Icons.Filled.Repeat, if (enabled) "关闭自动接着听" else "自动接着听", "voice-pill-continuous",
        if (enabled) accent else tint, 48.dp, enabled,
    ) { onToggle(!enabled) }
}

/** The pill's microphone: lit while [listening]; a tap runs [onClick], the finger lifted [onRelease]. */
@Composable
fun VoicePillMic(listening: Boolean, onClick: () -> Unit, tint: Color, accent: Color, onRelease: () -> Unit) {
    Box(
        Modifier.size(48.dp).testTag("voice-pill-mic")
            .background(if (listening) accent.copy(alpha = 0.16f) else Color.Transparent, CircleShape)
            .pointerInput(Unit) { detectTapGestures(onPress = { tryAwaitRelease(); onRelease() }, onTap = { onClick() }) },
        contentAlignment = Alignment.Center,
    ) {
        Icon(Icons.Filled.Mic, if (listening) "停止语音输入" else "语音输入", Modifier.size(24.dp), tint = if (listening) accent else tint)
    }
}

/** The pill's backspace: a tap deletes once; held, it deletes again every [repeatMs] until let go. */
@Composable
fun VoicePillBackspace(tint: Color, onDelete: () -> Unit, repeatMs: Long) {
    val delete by rememberUpdatedState(onDelete)
    Box(
        Modifier.size(48.dp).testTag("voice-pill-backspace").pointerInput(repeatMs) {
            detectTapGestures(onPress = {
                coroutineScope {
                    delete()
                    // Held past the long-press time, the deletes repeat until the finger lifts.
                    val repeat = launch {
                        delay(viewConfiguration.longPressTimeoutMillis)
                        while (true) {
                            delete()
                            delay(repeatMs)
                        }
                    }
                    tryAwaitRelease()
                    repeat.cancel()
                }
            })
        },
        contentAlignment = Alignment.Center,
    ) {
        Icon(Icons.AutoMirrored.Filled.Backspace, "删除", Modifier.size(22.dp), tint = tint)
    }
}

/** The microphone drawn on the space bar while a hold dictates: [size] sp high, in [tint]. */
@Composable
fun VoiceHoldMic(tint: Color, size: Float, onClick: () -> Unit) {
    Icon(
        Icons.Filled.Mic, "语音输入",
        Modifier.size(with(LocalDensity.current) { size.sp.toDp() }).testTag("space-voice-mic").clickable(onClick = onClick),
        tint = tint,
    )
}
