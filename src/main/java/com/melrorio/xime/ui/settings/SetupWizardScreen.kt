/*
 * Runs a first-run setup screen in Compose. The screen checks whether the input method is enabled
 * and selected, prepares the engine for each enabled schema, and lets the user finish once setup
 * is ready. SetupWizardScreen keeps all state in remembered holders and passes a copied
 * SetupStatus plus callbacks to the stateless SetupWizardContent, which draws the step cards, the
 * progress, a stall notice and the buttons. LaunchedEffect blocks keyed on the force flag,
 * retryKey, the preparing flag and the lifecycle refresh the input method state on resume, tick a
 * one-second clock and poll every 500 ms while preparing. finishSetup writes the completion flag
 * only when some schema is enabled.
 */
package com.melrorio.xime.ui.settings

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.platform.DeviceVendor
import com.melrorio.xime.rime.PreparationProgress
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.util.FileLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * When no schema is enabled, this does nothing: the flag is not written and onFinished is not
 * called. Otherwise it keeps the current schema if that schema is enabled, and else switches to
 * the first enabled one; for example, enabled [a, b] with current c gives a.
 */
internal fun finishSetup(context: Context, onFinished: () -> Unit) {
    val enabledSchemas = SchemaManager.getEnabledSchemas(context)
    if (enabledSchemas.isNotEmpty()) {
        val current = SettingsPreferences.getCurrentSchema(context)
        if (current !in enabledSchemas) {
            SettingsPreferences.setCurrentSchema(context, enabledSchemas.first())
        }
        // edit without commit applies to disk in the background, but the in-memory value is
        // already true when onFinished runs.
        context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .edit { putBoolean("setup_completed", true) }
        onFinished()
    }
}

@Composable
fun SetupWizardScreen(
        forceAutomaticSchemaChoice: Boolean,
        onClose: () -> Unit,
        onFinished: () -> Unit
) {
    // Re-reads the IME state and logs a report only when it differs from the last one
    fun refreshImeState(context: Context, status: MutableState<SetupStatus>, lastReport: MutableState<String>) {
        // Both flags are replaced through copy, so observers of status see a new value and
        // recompose.
        status.value = status.value.copy(imeEnabled = isCyimeEnabled(context), imeSelected = isCyimeSelected(context))
        // A report is built only when a flag is false, so an input method that is both enabled and
        // selected logs nothing.
        if (!status.value.imeEnabled || !status.value.imeSelected) {
            val report = imeStatusReport(context)
            // Identical consecutive reports are logged once, since each resume would otherwise
            // repeat the same warning.
            if (report != lastReport.value) {
                lastReport.value = report
                Log.w("SetupWizard", "IME not detected enabled=${status.value.imeEnabled} selected=${status.value.imeSelected} $report")
                FileLogger.w("SetupWizard", "IME not detected enabled=${status.value.imeEnabled} selected=${status.value.imeSelected} $report")
            }
        }
    }

    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Starts with preparing set to true, so the finish button stays disabled until the preparation
    // effect sets it to false.
    val status = remember {
        mutableStateOf(
                SetupStatus(
                        currentStep = null,
                        preparingSchemaId = null,
                        imeEnabled = false,
                        imeSelected = false,
                        preparing = true,
                        checkedSteps = emptyList()
                )
        )
    }
    // onRetry increments this key, which cancels and restarts the preparation effect.
    var retryKey by remember { mutableIntStateOf(0) }
    // Holds the schema id being prepared, and null between runs; the content only sees it while
    // preparing is true.
    var preparationKey by remember { mutableStateOf<String?>(null) }
    // Computed once. For other vendors it is null, which hides both the hint text and the system
    // settings button.
    val vivoContingencyHint = remember {
        if (AndroidPlatform.vendor == DeviceVendor.VIVO) "vivo / iQOO(OriginOS)\u7684\u8f93\u5165\u6cd5\u9009\u62e9\u6846\u53ef\u80fd\u662f\u7a7a\u7684\u3002\u8bf7\u70b9\u4e0b\u9762\u6309\u94ae\u6253\u5f00\u7cfb\u7edf\u8f93\u5165\u6cd5\u8bbe\u7f6e\uff0c\u5728\u300c\u9ed8\u8ba4\u8f93\u5165\u6cd5\u300d(\u6216\u300c\u5f53\u524d\u8f93\u5165\u6cd5\u300d)\u91cc\u9009 CyIME\uff1b\u5982\u679c\u6253\u5f00\u7684\u9875\u9762\u91cc\u6ca1\u6709\uff0c\u5c31\u8fdb\u300c\u8bbe\u7f6e \u2192 \u7cfb\u7edf\u7ba1\u7406(\u6216\u66f4\u591a\u8bbe\u7f6e)\u2192 \u8bed\u8a00\u4e0e\u8f93\u5165\u6cd5 \u2192 \u9ed8\u8ba4\u8f93\u5165\u6cd5\u300d\uff0c\u4e5f\u53ef\u4ee5\u5728\u8bbe\u7f6e\u9876\u90e8\u641c\u7d22\u300c\u9ed8\u8ba4\u8f93\u5165\u6cd5\u300d\u3002" else null
    }
    // Every new PreparationProgress state recomposes the screen and can move latestProgressAt
    // forward.
    val preparation by PreparationProgress.state.collectAsState()
    // now is advanced only by the one-second clock effect, and preparationStartedNow is reset at
    // the start of each preparation run.
    val now = remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    val preparationStartedNow = remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    // Holds a stall snapshot built on the IO dispatcher, or null when nothing is stalled.
    val stall = remember { mutableStateOf<PreparationStall?>(null) }
    // Set once the user leaves for a system screen; together with readiness it decides showFinish.
    val wantBack = remember { mutableStateOf(false) }
    // Passed to refreshImeState as its last-report store, so a repeated report is not logged
    // again.
    val copiedLog = remember { mutableStateOf("") }

    // repeatOnLifecycle re-runs the refresh each time the screen reaches RESUMED, for example on
    // return from system settings, and it suspends until the effect is cancelled.
    LaunchedEffect(forceAutomaticSchemaChoice, lifecycle) {
        if (!forceAutomaticSchemaChoice) return@LaunchedEffect
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            refreshImeState(context, status, copiedLog)
        }
    }
    // A change of retryKey cancels any running pass and starts a new one from the beginning.
    LaunchedEffect(forceAutomaticSchemaChoice, retryKey) {
        if (!forceAutomaticSchemaChoice) return@LaunchedEffect
        // Resetting the start time makes stall timing count from this run, not from an earlier
        // attempt.
        preparationStartedNow.longValue = SystemClock.elapsedRealtime()
        status.value = status.value.copy(preparing = true)
        val enabledSchemas = SchemaManager.getEnabledSchemas(context)
        // Schemas are prepared one after another, and preparationKey is set before each call so
        // the UI names the current one. With an empty list the loop is skipped and preparing turns
        // false at once.
        for (schemaId in enabledSchemas) {
            preparationKey = schemaId
            RimeConfigHelper.prepareEngine(context)
        }
        preparationKey = null
        status.value = status.value.copy(preparing = false, schemas = enabledSchemas)
    }
    // Clock used for the elapsed-time display and stall detection while preparing
    LaunchedEffect(forceAutomaticSchemaChoice, status.value.preparing) {
        // The loop reads status on each pass, so it stops within a second after preparing turns
        // false.
        while (forceAutomaticSchemaChoice && status.value.preparing) {
            now.longValue = SystemClock.elapsedRealtime()
            delay(1000)
        }
    }
    // While preparing, the preparation service keeps the process in the foreground.
    LaunchedEffect(status.value.preparing, lifecycle) { watchPreparation(context, lifecycle, status) }
    // Polls every 500 ms while resumed and preparing, so enabling or selecting the input method
    // during preparation shows up without leaving the screen.
    LaunchedEffect(status.value.preparing, lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            while (status.value.preparing) {
                status.value = status.value.copy(imeEnabled = isCyimeEnabled(context), imeSelected = isCyimeSelected(context))
                delay(500)
            }
        }
    }
    val screenView = LocalView.current
    // The key is the combined boolean, so the effect re-runs only when it flips, and onDispose
    // clears the flag only if this run set it.
    DisposableEffect(screenView, forceAutomaticSchemaChoice && status.value.preparing) {
        val keepOn = forceAutomaticSchemaChoice && status.value.preparing
        if (keepOn) {
            screenView.keepScreenOn = true
        }
        onDispose {
            if (keepOn) {
                screenView.keepScreenOn = false
            }
        }
    }
    // Takes the later of the last progress change and this run's start, so an old change time does
    // not count. For example, lastChangeAt 10_000 and start 50_000 give 50_000.
    val latestProgressAt = maxOf(preparation.lastChangeAt, preparationStartedNow.longValue)
    // Preparation counts as stalled after three minutes without progress
    val stalled = status.value.preparing && now.longValue - latestProgressAt >= 180_000L
    // Re-runs when stalled flips or progress moves. Reading the whole log and the free space
    // happens off the main thread. The space test passes true when fewer than 300 MiB are usable,
    // and advice is empty when no step is known.
    LaunchedEffect(stalled, latestProgressAt) {
        if (stalled) {
            withContext(Dispatchers.IO) {
                stall.value = PreparationStall(
                    seconds = (now.longValue - latestProgressAt) / 1000,
                    where = preparation.detail,
                    logTail = preparationLogTail(FileLogger.getLogContent()),
                    advice = preparation.step?.let {
                        PreparationProgress.stallAdvice(it, AndroidPlatform.vendor, context.filesDir.usableSpace < 314_572_800L)
                    }.orEmpty()
                )
            }
        } else stall.value = null
    }

    if (forceAutomaticSchemaChoice) {
        // When stepStartedAt is 0 or less, the elapsed time falls back to the start of this run.
        val stepElapsed = now.longValue -
                if (preparation.stepStartedAt > 0L) preparation.stepStartedAt else preparationStartedNow.longValue
        // Only the seconds are recomputed on each tick, so the shown duration keeps growing while
        // where, logTail and advice stay from the snapshot. Nothing is shown once preparing is
        // false.
        val shownStall = stall.value?.takeIf { status.value.preparing }?.let {
            PreparationStall((now.longValue - latestProgressAt) / 1000, it.where, it.logTail, it.advice)
        }
        // Both IME steps set wantBack before leaving for the system screen.
        @Suppress("UNCHECKED_CAST")
        val wantBackState = wantBack as MutableState<Any?>
        SetupWizardContent(
            status = status.value.copy(preparingSchemaId = preparationKey.takeIf { status.value.preparing }),
            onOpenIme = SetupWizardStateAction(context, wantBackState, 0),
            onBack = onClose,
            onRetry = { retryKey++ },
            onSelectIme = SetupWizardStateAction(context, wantBackState, 26),
            onFinish = {
                refreshImeState(context, status, copiedLog)
                if (status.value.complete) {
                    finishSetup(context, onFinished)
                }
            },
            vivoContingencyHint = vivoContingencyHint,
            onOpenSystemSettings = {
                wantBack.value = true
                context.startActivity(Intent(Settings.ACTION_SETTINGS))
            },
            preparationState = preparation,
            waitingSinceMillis = stepElapsed,
            stall = shownStall,
            onOpenLog = {
                val send = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, FileLogger.getLogContent())
                context.startActivity(Intent.createChooser(send, null))
            },
            onCopy = {
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(
                    ClipData.newPlainText("log", preparationLogTail(FileLogger.getLogContent()).joinToString("\n"))
                )
            },
            showFinish = wantBack.value == true && status.value.ready && !status.value.complete,
            onSkip = SetupGuideLambda13(context, onFinished, 3)
        )
    }
}

@Composable
fun SetupWizardContent(
        status: SetupStatus,
        onOpenIme: () -> Unit,
        onBack: () -> Unit,
        onRetry: () -> Unit,
        onSelectIme: () -> Unit,
        onFinish: () -> Unit,
        vivoContingencyHint: String?,
        onOpenSystemSettings: () -> Unit,
        preparationState: PreparationProgress.State,
        waitingSinceMillis: Long,
        stall: PreparationStall?,
        onOpenLog: () -> Unit,
        onCopy: () -> Unit,
        showFinish: Boolean,
        onSkip: () -> Unit
) {
    // Every action goes through a callback, so this composable holds no state beyond its scroll
    // position.
    Scaffold(topBar = {}) { innerPadding ->
        Column(
            Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Card 1 is highlighted and shows its button only while the input method is not
            // enabled, and card 2 only while it is enabled but not selected. When both flags are
            // true, neither card shows a button.
            SetupCard(1, "启用 CyIME", !status.imeEnabled, "在系统输入法设置中打开 CyIME。") {
                OutlinedButton(onOpenIme) { Text("打开输入法设置") }
            }
            SetupCard(2, "切换到 CyIME", status.imeEnabled && !status.imeSelected, "在输入法选择框中选择 CyIME。") {
                OutlinedButton(onSelectIme) { Text("选择输入法") }
            }
            if (vivoContingencyHint != null) {
                Text(vivoContingencyHint, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                OutlinedButton(onOpenSystemSettings) { Text("打开系统设置") }
            }
            if (status.preparing) {
                // Falls back to the generic text when no schema id was passed.
                Text(status.preparingSchemaId?.let { "正在准备「$it」…" } ?: "准备中…")
                Text("已用时 ${waitingSinceMillis / 1000} 秒", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // The stall notice and the retry button appear only while preparing and only once
                // a stall snapshot exists.
                if (stall != null) {
                    PreparationStallNotice(stall, onOpenLog, onCopy)
                    TextButton(onRetry) { Text("重试") }
                }
            }
            if (showFinish) Text("输入法已就绪，点「完成」继续。", color = MaterialTheme.colorScheme.primary)
            // Disabled until status is ready and preparation has ended, and its label shows the
            // preparing text meanwhile.
            Button(onFinish, Modifier.fillMaxWidth(), enabled = status.ready && !status.preparing) { Text(if (status.preparing) "准备中…" else "完成") }
            TextButton(onSkip, Modifier.fillMaxWidth()) { Text("跳过") }
            TextButton(onBack, Modifier.fillMaxWidth()) { Text("关闭引导", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}

@Composable
fun PreparationStallNotice(
        stall: PreparationStall,
        onOpenLog: () -> Unit,
        onCopy: () -> Unit
) {
    Surface(shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.errorContainer) {
        Column(Modifier.padding(14.dp)) {
            // An empty location or the literal "preparing" gives the generic headline, and any
            // other value is named inside the quotes.
            Text(if (stall.where.isEmpty() || stall.where == "preparing") "当前准备步骤长时间无变化" else "「${stall.where}」长时间无变化")
            Spacer(Modifier.height(4.dp))
            // Each advice item is rendered through toString, one Text per item.
            stall.advice.forEach { Text(it.toString()) }
            // The monospace log box and its spacer are left out when there are no tail lines.
            if (stall.logTail.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Surface(shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.surface) {
                    Text(stall.logTail.joinToString("\n"), Modifier.padding(10.dp), fontFamily = FontFamily.Monospace, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onOpenLog) { Text("查看日志") }
                OutlinedButton(onCopy) { Text("复制日志") }
            }
        }
    }
}

@Composable
fun SetupCard(step: Int, title: String, primary: Boolean, description: String, action: @Composable () -> Unit) {
    Card(
        colors = CardDefaults.cardColors(
            containerColor = if (primary) MaterialTheme.colorScheme.secondaryContainer
                             else MaterialTheme.colorScheme.surfaceContainer
        )
    ) {
        Column(Modifier.padding(2.dp)) {
            Text("$step. $title", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            Text(description, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (primary) {
                Spacer(Modifier.height(10.dp))
                action()
            }
        }
    }
}

fun openImeSettings(context: Context) {
    try {
        // When no activity handles the input method settings intent, the general settings screen
        // opens instead.
        context.startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS))
    } catch (exception: ActivityNotFoundException) {
        Log.w("SetupWizard", "No input method settings page", exception)
        context.startActivity(Intent(Settings.ACTION_SETTINGS))
    }
}

// Keeps the last preparation-related log lines, without their leading timestamp, each cut to 160 characters
fun preparationLogTail(content: String): List<String> {
    // Matching is by substring, so any line that contains one of these tags anywhere is kept.
    val tags = listOf("PreparationProgress", "RimeConfigHelper", "AutomaticPreparation", "SetupWizard", "RimeEngine")
    return content.lineSequence()
            .filter { line -> tags.any { tag -> line.contains(tag) } }
            .toList()
            .takeLast(8)
            .map { line ->
                val message = line.substringAfter(' ', line)
                // A 200-character message becomes 159 characters plus the ellipsis, 160 in all,
                // while a 160-character one is kept as it is.
                if (message.length > 160) message.take(159) + "…" else message
            }
}
