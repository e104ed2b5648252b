/*
 * Shows one handwriting prompt at a time on a square board, either for practice or, when
 * contribute is true, for collecting samples to share or upload. HandwritingTrainingViewModel
 * state drives the prompt, the counts and the bank title. The strokes, stroke history, stroke in
 * progress, sample start time and board size live in remembered holders here. Those holders are
 * handed to the board's pointer handler and to the button handlers, so all of them read and change
 * the same objects, and the canvas redraws from them. Model events become snackbars, and in
 * contribute mode a pending action held in consentFor brings up the licence dialog.
 */
package com.melrorio.xime.ui.handwriting

import android.app.Application
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.tr
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melrorio.xime.handwriting.training.HandwritingContribution
import com.melrorio.xime.handwriting.training.TrainingPoint
import com.melrorio.xime.handwriting.training.TrainingStroke
import com.melrorio.xime.service.FeedbackManager
import com.melrorio.xime.ui.keyboard.KeyboardViewKtExternalSyntheticLambda72
import com.melrorio.xime.ui.keyboard.StylusPresence
import com.melrorio.xime.ui.settings.HandwritingTrainingEventCollector
import com.melrorio.xime.ui.settings.HandwritingTrainingPointerHandler
import com.melrorio.xime.ui.settings.HandwritingTrainingScreenLambda13
import com.melrorio.xime.ui.settings.HandwritingTrainingScreenLambda19
import com.melrorio.xime.ui.settings.HandwritingTrainingScreenLambda22
import com.melrorio.xime.ui.settings.HandwritingTrainingScreenLambda37
import com.melrorio.xime.ui.settings.HandwritingTrainingScreenLambda39
import com.melrorio.xime.ui.settings.HandwritingTrainingViewModel
import com.melrorio.xime.ui.settings.KeyboardSettingsScaffold
import kotlinx.coroutines.Job

/**
 * Handwriting training ([contribute] false) or sample contribution: one prompt at a time, written
 * on the board and kept as a sample on 下一题, with skipping, stepping back and exporting.
 */
@Composable
fun HandwritingTrainingScreen(onBack: () -> Unit, onNavigateToScheme: () -> Unit = {}, contribute: Boolean = false) {
    val context = LocalContext.current
    val view = LocalView.current
    val application = context.applicationContext as Application
    // The key carries contribute, so training and contribution get separate view models from the
    // same owner. With one shared key, the second screen would be handed the first screen's
    // instance and its factory would not run.
    val model: HandwritingTrainingViewModel =
        viewModel(key = "handwriting-training-$contribute") { HandwritingTrainingViewModel(application, contribute) }
    val state by model.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // hintScope and the one-slot hintJob are shared by the board's pointer handler and the 下一题
    // handler, so both see the same job.
    val hintScope = rememberCoroutineScope()
    val hintJob = remember { mutableStateOf<Job?>(null) }
    // These are the finished strokes on the board. The canvas draws them, and the pointer and
    // button handlers read and change this same list.
    val strokes = remember { mutableStateListOf<TrainingStroke>() }
    // Lists of strokes, shared with the pointer handler and the 上一题 and 下一题 handlers. Nothing else
    // on this screen reads it.
    val history = remember { mutableStateListOf<List<TrainingStroke>>() }
    val currentStroke = remember { mutableStateOf<List<TrainingPoint>>(emptyList()) }
    val sampleStartUptime = remember { mutableStateOf(-1L) }
    // Board size in pixels, (0, 0) until the first layout. onSizeChanged keeps it current for the
    // 下一题 handler.
    val canvasSize = remember { mutableStateOf(0 to 0) }
    val penSeen = remember { mutableStateOf(false) }
    val stylusPresence = remember { StylusPresence() }
    val feedback = remember { FeedbackManager(context) }
    val menu = remember { mutableStateOf(false) }
    // The share or upload that waits for the CC0 licence to be accepted (contribute only).
    val consentFor = remember { mutableStateOf<Any?>(null) }
    val consented = HandwritingContribution.consented(context)
    // 12 dp in pixels; at density 3 that is 36 px, handed to the pointer handler.
    val eraserRadiusPx = with(LocalDensity.current) { 12.dp.toPx() }
    val ink = MaterialTheme.colorScheme.onSurface
    // Keyed on the model, so events are collected for as long as this model instance is shown.
    // Each event goes to a collector built with the snackbar host, the context and the mode.
    LaunchedEffect(model) { model.events.collect(HandwritingTrainingEventCollector(snackbarHostState, context, contribute)) }
    val prompt = state.current
    // Files picked from the bar: a text as the practice bank (or, contributing, the writer's own words) and
    // exported samples to add to those on this phone.
    val textFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument(), HandwritingTrainingScreenLambda13(model, 0))
    val ownFiles = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments(), HandwritingTrainingScreenLambda13(model, 2))
    val sampleFiles = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments(), HandwritingTrainingScreenLambda13(model, 1))
    // The title is the current bank's. The first action opens several text files when contributing
    // and a single one otherwise, while 导入样本 accepts any type.
    KeyboardSettingsScaffold(state.bank.title, onBack, actions = {
        TextButton(
            { if (contribute) ownFiles.launch(arrayOf("text/*")) else textFile.launch(arrayOf("text/*")) },
            Modifier.testTag("training-text-file"),
        ) { Text(if (contribute) "选择文件导入" else "选择题库文件") }
        TextButton({ sampleFiles.launch(arrayOf("*/*")) }) { Text("导入样本") }
    }) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            Column(Modifier.padding(16.dp).testTag("handwriting-training-page"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The prompt is what to write, drawn as it is here and in the line below (大 stays 大); the page's own words are translated.
                androidx.compose.material3.Text(
                    if (state.loading) tr("正在出题…") else prompt?.label ?: tr("没有题目"),
                    style = MaterialTheme.typography.headlineMedium,
                    modifier = Modifier.testTag("training-prompt"),
                )
                // The template is translated first and then {0} and {1} are filled in, so a
                // translation keeps the placeholders and the previous prompt stays as written.
                // With 3 samples and result 大 it reads 已写 3 个样本，上一题：大.
                androidx.compose.material3.Text(tr(if (state.result != null) "已写 {0} 个样本，上一题：{1}" else "已写 {0} 个样本")
                    .replace("{0}", "${state.totalSamples}").replace("{1}", state.result.orEmpty()))
                // The pointerInput key is Unit, so the handler is built once and keeps working on
                // the remembered holders it was given.
                Canvas(
                    Modifier.fillMaxWidth().aspectRatio(1f).border(1.dp, ink).testTag("training-board")
                        .onSizeChanged { canvasSize.value = it.width to it.height }
                        .pointerInput(
                            Unit,
                            HandwritingTrainingPointerHandler(
                                stylusPresence, penSeen, hintScope, hintJob, snackbarHostState, strokes, eraserRadiusPx,
                                history, feedback, view, sampleStartUptime, currentStroke,
                            ),
                        ),
                ) {
                    // Each stroke is drawn as 4 dp segments between consecutive points. A stroke
                    // of one point therefore shows nothing until a second point arrives.
                    val width = 4.dp.toPx()
                    (strokes.map { it.points } + listOf(currentStroke.value)).forEach { points ->
                        points.zipWithNext().forEach { (a, b) ->
                            drawLine(ink, Offset(a.x, a.y), Offset(b.x, b.y), width, StrokeCap.Round)
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // 上一题 gets the stroke holders as well as the model. 跳过 and the later menu
                    // buttons go through HandwritingTrainingScreenLambda19 with the model, the
                    // menu flag and a different number each.
                    OutlinedButton(HandwritingTrainingScreenLambda39(model, strokes, history, currentStroke, sampleStartUptime, 1)) { Text("上一题") }
                    OutlinedButton(HandwritingTrainingScreenLambda19(model, menu, 4)) { Text("跳过") }
                    OutlinedButton(
                        HandwritingTrainingScreenLambda37(
                            strokes, prompt, model, 0f, hintScope, hintJob, snackbarHostState, canvasSize, history,
                            currentStroke, sampleStartUptime,
                        ),
                        Modifier.testTag("training-next"),
                    ) { Text("下一题") }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // When contributing, sharing goes through the consent handler with 0;
                    // otherwise it goes through HandwritingTrainingScreenLambda19 with 6.
                    OutlinedButton(
                        if (contribute) HandwritingTrainingScreenLambda22(model, consented, context, consentFor, 0)
                        else HandwritingTrainingScreenLambda19(model, menu, 6),
                        Modifier.testTag("training-share"),
                    ) { Text("分享样本") }
                    OutlinedButton(HandwritingTrainingScreenLambda19(model, menu, 5)) { Text("存到下载") }
                }
                // The upload button exists only when contributing and is disabled while
                // state.uploading is true. Its label shows the uploaded count.
                if (contribute) {
                    OutlinedButton(
                        HandwritingTrainingScreenLambda22(model, consented, context, consentFor, 1),
                        Modifier.testTag("training-upload"),
                        enabled = !state.uploading,
                    ) { Text("上传样本（已上传 ${state.uploaded} 条）") }
                }
            }
            // Placed in the Box rather than the column, so snackbars float over the bottom of the
            // page.
            SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
        }
    }
    // A non-null consentFor shows the licence dialog, and dismissing it or pressing 取消 clears it.
    // 同意 hands the stored value on as a () -> Unit, so only such a function may be put in
    // consentFor.
    consentFor.value?.let { action ->
        @Suppress("UNCHECKED_CAST")
        AlertDialog(
            onDismissRequest = { consentFor.value = null },
            title = { Text("贡献手写样本") },
            text = { Text("样本以 CC0-1.0 协议公开，任何人都可以自由使用。") },
            confirmButton = { TextButton(KeyboardViewKtExternalSyntheticLambda72(context, action as () -> Unit, consentFor, 2)) { Text("同意") } },
            dismissButton = { TextButton({ consentFor.value = null }) { Text("取消") } },
        )
    }
}
