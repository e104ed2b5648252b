package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.melrorio.xime.ui.i18n.Text
import java.text.SimpleDateFormat
import java.util.Locale

/** The full-screen caption page of [CaptionActivity]: the themed page background around [CaptionPage]. */
@Composable
fun CaptionScreen(controller: CaptionController, onBack: () -> Unit) {
    CaptionThemed(dark = controller.dark.value) {
        Box(Modifier.fillMaxSize().captionPageBackground()) {
            CaptionPage(controller, onBack)
        }
    }
}

/**
 * The caption page: the sound ribbon and status over the captions, drawn as the timeline or as the chat
 * (the "timeline" preference), at the chosen font size; exit asks first.
 */
@Composable
fun CaptionPage(controller: CaptionController, onBack: () -> Unit) {
    controller.RevealTicker()
    val fontSize = CaptionController.FONT_SP[controller.fontLevel]
    val timeline = controller.timeline.value
    var confirmExit by remember { mutableStateOf(false) }
    var speakerShown by remember { mutableStateOf<SpeakerUi?>(null) }
    var turnShown by remember { mutableStateOf<Turn?>(null) }
    var recordsShown by remember { mutableStateOf(false) }
    val searchShown = remember { mutableStateOf(false) }
    val oldShown = remember { mutableStateOf(false) }
    val status = controller.status
    Column(Modifier.fillMaxSize().systemBarsPadding().padding(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SoundRibbon(
                levels = controller.spectrum,
                active = status == CaptionController.Status.Listening,
                accent = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(72.dp, 32.dp),
            )
            Text(
                controller.message.ifEmpty {
                    when (status) {
                        CaptionController.Status.Starting, CaptionController.Status.Preparing -> "正在准备…"
                        CaptionController.Status.Paused -> "字幕已暂停"
                        else -> ""
                    }
                },
                modifier = Modifier.weight(1f).testTag("caption-status"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 16.sp,
                maxLines = 2,
            )
            CaptionButton(CaptionController.FONT_LABEL[controller.fontLevel], height = 44.dp, fontSize = 16.sp) {
                controller.cycleFont()
            }
            CaptionButton(if (timeline) "对话" else "时间线", height = 44.dp, fontSize = 16.sp) {
                controller.timeline.value = !timeline
                controller.prefs.edit().putBoolean("timeline", !timeline).apply()
            }
            CaptionButton("记录", height = 44.dp, fontSize = 16.sp) { recordsShown = true }
            CaptionButton("退出", height = 44.dp, fontSize = 16.sp, tone = CaptionButtonTone.DangerOutline) {
                confirmExit = true
            }
        }
        val context = LocalContext.current
        NewSegmentPull(Modifier.weight(1f).fillMaxWidth().padding(top = 8.dp), { controller.startNewSegment(context) }) {
            if (timeline) {
                CaptionTimeline(controller, fontSize, onTurnClick = { turnShown = it }, onSpeakerClick = { speakerShown = it })
            } else {
                CaptionChat(controller, fontSize, onSpeakerClick = { speakerShown = it }, onMessageClick = { turnShown = it })
            }
        }
        if (status == CaptionController.Status.Error || status == CaptionController.Status.Held) {
            CaptionButton("重试", modifier = Modifier.fillMaxWidth(), tone = CaptionButtonTone.Primary) { controller.start() }
        }
    }
    speakerShown?.let { speaker -> SpeakerDialog(controller, speaker) { speakerShown = null } }
    turnShown?.let { turn -> Dialog(onDismissRequest = { turnShown = null }) { CaptionDialog(turn, { turnShown = null }, controller) } }
    if (recordsShown) {
        val context = LocalContext.current
        Dialog(onDismissRequest = { recordsShown = false }) {
            CaptionScreenSlot.Dialog(controller.savedWhere, context, controller, { recordsShown = false }, searchShown, oldShown)()
        }
        if (searchShown.value) SearchDialog(controller) { searchShown.value = false }
        // Earlier captions open over the records, and a caption picked there over its list.
        if (oldShown.value) {
            val opened = remember { mutableStateOf<SavedCaption?>(null) }
            val saved = remember { controller.savedCaptions() }
            val format = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }
            Dialog(onDismissRequest = { oldShown.value = false }) {
                CaptionScreenLambda19(saved, format, { oldShown.value = false }, opened, 1)()
            }
            opened.value?.let { caption ->
                val text = remember(caption) { controller.readSaved(caption) }
                Dialog(onDismissRequest = { opened.value = null }) { CaptionDialog(caption, text, context) { opened.value = null } }
            }
        }
    }
    if (confirmExit) {
        AlertDialog(
            onDismissRequest = { confirmExit = false },
            text = { Text("真的退出字幕吗？") },
            confirmButton = {
                TextButton(onClick = { confirmExit = false; onBack() }) { Text("退出") }
            },
            dismissButton = {
                TextButton(onClick = { confirmExit = false }) { Text("继续听") }
            },
        )
    }
}

/**
 * Caption search over the records: every line of this session's captions and of the saved ones
 * holding the trimmed query (a blank query finds nothing); a saved caption's line opens it.
 */
@Composable
fun SearchDialog(controller: CaptionController, onBack: () -> Unit) {
    val context = LocalContext.current
    val query = remember { mutableStateOf("") }
    val results = remember { mutableStateOf<List<*>>(emptyList<Any>()) }
    val opened = remember { mutableStateOf<SavedCaption?>(null) }
    val format = remember { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()) }
    // This session's own file is searched as "这次", so it is left out of the saved ones.
    val saved = remember { controller.savedCaptions().filter { it.name != controller.sessionName }.map { it to controller.readSaved(it) } }
    LaunchedEffect(query.value) {
        val q = query.value.trim()
        results.value = if (q.isEmpty()) emptyList<Any>() else (listOf<Pair<SavedCaption?, String>>(null to controller.transcriptText()) + saved)
            .flatMap { (caption, text) -> text.lines().filter { it.contains(q, ignoreCase = true) }.map { caption to it } }
    }
    Dialog(onDismissRequest = onBack) { CaptionScreenLambda18(format, onBack, query, results, opened, 1)() }
    opened.value?.let { caption ->
        val text = remember(caption) { controller.readSaved(caption) }
        Dialog(onDismissRequest = { opened.value = null }) { CaptionDialog(caption, text, context) { opened.value = null } }
    }
}
