/*
 * Routes keyboard UI callbacks to the input method service, with one object per callback kind
 * selected by the integer classId given at construction. Each call casts its single argument to
 * the type that branch expects, so a mismatched argument throws ClassCastException. Most branches
 * return Unit, but ids 15 and 26 return a value. Rime work is queued through
 * keyRouter.postRimeJob, other background work is launched in service.serviceScope, and UI changes
 * are made by replacing service.uiState.value with a copy. Several branches first check
 * service.inputReadiness.ticket() and do nothing when it is null.
 */
package com.melrorio.xime.service

import android.content.ClipDescription
import android.content.Context
import android.os.VibrationEffect
import android.util.Log
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo
import android.widget.Toast
import com.melrorio.xime.clipboard.ClipboardImage
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.plugin.core.api.PluginResultItem
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.KeyboardLayoutState
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.viewmodel.SchemaSwitchUiState
import com.melrorio.xime.util.isRimeIceCapitalSchema
import com.melrorio.xime.util.isUnicodeCodeInput
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.launch

/**
 * Acts as a one-argument function, so one class can stand in for many callback lambdas. classId
 * picks the behaviour, and any id outside 0 to 28 falls to the clipboard pin branch at the end.
 */
internal class ImeKeyboardCallbacksLambda(
    private val service: XimeInputMethodService,
    private val classId: Int,
) : (Any?) -> Any? {
    /**
     * The result is Unit except for id 15, which returns what candidatePinState returns, and id
     * 26, which returns an IntArray or null.
     */
    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            0 -> {
                // The highlighted candidate state is read now, on the calling thread, and captured
                // by the job, so the deletion uses the candidates as they were when the user
                // acted, even if Rime updates the state before the job runs.
                val index = arg as Int
                val keyRouter = service.keyRouter
                val highlighted = keyRouter.service.candidateState.value
                keyRouter.postRimeJob("job") {
                    keyRouter.deleteCandidate(highlighted, index)
                }
                Unit
            }
            1 -> {
                val text = arg as String
                // The same string is passed as both arguments of selectClipboardItem.
                service.textCommit.selectClipboardItem(text, text)
                Unit
            }
            2 -> {
                // The flag is inverted here, so a pinned image becomes unpinned and the reverse;
                // the write runs in a coroutine on serviceScope.
                val image = arg as ClipboardImage
                service.serviceScope.launch {
                    service.clipboardManager.setPinned(image.id, !image.isPinned)
                }
                Unit
            }
            3 -> {
                val text = arg as String
                // When no readiness ticket is available the key is dropped entirely, with no
                // commit and no Rime call.
                if (service.inputReadiness.ticket() == null) {
                    return Unit
                }
                // In the Number layout no scheme code is looked up, so, for example, "5" is
                // committed literally. In other layouts schemeCodeKey decides whether the text
                // maps to a key press.
                val schemeCode = if (service.keyboardViewModel.keyboardState.value is KeyboardLayoutState.Number) {
                    null
                } else {
                    service.keyRouter.schemeCodeKey(text)
                }
                when {
                    schemeCode != null ->
                        service.keyRouter.handleKeyPress(schemeCode, false)
                    service.keyboardViewModel.keyboardState.value is KeyboardLayoutState.Number ->
                        service.textCommit.commitLiteralText(text)
                    else -> {
                        val keyRouter = service.keyRouter
                        val uiState = keyRouter.service.uiState.value
                        // Digits typed while entering a Unicode code go through Rime
                        if (text.length == 1 &&
                            text[0] in '0'..'9' &&
                            !uiState.isAsciiMode &&
                            isRimeIceCapitalSchema(uiState.currentSchemaId) &&
                            isUnicodeCodeInput(keyRouter.service.candidateState.value.inputText)
                        ) {
                            // Example: with the Rime capital schema active, ASCII mode off and the
                            // input text being a Unicode code, "7" goes to handleKeyPress instead
                            // of being committed literally.
                            service.keyRouter.handleKeyPress(text, false)
                        } else {
                            service.textCommit.commitLiteralText(text)
                        }
                    }
                }
                Unit
            }
            4 -> {
                val count = arg as Int
                // Deletes count characters before the cursor and none after it; when there is no
                // input connection the call is skipped.
                service.textCommit.service.currentInputConnection?.deleteSurroundingText(count, 0)
                Unit
            }
            5 -> {
                val index = arg as Int
                val keyRouter = service.keyRouter
                // Key sound and haptic feedback are played only while a compose view exists, but
                // the candidate commit below runs either way.
                keyRouter.service.composeViewRef?.let { view ->
                    val feedbackManager = keyRouter.service.feedbackManager
                    val type = KeyFeedbackType.fromKey("toolbar")
                    feedbackManager.playKeySound(type.sound, false)
                    feedbackManager.hapticFeedback(view, type)
                }
                val highlighted = keyRouter.service.candidateState.value
                // Tries the held English commit first. The Rime select job is queued only when
                // that returns false, so a candidate is never committed by both paths.
                if (!keyRouter.commitHeldCandidateEnglish(highlighted, index, true)) {
                    keyRouter.postRimeJob("select") {
                        keyRouter.selectCandidate(highlighted, index)
                    }
                }
                Unit
            }
            6 -> {
                val schemaId = arg as String
                service.schemaController.openSettings(schemaId)
                Unit
            }
            7 -> {
                val schemaId = arg as String
                // The plain switch; id 8 below does the same but passes true as the extra
                // argument.
                if (service.inputReadiness.ticket() != null) {
                    service.schemaController.switchSchema(schemaId)
                }
                Unit
            }
            8 -> {
                val schemaId = arg as String
                if (service.inputReadiness.ticket() != null) {
                    service.schemaController.switchSchema(schemaId, true)
                }
                Unit
            }
            9 -> {
                val fullscreen = arg as Boolean
                val prefs = SettingsPreferences.getPrefsPublic(service)
                // The preference is written only when it differs from the stored value. The UI
                // state is always updated, and the handwriting panel is collapsed on every call.
                if (prefs.getBoolean("handwriting_fullscreen", false) != fullscreen) {
                    prefs.edit().putBoolean("handwriting_fullscreen", fullscreen).apply()
                }
                service.uiState.value = service.uiState.value.copy(
                    handwritingPanelExpanded = false,
                    handwritingFullscreen = fullscreen,
                )
                Unit
            }
            10 -> {
                val switchState = arg as SchemaSwitchUiState
                val sessionController = service.sessionController
                val overlay = sessionController.service
                // The full_shape and ascii_punct switches refresh schema state through a Rime job.
                // Every other switch is reported to the boost session on the key processing
                // dispatcher.
                if (switchState.name != "full_shape" && switchState.name != "ascii_punct") {
                    overlay.serviceScope.launch(overlay.keyProcessingDispatcher) {
                        sessionController.boostSession.notifySwitchResult(switchState)
                    }
                } else {
                    overlay.keyRouter.postRimeJob {
                        sessionController.refreshSchemaState(false)
                    }
                }
                Unit
            }
            11 -> {
                val index = arg as Int
                val keyRouter = service.keyRouter
                // Same snapshot-then-post pattern as id 0, but calls deleteCandidateGlobal.
                val highlighted = keyRouter.service.candidateState.value
                keyRouter.postRimeJob("job") {
                    keyRouter.deleteCandidateGlobal(highlighted, index)
                }
                Unit
            }
            12 -> {
                val action = arg as String
                service.schemaController.handleToolbarEditingAction(action)
                Unit
            }
            13 -> {
                val imagePath = arg as String
                val textCommit = service.textCommit
                val overlay = textCommit.service
                val committed = runCatching {
                    val imageFile = File(imagePath)
                    if (!imageFile.exists()) {
                        FileLogger.e("XimeInputMethodService", "Image file not found: $imagePath")
                        return@runCatching false
                    }
                    // The MIME type comes from the lowercased extension. For example "anim.GIF"
                    // gives image/gif, while "photo.jpg", or a name without an extension, falls to
                    // image/jpeg.
                    val mimeType = when (imageFile.name.substringAfterLast('.', "").lowercase()) {
                        "gif" -> "image/gif"
                        "png" -> "image/png"
                        "webp" -> "image/webp"
                        else -> "image/jpeg"
                    }
                    val supportedMimes = overlay.currentInputEditorInfo?.contentMimeTypes
                    val targetMime = supportedMimes?.firstOrNull { item ->
                        item == "*/*" ||
                            item.equals(mimeType, ignoreCase = true) ||
                            (item.endsWith("/*") && mimeType.startsWith(item.removeSuffix("/*"), ignoreCase = true))
                    }
                    if (targetMime == null) {
                        Log.i(
                            "XimeInputMethodService",
                            "Host does not support image commit (contentMimeTypes=${supportedMimes?.contentToString()}), falling back to clipboard",
                        )
                        return@runCatching false
                    }
                    val cacheDir = File(overlay.cacheDir, "emoji_cache")
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs()
                    }
                    // The copy keeps the source file name, so a cached file with the same name is
                    // overwritten.
                    val cacheFile = File(cacheDir, imageFile.name)
                    FileInputStream(imageFile).use { input ->
                        FileOutputStream(cacheFile).use { output -> input.copyTo(output) }
                    }
                    // A null content URI ends the attempt as not committed, which leads to the
                    // clipboard fallback below.
                    val uri = textCommit.getContentUriForImage(cacheFile, mimeType)
                        ?: return@runCatching false
                    val inputContent = InputContentInfo(
                        uri,
                        ClipDescription("emoji_image", arrayOf(mimeType)),
                        null,
                    )
                    // Grants the editor read access to the URI. A missing input connection counts
                    // as not committed.
                    overlay.currentInputConnection?.commitContent(
                        inputContent,
                        InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION,
                        null,
                    ) ?: false
                }.getOrElse { error ->
                    if (error !is Exception) throw error
                    FileLogger.e("XimeInputMethodService", "Failed to commit image", error)
                    false
                }
                // On any failure, whether the file is missing, the MIME type is unsupported, there
                // is no URI, commitContent returns false or an exception is thrown, a toast is
                // shown and the original image path is copied to the system clipboard.
                if (!committed) {
                    Toast.makeText(service, "发送失败，已复制到剪贴板", Toast.LENGTH_SHORT).show()
                    service.clipboardManager.copyImageToSystemClipboard(imagePath, "emoji_image")
                }
                Unit
            }
            14 -> {
                val pressed = arg as Boolean
                // Releasing the voice button always ends the voice session, whatever the current
                // state.
                if (!pressed) {
                    service.endVoiceSession()
                    return Unit
                }
                if (!service.uiState.value.isVoiceMode && !service.uiState.value.isSttEnabled) {
                    Toast.makeText(service, "请先在设置中启用语音输入", Toast.LENGTH_SHORT).show()
                    return Unit
                }
                // A press while voice mode is already on is ignored, so a second press does not
                // restart recognition.
                if (service.uiState.value.isVoiceMode) {
                    return Unit
                }
                // Fields that lock native input and password fields never start voice input.
                if (service.editorInputPolicy.field.locksNativeInput ||
                    service.editorInputPolicy.field.kind == EditorFieldPolicy.Kind.PASSWORD
                ) {
                    return Unit
                }
                service.uiState.value = service.uiState.value.copy(
                    isVoiceMode = true,
                    isVoiceProcessing = false,
                    voiceButtonState = VoiceButtonState(),
                    voiceRecognizedText = "",
                )
                // Saves the current keyboard state in savedKbStateBeforeVoice before switching the
                // page to the voice main type, then syncs the view state.
                with(service.keyboardViewModel) {
                    savedKbStateBeforeVoice = keyboardState.value
                    _page.value = KeyboardPage.Main(MainType.VOICE)
                    _syncViewState()
                }
                val feedbackManager = service.feedbackManager
                val samsungTuned = feedbackManager.samsungTuned
                if (feedbackManager.hapticMode != HapticMode.Disabled && feedbackManager.vibrator.hasVibrator()) {
                    val hapticEnabled = feedbackManager.hapticMode == HapticMode.Enabled
                    // When haptics are not fully Enabled the amplitude is 0 and any custom press
                    // duration is ignored.
                    val pressAmplitude = if (hapticEnabled) feedbackManager.pressAmplitude else 0
                    // Prefer a click primitive, then the predefined click, then a one-shot vibration
                    if (!feedbackManager.vibratePrimitive(VibrationEffect.Composition.PRIMITIVE_CLICK, 1.0f, pressAmplitude) &&
                        (samsungTuned ||
                            pressAmplitude != 0 ||
                            (hapticEnabled && feedbackManager.pressDuration != 0L) ||
                            !feedbackManager.vibratePredefined(VibrationEffect.EFFECT_CLICK))
                    ) {
                        // Example: Enabled mode with a press duration of 0, amplitude control and
                        // no Samsung tuning gives 15 ms. Without amplitude control, or when
                        // Samsung-tuned, it is 45 ms. A nonzero configured duration always wins.
                        val pressDuration = if (hapticEnabled && feedbackManager.pressDuration != 0L) {
                            feedbackManager.pressDuration
                        } else if (!samsungTuned && feedbackManager.hasAmplitudeControl) {
                            15L
                        } else {
                            45L
                        }
                        // The custom amplitude is used only when the device supports amplitude
                        // control and the amplitude is nonzero; otherwise the default amplitude is
                        // used.
                        val amplitude = if (feedbackManager.hasAmplitudeControl && pressAmplitude != 0) {
                            pressAmplitude
                        } else {
                            VibrationEffect.DEFAULT_AMPLITUDE
                        }
                        feedbackManager.vibrator.vibrate(VibrationEffect.createOneShot(pressDuration, amplitude))
                    }
                }
                // Set only after the UI switch and haptics, right before recognition is started.
                service.keyboardContainer.isTrackingVoiceButtons = true
                service.voiceRecordingStarted = true
                with(service.voiceRecognitionHandler) {
                    // Removing the runnable first keeps at most one pending pre-start callback,
                    // and posting with a delay of 0 runs it on the main handler's next turn.
                    mainHandler.removeCallbacks(delayedPreStartRunnable)
                    mainHandler.postDelayed(delayedPreStartRunnable, 0L)
                }
                service.voiceRecognitionHandler.startRecognition()
                Unit
            }
            15 -> {
                val candidate = arg as String
                service.rimeEngine.candidatePinState(candidate)
            }
            16 -> {
                @Suppress("UNCHECKED_CAST")
                val buttons = arg as List<String>
                // The normalized ids are what is stored in preferences, as a comma-joined string.
                val normalized = ToolbarButton.normalizeIds(buttons)
                service.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                    .putString("toolbar_buttons", normalized.joinToString(","))
                    .apply()
                service.uiState.value = service.uiState.value.copy(toolbarButtons = buttons)
                Unit
            }
            17 -> {
                val layout = arg as QuickActionLayout
                // The toolbar list is normalized before saving, while the menu list is saved as
                // given. Both are comma-joined into the same preferences file in one edit.
                service.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                    .putString(
                        "toolbar_buttons",
                        ToolbarButton.normalizeIds(layout.toolbar).joinToString(","),
                    )
                    .putString("menu_buttons", layout.menu.joinToString(","))
                    .apply()
                service.uiState.value = service.uiState.value.copy(
                    toolbarButtons = layout.toolbar,
                    menuButtons = layout.menu,
                )
                Unit
            }
            18 -> {
                val pluginId = arg as String
                service.openToolPanel(pluginId, null, null)
                Unit
            }
            19 -> {
                val item = arg as PluginResultItem
                service.commitToolPanelItem(item.text)
                Unit
            }
            20 -> {
                val action = arg as String
                service.dispatchToolPanelAction(action)
                Unit
            }
            21 -> {
                val focused = arg as Boolean
                val state = service.uiState.value
                // While the live tool panel is shown, only gaining focus acts and focuses the live
                // bar. Otherwise focus sets clipboardSearchVisible, and losing focus never clears
                // it, because the old value is ORed in.
                if (state.toolPanelVisible && state.toolPanelDisplay == "LIVE") {
                    if (focused) {
                        service.setLiveBarFocus(true)
                    }
                } else {
                    service.uiState.value = state.copy(clipboardSearchVisible = focused || state.clipboardSearchVisible)
                }
                Unit
            }
            22 -> {
                val text = arg as String
                service.liveToolBar.onTextChanged(text)
                Unit
            }
            23 -> {
                val text = arg as String
                service.feedbackManager.playClipboardCommitSound()
                // close_after_paste defaults to true, which gives suppressAutoShow = false. When
                // the setting is off, true is passed for both closeClipboardSearch arguments. The
                // search closes before the text is committed.
                val closeAfterPaste = service.getSharedPreferences("clipboard_board", Context.MODE_PRIVATE)
                    .getBoolean("close_after_paste", true)
                val suppressAutoShow = !closeAfterPaste
                service.closeClipboardSearch(suppressAutoShow, suppressAutoShow)
                service.textCommit.selectClipboardItem(text, text)
                Unit
            }
            24 -> {
                val image = arg as ClipboardImage
                service.feedbackManager.playClipboardCommitSound()
                service.closeClipboardSearch(false, false)
                // Image selection is delegated to the onClipboardImageSelect callback; when
                // keyboardCallbacks or that callback is null, nothing is committed.
                service.keyboardCallbacks?.onClipboardImageSelect?.invoke(image)
                Unit
            }
            25 -> {
                val text = arg as String
                val translate = service.clipboardTranslatePluginId()
                // Opens the translate panel only when a translate plugin id exists and the text is
                // not blank.
                if (translate != null && text.isNotBlank()) {
                    service.openToolPanel(translate, text, "mode:translate")
                }
                Unit
            }
            26 -> {
                val candidate = arg as String
                val state = service.rimeEngine.candidatePinInfo(candidate)
                // Example: a candidate pinned at place 2 with menu place 0 gives [2, 0], and an
                // unpinned one gives [-1, menuPlace]. With no pin info the result is null.
                state?.let { intArrayOf(if (it.pinned) it.pinnedPlace else -1, it.menuPlace) }
            }
            27 -> {
                val chinese = arg as Boolean
                // Acts only when the reported mode differs from the current one. Switching away
                // from Chinese clears the candidate list.
                if (service.isChineseMode() != chinese) {
                    service.keyboardReportsChinese = chinese
                    if (!chinese) {
                        service.candidateState.value = service.candidateState.value.copy(candidates = emptyList())
                    }
                }
                Unit
            }
            28 -> {
                val rotation = arg as Float
                // Rotation is clamped to the range -90 to 90, so 120 is stored and shown as 90.
                service.uiState.value = service.uiState.value.copy(
                    floatingRotation = rotation.coerceIn(-90.0f, 90.0f),
                )
                // Portrait and landscape keep separate saved rotations; a square screen counts as
                // portrait because the comparison is strict.
                val landscape = service.resources.configuration.screenWidthDp > service.resources.configuration.screenHeightDp
                val key = if (landscape) "floating_rotation_landscape" else "floating_rotation"
                service.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                    .putFloat(
                        key,
                        rotation.coerceIn(-90.0f, 90.0f).coerceIn(-90.0f, 90.0f),
                    )
                    .apply()
                // Requests a new layout of the keyboard container after the rotation changes.
                service.keyboardContainer.requestLayout()
                Unit
            }
            else -> {
                // Pinning by text runs on the key processing dispatcher, unlike the image pin
                // toggle in id 2, which uses the scope's default context.
                val text = arg as String
                service.serviceScope.launch(service.keyProcessingDispatcher) {
                    service.clipboardManager.setPinned(text)
                }
                Unit
            }
        }
    }
}
