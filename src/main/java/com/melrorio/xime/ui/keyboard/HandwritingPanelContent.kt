/*
 * Composes the keyboard's handwriting panel: a toolbar with an optional formula toggle, a
 * candidate row, a drawing canvas, optional shortcut texts and a bottom key row. Drags on the
 * canvas build one stroke in local state, which is drawn live and handed to a
 * HandwritingInputSession when the drag ends. The session calls back into recognition built here,
 * which chooses the formula recognizer, the script templates or the overlapped Chinese recognizer
 * by flags read at call time, one call at a time under a mutex. Results leave through the caller's
 * callbacks, held in rememberUpdatedState so that a session built once per sessionId and language
 * still reaches the newest ones.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.handwriting.EnglishWordSpacing
import com.melrorio.xime.handwriting.FormulaRecognizer
import com.melrorio.xime.handwriting.HandwritingAssets
import com.melrorio.xime.handwriting.HandwritingTemplates
import com.melrorio.xime.handwriting.KanaMarks
import com.melrorio.xime.handwriting.OverlappedHandwritingRecognizer
import com.melrorio.xime.handwriting.SPenInkBlue
import com.melrorio.xime.handwriting.SPenSounds
import com.melrorio.xime.handwriting.handwritingInk
import com.melrorio.xime.model.ModelDownloadState
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.ui.theme.LocalKeyboardPalette
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The candidates list is shown as passed in, cut to candidateLimit, and highlightedCandidate picks
 * the index that gets the candidate background. Colors arrive as ARGB longs and are wrapped with
 * Color. resetRequest is used only as an effect key, so any change of its value resets the
 * session.
 */
@Composable
internal fun HandwritingPanelContent(
    panelColor: Color,
    onCommit: (String) -> Unit,
    onClear: () -> Unit,
    onCandidatesChanged: (List<String>) -> Unit,
    onComposingChanged: (String) -> Unit,
    onWritingChanged: (Boolean) -> Unit,
    language: InputLanguage,
    script: HandwritingTemplates.Script?,
    sessionId: Long,
    sessionLanguage: InputLanguage,
    resetRequest: Int,
    modifier: Modifier,
    compact: Boolean,
    bottomInset: Int,
    highlightedCandidate: Int,
    candidateLimit: Int,
    hintTextColorArgb: Long,
    candidateTextColorArgb: Long,
    candidateBackgroundColorArgb: Long,
    candidates: List<String>,
    keyBackgroundColorArgb: Long,
    footer: @Composable () -> Unit,
    shortcuts: List<String>,
    onKey: (String) -> Unit,
) {
    val context = LocalContext.current
    // Base toolbar height in dp. The row is this times contentScale, so 52 at a scale of 1.5 gives
    // a 78.dp toolbar.
    val toolbarHeight = remember { mutableFloatStateOf(52f) }
    // Points of the stroke being drawn, null between drags. The Canvas draws only this stroke, so
    // a stroke leaves the screen once it is handed to the session.
    val currentStroke = remember { mutableStateOf<List<Offset>?>(null) }
    // Pointer type of the first move sample of the current drag. It is reset at each drag start
    // and decides between stylus ink and finger ink.
    val strokeTool = remember { mutableStateOf<PointerType?>(null) }
    // Padding in dp around the canvas and at the panel sides. Compact mode replaces it with zero.
    val inkPadding = remember { mutableFloatStateOf(8f) }
    // Falls back to a scale of 1 when no key content scale is provided.
    val contentScale = LocalKeyboardKeyContentScale.current ?: 1f
    val metrics = LocalKeyboardKeyVisualMetrics.current

    // Finger ink follows the palette accent, blended against the panel surface.
    val palette = LocalKeyboardPalette.current
    val accent = palette?.accent ?: MaterialTheme.colorScheme.primary
    val surface = palette?.background ?: MaterialTheme.colorScheme.surface
    val inkBackground = panelColor.compositeOver(surface)
    // Keyed on accent and background, so the blended ink is recomputed only when one of them
    // changes.
    val ink = remember(accent, inkBackground) { handwritingInk(accent, inkBackground) }

    // Stylus ink is always the S Pen blue, blended against the same surface.
    val spenPalette = LocalKeyboardPalette.current
    val spenSurface = spenPalette?.background ?: MaterialTheme.colorScheme.surface
    val spenInkBackground = panelColor.compositeOver(spenSurface)
    val spenInk = remember(spenInkBackground) { handwritingInk(SPenInkBlue, spenInkBackground) }

    val scope = rememberCoroutineScope()
    // The session and the gesture lambdas outlive recompositions, so they read these holders at
    // call time to reach the latest callbacks rather than the ones captured at creation.
    val latestOnCommit = rememberUpdatedState(onCommit)
    val latestOnClear = rememberUpdatedState(onClear)
    val latestOnCandidatesChanged = rememberUpdatedState(onCandidatesChanged)
    val latestOnComposingChanged = rememberUpdatedState(onComposingChanged)
    val latestOnWritingChanged = rememberUpdatedState(onWritingChanged)
    val latestOnKey = rememberUpdatedState(onKey)
    val showSymbols = remember { mutableStateOf(false) }
    val clearColor = Color.Transparent
    // Converts the pause preference from seconds to milliseconds, so 0.8 becomes 800. toLong drops
    // any fraction of a millisecond. The session reads it through a lambda, so a changed
    // preference applies without rebuilding the session.
    val pauseMillis = rememberUpdatedState(
        (LocalKeyboardInputPreferences.current.handwritingPauseSeconds * 1000f).toLong(),
    )
    val recognizeWhileWriting = rememberUpdatedState(
        LocalKeyboardInputPreferences.current.handwritingRecognizeWhileWriting,
    )
    // Serializes recognition calls, so two recognitions started by the session never run the
    // recognizers at once and composingText is written in the same order as results are returned.
    val recognitionMutex = remember { Mutex() }
    val stylusPresence = remember { StylusPresence() }
    // The corner radius is converted to pixels and passed to RoundedCornerShape as a pixel value.
    // onePx is the minimum distance between kept stroke samples.
    val cornerRadiusPx = with(LocalDensity.current) { 20.dp.toPx() }
    val onePx = with(LocalDensity.current) { 1.dp.toPx() }

    // Built on the application context and recreated only when the context changes. Audio is
    // loaded on the IO dispatcher, and the player is released when the panel leaves composition or
    // the context changes.
    val spenSounds = remember(context) { SPenSounds(context.applicationContext) }
    LaunchedEffect(spenSounds) { withContext(Dispatchers.IO) { spenSounds.loadAudio() } }
    DisposableEffect(spenSounds) {
        onDispose { spenSounds.release() }
    }

    // A private preferences file that keeps the formula toggle across panel instances.
    val prefs = remember(context) { context.getSharedPreferences("handwriting", Context.MODE_PRIVATE) }
    // Formula input is offered only for English, and only when the formula model reports itself
    // available for this context.
    val formulaAvailable = remember(context, language) {
        language == InputLanguage.ENGLISH && FormulaRecognizer.model.isAvailable(context)
    }
    val isEnglishHandwriting = language == InputLanguage.ENGLISH
    // Re-read from preferences whenever availability changes. While formula input is unavailable
    // the mode stays false whatever flag is stored.
    val formulaMode = remember(formulaAvailable) {
        mutableStateOf(formulaAvailable && prefs.getBoolean("formula_mode", false))
    }
    // Recognition, spacing and the recognize-while-writing switch all read this combined flag, so
    // a stored flag without the model has no effect.
    val formulaEnabled = rememberUpdatedState(formulaMode.value && formulaAvailable)
    val formulaDelimiter = rememberUpdatedState(LocalKeyboardInputPreferences.current.formulaDelimiter)

    // The template count is first read on the composition thread, then read again on the IO
    // dispatcher by the effect below. With no script the count is 0 and templateLoading starts
    // false.
    val runtimeTemplateCount = remember(script) {
        mutableIntStateOf(if (script != null) HandwritingTemplates.count(context, script) else 0)
    }
    val templateLoading = remember(script) { mutableStateOf(script != null) }
    LaunchedEffect(script) {
        if (script == null) return@LaunchedEffect
        runtimeTemplateCount.intValue = withContext(Dispatchers.IO) { HandwritingTemplates.count(context, script) }
        templateLoading.value = false
    }
    // Template recognition needs both a script and at least one template.
    val canRecognize = rememberUpdatedState(script != null && runtimeTemplateCount.intValue > 0)
    // Chinese is read by the handwriting model itself, once it is installed.
    val chineseReady = rememberUpdatedState(language == InputLanguage.CHINESE && HandwritingAssets.hasKanaModel(context))
    // Top result of the latest recognition. It is shown over the canvas whenever no hint is shown.
    val composingText = remember { mutableStateOf("") }

    // Fresh spacing state for each session id and language, so word gaps measured in one session
    // do not carry into the next.
    val wordSpacing = remember(sessionId, language) { EnglishWordSpacing() }
    // The lambdas are passed in this order: pause length, recognizer, clear, candidate list,
    // commit, formula flag, recognize-while-writing flag and composing text.
    val session = remember(sessionId, scope, language) {
        HandwritingInputSession(
            scope,
            { pauseMillis.value },
            { points ->
                val strokes = points.map { stroke -> stroke.map { it.x to it.y } }
                recognitionMutex.withLock {
                    // Formula mode wins over templates, and templates win over the Chinese model.
                    // If none applies the list is empty, which also clears composingText to an
                    // empty string.
                    val results = when {
                        formulaEnabled.value ->
                            FormulaRecognizer.recognize(context, strokes, formulaDelimiter.value)
                        canRecognize.value && script != null ->
                            HandwritingTemplates.recognize(context, script, strokes, sessionLanguage)
                        // Characters written over each other are cut apart and read one by one.
                        chineseReady.value -> HandwritingCandidateQueue.phrasesOf(HandwritingCandidateQueue.options(
                            OverlappedHandwritingRecognizer.recognize(context, points, KanaMarks.windowGaps(points))))
                        else -> emptyList()
                    }
                    // Set while the lock is still held, so the composing text always matches the
                    // results returned from this call.
                    composingText.value = results.firstOrNull().orEmpty()
                    results
                }
            },
            { latestOnClear.value() },
            { latestOnCandidatesChanged.value(it) },
            // English words written apart get a space before them.
            { text, ink ->
                val spaced = isEnglishHandwriting && !formulaEnabled.value && wordSpacing.next(ArrayList(ink)).startsWord
                latestOnCommit.value(if (spaced) " $text" else text)
            },
            { formulaEnabled.value },
            { recognizeWhileWriting.value && !(sessionLanguage == InputLanguage.ENGLISH && formulaEnabled.value) },
            { latestOnComposingChanged.value(it) },
        ).apply { this.onKey = { latestOnKey.value(it) } }
    }

    // Reduces the download-state map to whether the "ochwpro" entry is Complete.
    // distinctUntilChanged emits only when that answer flips, and the flow is built once per
    // composition.
    val modelReadyFlow = remember {
        ModelManager.downloadStates
            .map { it["ochwpro"] is ModelDownloadState.Complete }
            .distinctUntilChanged()
    }
    // The initial value is read from the current map, so the first frame already shows the right
    // state.
    val modelReady = modelReadyFlow.collectAsState(
        initial = ModelManager.downloadStates.value["ochwpro"] is ModelDownloadState.Complete,
    ).value
    // Warm-up runs again when the model becomes ready or the language changes, and it is given the
    // session language.
    LaunchedEffect(modelReady, language) {
        warmUpRecognition(context, sessionLanguage)
    }
    // Keyed on both values, so this also runs on first composition and for each new session, not
    // only on a changed resetRequest.
    LaunchedEffect(resetRequest, session) { session.reset() }
    // Closes the session when the panel leaves composition or when a rebuilt session replaces it.
    DisposableEffect(session) {
        onDispose { session.close() }
    }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .testTag("handwriting-panel")
            .padding(bottom = if (compact) 0.dp else KeyboardGridBottomMargin + bottomInset.dp),
    ) {
        val inkPaddingDp = if (compact) 0.dp else inkPadding.floatValue.dp
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(panelColor)
                .padding(horizontal = inkPaddingDp),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height((toolbarHeight.floatValue * contentScale).dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                footer()
                // The text color shows the mode. A click flips it and stores the new value with
                // apply, which writes asynchronously.
                if (formulaAvailable) {
                    Text(
                        text = "fx",
                        color = Color(if (formulaMode.value) candidateTextColorArgb else hintTextColorArgb),
                        modifier = Modifier.clickable {
                            val enabled = !formulaMode.value
                            formulaMode.value = enabled
                            prefs.edit().putBoolean("formula_mode", enabled).apply()
                        },
                    )
                }
            }

            if (candidates.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // List.take throws on a negative count, so the limit is raised to at least
                    // zero. A limit of -1 shows no candidates, and a limit of 3 with five
                    // candidates shows indices 0 to 2.
                    candidates.take(candidateLimit.coerceAtLeast(0)).forEachIndexed { index, candidate ->
                        androidx.compose.material3.Text(
                            text = candidate,
                            fontSize = 18.sp,
                            color = Color(candidateTextColorArgb),
                            modifier = Modifier
                                .background(
                                    if (index == highlightedCandidate) Color(candidateBackgroundColorArgb) else clearColor,
                                )
                                .clickable {
                                    // The session is told a candidate was picked before the text
                                    // is committed.
                                    session.picked()
                                    latestOnCommit.value(candidate)
                                }
                                .testTag("handwriting-candidate:$index")
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        )
                    }
                }
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(vertical = inkPaddingDp),
            ) {
                Canvas(
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag("handwriting-canvas")
                        .background(Color(keyBackgroundColorArgb), RoundedCornerShape(cornerRadiusPx))
                        .pointerInput(session) {
                            // A drag start seeds the stroke with its first point, clears the tool
                            // and reports writing. A drag end hands the stroke to the session. A
                            // cancel drops the stroke without recognition. Both end and cancel
                            // report that writing stopped.
                            detectDragGestures(
                                onDragStart = { start ->
                                    currentStroke.value = listOf(start)
                                    strokeTool.value = null
                                    latestOnWritingChanged.value(true)
                                },
                                onDragEnd = {
                                    currentStroke.value?.let { session.addStroke(it) }
                                    currentStroke.value = null
                                    latestOnWritingChanged.value(false)
                                },
                                onDragCancel = {
                                    currentStroke.value = null
                                    latestOnWritingChanged.value(false)
                                },
                                onDrag = { change, _ ->
                                    if (strokeTool.value == null) strokeTool.value = change.type
                                    val point = change.position
                                    val previous = currentStroke.value?.lastOrNull()
                                    // Skip samples closer than one pixel to the last kept point.
                                    if (previous == null || (point - previous).getDistance() >= onePx) {
                                        // Appending makes a new list each time, which is what
                                        // makes the Canvas draw again.
                                        currentStroke.value = currentStroke.value.orEmpty() + point
                                        // Sound follows only stylus samples, and only from the
                                        // second kept point on, scaled by the distance moved.
                                        if (change.type == PointerType.Stylus && previous != null) {
                                            spenSounds.onMotionSample((point - previous).getDistance())
                                        }
                                    }
                                },
                            )
                        },
                ) {
                    // Between strokes nothing is drawn on top of the background.
                    val points = currentStroke.value ?: return@Canvas
                    val path = Path()
                    points.forEachIndexed { index, point ->
                        if (index == 0) path.moveTo(point.x, point.y) else path.lineTo(point.x, point.y)
                    }
                    // Points are joined into one polyline 3 dp wide with round caps and joins.
                    // Stylus strokes use the stylus ink and all others use the finger ink.
                    drawPath(
                        path = path,
                        color = if (strokeTool.value == PointerType.Stylus) spenInk else ink,
                        style = Stroke(
                            width = 3.dp.toPx(),
                            cap = StrokeCap.Round,
                            join = StrokeJoin.Round,
                        ),
                    )
                }

                // English input never shows a hint, nor Chinese once its model is in. The missing-script
                // and zero-template cases show the same message, and the loading message covers the
                // background read.
                val hint = when {
                    isEnglishHandwriting || chineseReady.value -> null
                    script == null -> "需要约 9 MB 的内置手写识别资源"
                    templateLoading.value -> "正在读取手写识别资源"
                    !canRecognize.value -> "需要约 9 MB 的内置手写识别资源"
                    else -> null
                }
                // The composing text shows only when no hint is shown, in the same place and
                // style.
                if (hint != null) {
                    Text(
                        text = hint,
                        fontSize = 13.sp,
                        color = Color(hintTextColorArgb),
                        modifier = Modifier.align(Alignment.TopCenter),
                    )
                } else if (composingText.value.isNotEmpty()) {
                    androidx.compose.material3.Text(
                        text = composingText.value,
                        fontSize = 13.sp,
                        color = Color(hintTextColorArgb),
                        modifier = Modifier.align(Alignment.TopCenter),
                    )
                }
            }

            // Shortcuts commit their text directly, without telling the session that anything was
            // picked.
            if (shortcuts.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    shortcuts.forEach { shortcut ->
                        androidx.compose.material3.Text(
                            text = shortcut,
                            color = Color(candidateTextColorArgb),
                            modifier = Modifier
                                .clickable { latestOnCommit.value(shortcut) }
                                .padding(horizontal = 8.dp, vertical = 6.dp),
                        )
                    }
                }
            }

            // The row gets both the symbol flag and its state holder, so it can toggle the flag
            // itself. Its symbols are resolved from the preferences for the handwriting row.
            HandwritingKeyboardRow(
                showSymbols = showSymbols.value,
                rowHeight = (40f * contentScale).dp,
                backgroundColor = panelColor,
                content = {},
                symbols = SideSymbolTarget.HANDWRITING_ROW.resolve(LocalKeyboardInputPreferences.current.symbolsFor(SideSymbolTarget.HANDWRITING_ROW)),
                state = showSymbols,
                session = session,
                keyTextColor = Color(candidateTextColorArgb),
                keyBackground = Color(keyBackgroundColorArgb),
                spaceTextColor = Color(candidateTextColorArgb),
                spaceBackground = Color(candidateBackgroundColorArgb),
                deleteWidth = 56.dp,
                language = language,
            )
        }
    }
}
