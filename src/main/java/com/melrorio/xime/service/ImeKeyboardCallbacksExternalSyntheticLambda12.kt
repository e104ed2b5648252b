/*
 * Runs one of many keyboard actions against the shared XimeInputMethodService, chosen by classId,
 * so a single zero-argument callable can serve many buttons and queries. Each branch reads the
 * service's state snapshots (candidateState, uiState) and writes them back as modified copies.
 * Several branches do not call the Rime engine directly but queue the work through
 * keyRouter.postRimeJob. Most branches return Unit, but 12 returns a readiness ticket or null, 16
 * returns text before the cursor or null, 22 returns a digit string, and 27 returns a Boolean. Any
 * classId not listed falls to the else branch, which refreshes from the engine.
 */
package com.melrorio.xime.service

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.os.BuildCompat

import com.melrorio.xime.handwriting.HandwritingTemplates
import com.melrorio.xime.handwriting.KanaMarks
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.rime.isSingleCharacter
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.ui.keyboard.floatingStoredHeightBounds

import com.melrorio.xime.util.clipboardSearch
import com.melrorio.xime.util.getModelDir
import com.melrorio.xime.util.migrateLegacyForModel

import java.io.File

import kotlin.math.roundToInt

import kotlinx.coroutines.runBlocking

import okhttp3.internal.Tags

import okio.Okio

/**
 * The instance holds only the service and the branch selector, so many instances with different
 * ids can share one service.
 */
class ImeKeyboardCallbacksExternalSyntheticLambda12(
    val service: XimeInputMethodService,
    val classId: Int
) : () -> Any? {
    /**
     * The return type is Any? because the branches return different types, so each caller must
     * know what its id yields.
     */
    override fun invoke(): Any? {
        val service = this.service
        return when (classId) {
            0 -> {
                // The copy keeps every other field of the snapshot; only the filter is reset
                // before the refresh call.
                service.candidateState.value = service.candidateState.value.copy(expandedFilter = null)
                service.refreshExpandedCandidates()
                Unit
            }
            1 -> {
                // 展开候选栏;展开候选尚未加载时补抓一次
                if (!service.keyboardViewModel.candidateStripExtended.value) {
                    // Writes the backing flow directly; because this only happens when the strip
                    // is not yet extended, repeated taps neither re-set the flag nor reload.
                    service.keyboardViewModel._candidateStripExtended.value = true
                    if (!service.candidateState.value.expandedCandidatesLoaded) {
                        // An empty list is passed as the already-loaded candidates, whereas branch
                        // 2 passes the existing list to continue from it.
                        service.loadExpandedCandidates(emptyList())
                    }
                }
                Unit
            }
            2 -> {
                val expCs = service.candidateState.value
                // Nothing is fetched unless the single-character filter is on and a first load has
                // already finished.
                if (service.keyboardViewModel.singleCharFilter.value) {
                    val expandedCandidates = expCs.expandedCandidates
                    if (expCs.expandedCandidatesLoaded) {
                        // 单字过滤时继续补抓:默认上限 500;已达 500 且单字少于 30 个时放宽到 6000
                        val have = expandedCandidates.size
                        // Example: 320 loaded keeps cap 500 and loads more; 500 loaded with 12
                        // singles raises cap to 6000 and loads more; 500 loaded with 40 singles
                        // keeps cap 500, and 500 < 500 is false, so loading stops.
                        var cap = 500
                        if (expandedCandidates.size >= 500) {
                            val singles = expandedCandidates.count { isSingleCharacter(it.text) }
                            if (singles < 30) {
                                cap = 6000
                            }
                        }
                        if (have < cap) {
                            service.loadExpandedCandidates(expandedCandidates)
                        }
                    }
                }
                Unit
            }
            3 -> {
                // 作废在途的预测,避免旧上下文把候选写回
                service.predictionManager.invalidatePendingPredictions()
                // 清空预测和输入缓冲
                service.candidateState.value = service.candidateState.value.copy(predictions = emptyList(), inputText = "")
                Unit
            }
            4 -> {
                val uiState = service.uiState
                val darkMode = uiState.value.darkMode
                // 在深色与浅色之间切换;跟随系统时以当前主题为准
                val next = if (darkMode != 0 && (darkMode == 1 || service.isDarkTheme())) 0 else 1
                // The choice is persisted under "dark_mode" with an asynchronous apply, then
                // mirrored into uiState so the UI changes without rereading preferences.
                service.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit().putInt("dark_mode", next).apply()
                uiState.value = uiState.value.copy(darkMode = next)
                Unit
            }
            5 -> {
                val candidateState = service.candidateState
                // The image preview is dismissed whether or not the recent-clipboard candidates
                // are showing.
                candidateState.value.clipboardImagePreview?.let { img ->
                    service.clipboardManager.images.dismissPreview(img.uri)
                }
                // The candidate and comment lists are emptied only while they hold recent
                // clipboard entries, so ordinary candidates are left alone.
                if (candidateState.value.isShowingRecentClipboard) {
                    // A pending verification code is dismissed before the clipboard candidates
                    // that carry it are cleared.
                    if (candidateState.value.smsVerificationCode != null) {
                        service.clipboardManager.dismissVerificationCode(null)
                    }
                    candidateState.value = candidateState.value.copy(
                        candidates = emptyList(),
                        comments = emptyList(),
                        isShowingRecentClipboard = false,
                        clipboardImagePreview = null
                    )
                }
                Unit
            }
            6 -> {
                // Only plays the sound; committing the text is not done here.
                service.feedbackManager.playClipboardCommitSound()
                Unit
            }
            7 -> {
                // 仅当粘贴失败记录的包名与当前输入框一致时,重试系统粘贴
                val target = service.clipboardManager.images.pasteFailure.value?.packageName
                val current = service.currentInputEditorInfo?.packageName
                if (target == current) {
                    service.dismissPredictionsForPaste()
                    // A thrown exception and a missing connection both become false, so the toast
                    // path handles every failure.
                    val ok = runCatching {
                        service.currentInputConnection?.performContextMenuAction(android.R.id.paste) ?: false
                    }.getOrDefault(false)
                    // The recorded failure is cleared only on success, so a failed retry leaves it
                    // in place for another attempt.
                    if (ok) service.clipboardManager.images._pasteFailure.value = null
                    if (!ok) {
                        android.widget.Toast.makeText(
                            service,
                            "此输入框不支持系统图片粘贴，请使用分享图片",
                            android.widget.Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
                Unit
            }
            8 -> {
                // The panel flag is set before the overlay is shown, so both describe the
                // clipboard as open.
                service.uiState.value = service.uiState.value.copy(showClipboardPanel = true)
                service.keyboardViewModel.showOverlay(OverlayRoute.Clipboard(2))
                Unit
            }
            9 -> {
                service.uiState.value = service.uiState.value.copy(showClipboardPanel = false)
                Unit
            }
            10 -> {
                // 重新部署 Rime 配置:主线程先提示,再在 Rime 队列里执行
                val schemaController = service.schemaController
                val schemaService = schemaController.service
                // The hint goes to the main handler and the deploy to the Rime job queue, so
                // neither runs on the caller's thread.
                schemaService.mainHandler.post { schemaController.showDeployingHint() }
                schemaService.keyRouter.postRimeJob {
                    schemaService.rimeEngine.deploy()
                }
                Unit
            }
            11 -> {
                val schemaController = service.schemaController
                schemaController.openSettings(null)
                Unit
            }
            12 -> {
                // 有待提交的候选时不发放票据;拿不到票据则记录本次输入被丢弃
                val ticket = if (service.keyRouter.hasPendingCandidateCommit) {
                    null
                } else {
                    service.inputReadiness.ticket()
                }
                if (ticket == null) {
                    service.noteInputDropped("t9_no_ticket")
                }
                // The caller receives either the ticket or null; the drop has already been
                // recorded when it is null.
                ticket
            }
            13 -> {
                val schemaController = service.schemaController
                // 锁定原生输入的编辑框不允许进入手写
                if (!schemaController.service.editorInputPolicy.field.locksNativeInput) {
                    val keyboardViewModel = schemaController.service.keyboardViewModel
                    if (keyboardViewModel.exitTemporaryHandwriting()) {
                        // 退出临时手写后释放手写引擎
                        KanaMarks.generation++
                        if (KanaMarks.initialized || KanaMarks.inferenceClient != null) {
                            KanaMarks.initialized = false
                            val inferenceClient = KanaMarks.inferenceClient
                            if (inferenceClient != null) {
                                try {
                                    // runBlocking holds the calling thread until the suspending
                                    // release returns.
                                    runBlocking { inferenceClient.release() }
                                } catch (e: Exception) {
                                }
                                inferenceClient.unbind()
                            }
                            KanaMarks.inferenceClient = null
                        }
                    } else {
                        val schemaService = schemaController.service
                        // Tapping handwriting while the handwriting page is already shown switches
                        // schemas instead of entering handwriting.
                        if (keyboardViewModel.page.value == KeyboardPage.Main(MainType.HANDWRITING)) {
                            // 手写方案下再点手写:切回之前的方案
                            val line = schemaService.previousSchemaId.ifEmpty {
                                schemaController.service.rimeEngine.getCurrentSchema()
                            }.ifEmpty { "pinyin_simp" }
                            schemaController.switchSchema(line)
                        } else {
                            val language = schemaService.uiState.value.inputProfile.language
                            val script = HandwritingTemplates.Script.forLanguage(language)
                            // A script that exists but reports itself unavailable counts the same
                            // as no script.
                            val scriptAvailable = script != null && script.available(schemaController.service)
                            // 中、英、日使用内置手写模型
                            val builtInLanguage = if (language != InputLanguage.CHINESE && language != InputLanguage.ENGLISH &&
                                language != InputLanguage.JAPANESE
                            ) {
                                null
                            } else {
                                language
                            }
                            // Three outcomes: no built-in language and no usable script shows a
                            // toast; a built-in language without a usable script needs the
                            // downloaded model; a usable script enters handwriting directly.
                            if (builtInLanguage == null && !scriptAvailable) {
                                Toast.makeText(
                                    schemaController.service,
                                    if (language == InputLanguage.UNSPECIFIED) {
                                        "\u5f53\u524d\u65b9\u6848\u672a\u6807\u6ce8\u8bed\u8a00\uff0c\u8bf7\u5728\u300c\u5df2\u5b89\u88c5\u7684\u65b9\u6848\u300d\u91cc\u7ed9\u5b83\u9009\u8bed\u8a00\u540e\u518d\u624b\u5199"
                                    } else {
                                        "\u6682\u4e0d\u652f\u6301${language.displayName}\u624b\u5199\uff0c\u8bf7\u5148\u5207\u6362\u5230\u4e2d\u6587"
                                    },
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else if (!scriptAvailable) {
                                val modelService = schemaController.service
                                if (builtInLanguage == InputLanguage.CHINESE || builtInLanguage == InputLanguage.ENGLISH ||
                                    builtInLanguage == InputLanguage.JAPANESE
                                ) {
                                    // Migration runs before the directory is resolved, so the
                                    // existence check below sees its result.
                                    migrateLegacyForModel(modelService, "ochwpro")
                                    val modelDir = getModelDir(modelService, "ochwpro")
                                    // Both files must exist; if either is missing the user is sent
                                    // to the "model_market_detail/ochwpro" settings route instead.
                                    if (File(modelDir, "ochwpro.onnx").exists() && File(modelDir, "char_index.json").exists()) {
                                        // The editor input policy is updated before the keyboard
                                        // switches into temporary handwriting.
                                        schemaController.service.editorInputPolicy.choose(null, false)
                                        keyboardViewModel.enterTemporaryHandwriting()
                                    } else {
                                        // 模型未下载:提示并打开模型详情页
                                        Toast.makeText(
                                            schemaController.service,
                                            "\u8bf7\u5148\u4e0b\u8f7d\u624b\u5199\u6a21\u578b",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        val settingsContext = schemaController.service
                                        settingsContext.startActivity(
                                            Tags.settingsActivityIntent(settingsContext, "model_market_detail/ochwpro")
                                        )
                                    }
                                } else {
                                    Toast.makeText(
                                        schemaController.service,
                                        "\u8bf7\u5148\u4e0b\u8f7d\u624b\u5199\u6a21\u578b",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    val settingsContext = schemaController.service
                                    settingsContext.startActivity(
                                        Tags.settingsActivityIntent(settingsContext, "model_market_detail/ochwpro")
                                    )
                                }
                            } else {
                                // With a usable script no model files are checked before entering
                                // handwriting.
                                schemaController.service.editorInputPolicy.choose(null, false)
                                keyboardViewModel.enterTemporaryHandwriting()
                            }
                        }
                    }
                }
                Unit
            }
            14 -> {
                // 收起键盘
                service.hideKeyboard()
                Unit
            }
            15 -> {
                val imm = service.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showInputMethodPicker()
                Unit
            }
            16 -> {
                // 无输入、无 T9 分段且非保密输入框时,读取光标前最多 16 个字符
                if (service.candidateState.value.inputText.isEmpty() && service.t9PartialSegments.isEmpty() && !service.editorSecret) {
                    runCatching {
                        // Returns null when there is no connection or the call throws; the result
                        // may be shorter than 16 characters near the start of the field.
                        service.currentInputConnection?.getTextBeforeCursor(16, 0)?.toString()
                    }.getOrNull()
                } else null
            }
            17 -> {
                val otp = service.uiState.value
                // Four outcomes: sticky voice mode ends the session, voice off with speech-to-text
                // disabled shows a toast, voice off in an editable non-password field starts a
                // session, and anything else, such as non-sticky voice mode, does nothing.
                if (otp.isVoiceMode && otp.voiceSticky) {
                    // 粘性模式下再点一次语音键 → 直接结束会话
                    service.endVoiceSession()
                } else if (!otp.isVoiceMode && !otp.isSttEnabled) {
                    android.widget.Toast.makeText(service, "请先在设置中启用语音输入", android.widget.Toast.LENGTH_SHORT).show()
                } else if (!otp.isVoiceMode && !service.editorInputPolicy.field.locksNativeInput && service.editorInputPolicy.field.kind != EditorFieldPolicy.Kind.PASSWORD) {
                    service.feedbackManager.playKeySound("voice_start", false)
                    // State switches to sticky voice mode and the partial text is reset before
                    // recognition starts, so stale partial text is not shown.
                    service.uiState.value = service.uiState.value.copy(
                        isVoiceMode = true,
                        voiceSticky = true,
                        voiceButtonState = VoiceButtonState(6),
                        voicePartialText = ""
                    )
                    // Marks the recording as started before the pre-start runnable is queued and
                    // recognition begins.
                    service.voiceRecordingStarted = true
                    // 立即预热识别会话
                    val voiceHandler = service.voiceRecognitionHandler
                    // Removing before posting leaves at most one pending pre-start runnable, and a
                    // zero delay runs it on the next main-loop pass.
                    voiceHandler.mainHandler.removeCallbacks(voiceHandler.delayedPreStartRunnable)
                    voiceHandler.mainHandler.postDelayed(voiceHandler.delayedPreStartRunnable, 0)
                    service.voiceRecognitionHandler.startRecognition()
                }
                Unit
            }
            18 -> {
                // Only a sticky session is ended; a non-sticky voice session ignores this action.
                if ((service.uiState.value.let { it.isVoiceMode && it.voiceSticky })) {
                    service.endVoiceSession()
                }
                Unit
            }
            19 -> {
                // 粘性模式下放弃识别:撤回已写入的识别文本,结束会话并恢复
                if ((service.uiState.value.let { it.isVoiceMode && it.voiceSticky })) {
                    val voiceHandler = service.voiceRecognitionHandler
                    val connection = voiceHandler.getInputConnection()
                    // Recognized text is removed only when there is a local connection, no remote
                    // sink, and Okio.active is false; otherwise the session is still abandoned
                    // below.
                    if (connection != null && voiceHandler.remoteSink == null && !Okio.active) {
                        // The batch groups the removal into one edit, and the finally block closes
                        // the batch even if an edit throws.
                        connection.beginBatchEdit()
                        try {
                            if (voiceHandler.toolbarSession) {
                                // Toolbar sessions committed text, so its length is deleted before
                                // the cursor; other sessions only hold composing text, which is
                                // replaced with an empty string and finished.
                                val spokenLength = voiceHandler.spokenLength(connection)
                                if (spokenLength > 0) {
                                    connection.deleteSurroundingText(spokenLength, 0)
                                }
                            } else if (voiceHandler.lastPartialText.isNotEmpty()) {
                                connection.setComposingText("", 1)
                                connection.finishComposingText()
                            }
                        } finally {
                            connection.endBatchEdit()
                        }
                    }
                    // Abandon, pre-start cancel and restore run whether or not text was removed.
                    voiceHandler.abandonSession()
                    service.voiceRecognitionHandler.cancelPreStart()
                    service.restoreAfterVoiceFinish()
                }
                Unit
            }
            20 -> {
                val keyRouter = service.keyRouter
                // Paging is queued on the Rime job queue rather than run on the caller's thread.
                keyRouter.postRimeJob("job") { keyRouter.rimeEngine.pageDown() }
                Unit
            }
            21 -> {
                val keyRouter = service.keyRouter
                keyRouter.postRimeJob("job") { keyRouter.rimeEngine.pageUp() }
                Unit
            }
            22 -> {
                // T9 有输入时,取引擎输入中的数字键序列(忽略分隔符);含其他字符则返回空串
                var numericPrefix: String? = null
                if (service.t9PartialSegments.isEmpty() && service.candidateState.value.inputText.isNotEmpty()) {
                    val engineInput = service.sessionController.engineInput
                    // Only digits 2 to 9, apostrophes and spaces pass. Example: "24'6 3" yields
                    // "2463", while "24a" or any input containing 0 or 1 yields "".
                    if (engineInput.isNotEmpty() && engineInput.all { ch -> ch in '2'..'9' || ch == '\'' || ch == ' ' }) {
                        val digits = engineInput.filter { ch -> ch in '2'..'9' }
                        if (digits.isNotEmpty()) numericPrefix = digits
                    }
                }
                // Never returns null; an empty string means there is no pure T9 digit sequence.
                numericPrefix ?: ""
            }
            23 -> {
                service.closeToolPanel()
                Unit
            }
            24 -> {
                // 打开剪贴板搜索
                val uiState = service.uiState
                // The tool panel, quick send and any overlay are all closed before the search
                // state is set, so only the search bar remains above the keys.
                if (uiState.value.toolPanelVisible) service.closeToolPanel()
                service.closeQuickSend()
                service.keyboardViewModel.closeOverlay()
                val privacy = service.privacy
                // The search flag is set before privacy.apply runs, so that call sees search mode.
                clipboardSearch = true
                privacy.apply()
                service.clipboardManager.boardQuery.value = ""
                uiState.value = uiState.value.copy(rightActionLabel = "完成", showClipboardSearch = true, clipboardSearchFocused = true)
                // 键盘上方留给搜索栏的空间不足时,切换为浮动键盘
                val us = uiState.value
                // Compact layouts and an open resize view skip the check and stay as they are.
                if (!us.isCompact && !us.showKeyboardResize) {
                    val density = service.resources.displayMetrics.density
                    // In floating mode the bottom padding is left out of the lift, because only
                    // the docked keyboard sits on it.
                    val lift = (if (us.isFloatingMode) 0 else us.keyboardBottomPaddingDp) + service.keyboardBottomSpaceDp(us)
                    val contentTop = service.resources.configuration.screenHeightDp - lift - us.keyboardHeightDp - 48
                    // Example: height 640, padding 16, bottom space 0, keyboard 300 gives
                    // 640-16-0-300-48 = 276, so it stays docked; height 360, padding 16, space 24,
                    // keyboard 280 gives -8, so it floats.
                    if (contentTop < 48) {
                        val screenW = service.resources.configuration.screenWidthDp
                        val screenH = service.resources.configuration.screenHeightDp
                        // Usable height in dp is the pixel height divided by density and rounded,
                        // minus the status bar; coerceAtLeast keeps it at least 1 for the bounds
                        // call.
                        val fullH = (service.resources.displayMetrics.heightPixels / density).roundToInt() -
                            BuildCompat.Api30Impl.tryGetStatusBarHeightDp(service, service.window.window)
                        val totalH = fullH.coerceAtLeast(1)
                        // Records that the search floated the keyboard.
                        service.clipboardSearchFloated = true
                        floatingStoredHeightBounds(totalH)
                        // The copy starts from the snapshot taken after the search flags were set,
                        // so they survive; opacity is capped at 0.85 and the floating height set
                        // to 160 dp.
                        uiState.value = us.copy(
                            keyboardOpacity = us.keyboardOpacity.coerceAtMost(0.85f),
                            floatingKeyboardHeightDp = 160
                        )
                        service.restoreKeyboardDisplayMode(0, true, false)
                    }
                }
                Unit
            }
            25 -> {
                service.closeClipboardSearch(true, false)
                Unit
            }
            26 -> {
                service.submitClipboardSearch()
                Unit
            }
            27 -> {
                // True only when a clipboard translate plugin id is present.
                service.clipboardTranslatePluginId() != null
            }
            28 -> {
                // 收起键盘
                service.hideKeyboard()
                Unit
            }
            else -> {
                // The refresh runs as a queued Rime job, after any engine work already queued.
                service.keyRouter.postRimeJob {
                    service.refreshFromEngine()
                }
                Unit
            }
        }
    }
}
