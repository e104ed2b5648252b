package com.melrorio.xime.service

import com.melrorio.xime.ui.i18n.UiTexts
import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import android.widget.Toast
import com.melrorio.xime.MainActivity
import com.melrorio.xime.handwriting.HandwritingTemplates
import com.melrorio.xime.handwriting.KanaMarks
import com.melrorio.xime.keyboard.CtrlShortcuts
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.textMainType
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.settings.CustomKeyboardLayouts
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.LetterLanguage
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.util.getModelDir
import com.melrorio.xime.util.migrateLegacyForModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * Switches the engine's schema for the keyboard: on the key thread, then the session's view of
 * it on the main thread. A switch asked for while the engine deploys waits as [pendingSchema].
 */
class ImeSchemaController(val service: XimeInputMethodService) {
    /** A switch waiting for the deployment that was running when it was asked for. */
    @Volatile var pendingSchema: String? = null
        private set
    @Volatile var pendingRevision: Long = 0L
        private set

    fun clearPending() {
        pendingSchema = null
    }

    fun failPending(schemaId: String, message: String) {
        if (pendingSchema == schemaId) pendingSchema = null
        Toast.makeText(service, UiTexts.text(service, message), Toast.LENGTH_LONG).show()
    }

    fun resumePendingSwitch() {
        val schemaId = pendingSchema ?: return
        pendingSchema = null
        switchSchema(schemaId, fromPending = true)
    }

    /** Keeps [schemaId] to switch to once the deployment running now has prepared it. */
    fun holdUntilPrepared(schemaId: String) {
        pendingSchema = schemaId
        pendingRevision = SettingsPreferences.getPrefsPublic(service).getLong("rime_deployment_revision", 0L)
        showDeployingHint()
    }

    /** Whether the handwriting keyboard is the one shown. */
    fun handwritingOpen(): Boolean = service.keyboardViewModel.page.value.textMainType() == MainType.HANDWRITING

    /**
     * The toolbar's 手写查字: the handwriting pad over the keyboard shown, for a lookup, once the
     * language's ink can be read (else a toast, and the model's page when it is not downloaded);
     * tapped again, back to that keyboard, the recognizer released.
     */
    fun toggleHandwritingLookup() {
        // 锁定原生输入的编辑框不允许进入手写
        if (service.editorInputPolicy.field.locksNativeInput) return
        val model = service.keyboardViewModel
        if (model.exitTemporaryHandwriting()) {
            KanaMarks.generation++
            KanaMarks.initialized = false
            KanaMarks.inferenceClient?.let { client ->
                try {
                    runBlocking { client.release() }
                } catch (e: Exception) {
                }
                client.unbind()
            }
            KanaMarks.inferenceClient = null
            return
        }
        val language = service.uiState.value.inputProfile.language
        val script = HandwritingTemplates.Script.forLanguage(language)
        val scriptAvailable = script != null && script.available(service)
        // 中、英、日使用内置手写模型
        val builtIn = language == InputLanguage.CHINESE || language == InputLanguage.ENGLISH || language == InputLanguage.JAPANESE
        if (!builtIn && !scriptAvailable) {
            Toast.makeText(
                service,
                UiTexts.text(service, if (language == InputLanguage.UNSPECIFIED) {
                    "\u5f53\u524d\u65b9\u6848\u672a\u6807\u6ce8\u8bed\u8a00\uff0c\u8bf7\u5728\u300c\u5df2\u5b89\u88c5\u7684\u65b9\u6848\u300d\u91cc\u7ed9\u5b83\u9009\u8bed\u8a00\u540e\u518d\u624b\u5199"
                } else {
                    "\u6682\u4e0d\u652f\u6301${language.displayName}\u624b\u5199\uff0c\u8bf7\u5148\u5207\u6362\u5230\u4e2d\u6587"
                }),
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        if (!scriptAvailable) migrateLegacyForModel(service, "ochwpro")
        val modelDir = getModelDir(service, "ochwpro")
        if (scriptAvailable || (File(modelDir, "ochwpro.onnx").exists() && File(modelDir, "char_index.json").exists())) {
            service.editorInputPolicy.choose(null, false)
            model.enterTemporaryHandwriting()
        } else {
            // 模型未下载:提示并打开模型详情页
            Toast.makeText(service, UiTexts.text(service, "\u8bf7\u5148\u4e0b\u8f7d\u624b\u5199\u6a21\u578b"), Toast.LENGTH_SHORT).show()
            model.settingsEntry = "model_market_detail/ochwpro"
            model.openFullSettings()
        }
    }

    /** Shows the handwriting keyboard again after a switch that stayed in it ([stay]), for the new schema. */
    fun reopenHandwriting(stay: Boolean, language: InputLanguage?) {
        if (stay) service.keyboardViewModel.switchMain(MainType.HANDWRITING)
    }

    /**
     * Switches to [schemaId]; [quiet] suppresses the toast. A switch asked for while the engine
     * deploys waits for it; [fromPending] is the waiting switch coming back.
     */
    fun switchSchema(schemaId: String, quiet: Boolean = false, fromPending: Boolean = false) {
        if (service.uiState.value.isDeploying) {
            holdUntilPrepared(schemaId)
            return
        }
        service.keyRouter.postRimeJob("schema") {
            applyPageSizeSetting(schemaId)
            // A letter language has no Rime schema: its keys type its letters straight into the field.
            val ok = LetterLanguage.ofSchema(schemaId) != null || service.rimeEngine.switchSchema(schemaId)
            if (ok) {
                service.applyRimeOptions()
                service.sessionController.restorePersistedSchemaOptions()
            }
            withContext(Dispatchers.Main) {
                if (!ok) {
                    SwitchSchemaFailureNotice(service.uiState.value.isDeploying, this@ImeSchemaController, schemaId, fromPending).run()
                    return@withContext
                }
                service.candidateState.value = CandidateState()
                val state = service.uiState.value
                val name = state.schemas.firstOrNull { it.schemaId == schemaId }?.name
                SwitchSchemaApply(this@ImeSchemaController, handwritingOpen(), schemaId, name,
                    InputModes.languageOf(schemaId, state.schemas), quiet).run()
            }
        }
    }

    /** Gives [schemaId] the candidate page size the user chose (page_size, which the setup wizard keeps) before it is switched to. */
    fun applyPageSizeSetting(schemaId: String) {
        val size = SettingsPreferences.getPrefsPublic(service).getInt("page_size", 0)
        if (size > 0) service.rimeEngine.setPageSize(schemaId, size)
    }

    fun showDeployingHint() {
        Toast.makeText(service, UiTexts.text(service, "\u8bcd\u5e93\u51c6\u5907\u4e2d\uff0c\u7a0d\u540e\u81ea\u52a8\u5207\u6362"), Toast.LENGTH_SHORT).show()
    }

    /** Applies the user's letter layouts and reloads the keys and layouts of the keyboard after their settings changed. */
    fun reloadKeyboardLayouts() {
        // The user's layouts are applied first (on the key thread, as a deployment): each one with
        // merged keys gets its schema, turned on, added to the schema list Rime compiles and deployed.
        val status = try {
            val rimeDir = SchemaManager.getRimeDir(service)
            val ids = CustomKeyboardLayouts.writeSchemas(rimeDir, CustomKeyboardLayouts.load(service))
            val enabled = SchemaManager.getEnabledSchemas(service) + ids
            // The list is written first, so turning them on asks for no second deployment.
            RimeConfigHelper.quickSchemaListChange(service, enabled, rimeDir)
            SchemaManager.setEnabledSchemas(service, enabled)
            check(service.rimeEngine.deploy()) { "部署没成功" }
            "布局已应用"
        } catch (e: Exception) {
            "已保存，但应用失败：${e.message}"
        }
        SettingsPreferences.getPrefsPublic(service).edit().putString("custom_keyboard_layout_status", status).apply()
        service.keyboardViewModel.returnToTextKeyboard()
        service.updateUI()
    }

    /** Deploys the schemas again (their patches changed), re-reads the schema's configuration and shows the result. */
    fun reloadConfig() {
        service.keyRouter.postRimeJob("schema") {
            val schema = service.rimeEngine.getCurrentSchema()
            val ok = RimeConfigHelper.redeploy(service) && schema.isNotEmpty() && service.rimeEngine.switchSchema(schema)
            withContext(Dispatchers.Main) {
                reloadConfigResetCandidates()
                if (ok) reloadConfigUpdateSchema() else reloadConfigFailedToast()
            }
        }
    }

    /** The input connection of an EditText inside the keyboard (tool panel, quick send, search). */
    fun internalConnectionFor(editText: EditText): InputConnection = BaseInputConnection(editText, true)

    /** The edit pad's selection mode: its arrows (and the space bar's cursor steps) extend the selection while it is on. */
    internal var editSelecting = false

    /** One key of the edit pad (clipboard and history actions, caret moves, delete and enter), or a pad's Ctrl shortcut. */
    fun handleToolbarEditingAction(action: String) {
        editAction(action)
        // As the pad shows it, any key but an arrow or select itself ends selection mode once it has run.
        if (action !in listOf("up", "down", "left", "right", "select")) editSelecting = false
    }

    private fun editAction(action: String) {
        val ic = service.currentInputConnection ?: return
        val menuId = when (action) {
            "select_all", "ctrl:a" -> android.R.id.selectAll
            "cut", "ctrl:x" -> android.R.id.cut
            "copy", "ctrl:c" -> android.R.id.copy
            "paste", "ctrl:v" -> android.R.id.paste
            "undo", "ctrl:z" -> android.R.id.undo
            "redo", "ctrl:y" -> android.R.id.redo
            else -> null
        }
        if (menuId != null) {
            ic.performContextMenuAction(menuId)
            return
        }
        // "home"/"end" go to the ends of the paragraph, "line_start"/"line_end" of the line.
        val (keyCode, meta) = when (action) {
            "left" -> KeyEvent.KEYCODE_DPAD_LEFT to 0
            "right" -> KeyEvent.KEYCODE_DPAD_RIGHT to 0
            "up" -> KeyEvent.KEYCODE_DPAD_UP to 0
            "down" -> KeyEvent.KEYCODE_DPAD_DOWN to 0
            "home" -> KeyEvent.KEYCODE_MOVE_HOME to KeyEvent.META_CTRL_ON
            "end" -> KeyEvent.KEYCODE_MOVE_END to KeyEvent.META_CTRL_ON
            "line_start" -> KeyEvent.KEYCODE_MOVE_HOME to 0
            "line_end" -> KeyEvent.KEYCODE_MOVE_END to 0
            "select" -> { editSelecting = !editSelecting; return }
            "select_reset" -> { editSelecting = false; return }
            "delete", "enter" -> { service.keyRouter.handleKeyPress(action, false); return }
            // Another Ctrl shortcut (CtrlShortcuts.command: "ctrl:f", "ctrl:backspace", "ctrl:enter") goes in as its key with Ctrl.
            "ctrl:enter" -> { CtrlShortcuts.enterKeyEvents(SystemClock.uptimeMillis()).forEach(ic::sendKeyEvent); return }
            "shift:enter" -> { CtrlShortcuts.shiftEnterKeyEvents(SystemClock.uptimeMillis()).forEach(ic::sendKeyEvent); return }
            "ctrl:backspace" -> KeyEvent.KEYCODE_DEL to KeyEvent.META_CTRL_ON
            // The nine-key pad's held 发送 key: the editor's send action.
            "send" -> { ic.performEditorAction(EditorInfo.IME_ACTION_SEND); return }
            else -> if (action.startsWith("ctrl:")) {
                KeyEvent.keyCodeFromString("KEYCODE_" + action.removePrefix("ctrl:").uppercase()) to KeyEvent.META_CTRL_ON
            } else return
        }
        sendKey(ic, keyCode, meta or if (editSelecting) KeyEvent.META_SHIFT_ON else 0)
    }

    /**
     * Sends [keyCode] down and up with [meta]. A shifted key goes inside a press of Shift: an editor
     * extends its selection while Shift is down, not for the flag on the key alone.
     */
    private fun sendKey(ic: InputConnection, keyCode: Int, meta: Int) {
        val now = SystemClock.uptimeMillis()
        val shifted = meta and KeyEvent.META_SHIFT_ON != 0
        if (shifted) ic.sendKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, KeyEvent.META_SHIFT_ON or KeyEvent.META_SHIFT_LEFT_ON))
        ic.sendKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, meta))
        ic.sendKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, meta))
        if (shifted) ic.sendKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0))
    }

    /** Opens the settings app, on [schemaId]'s page when one is given. */
    fun openSettings(schemaId: String?) {
        val intent = Intent().setClassName(service, "com.melrorio.xime.MainActivity")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (schemaId != null) intent.putExtra(MainActivity.EXTRA_PAGE, "schema").putExtra(MainActivity.EXTRA_FROM_KEYBOARD, true)
        service.startActivity(intent)
    }

    /** Cursor steps of a space-bar drag not yet sent to the editor. */
    val pendingCursorSteps = PendingCursorSteps()

    /** True while a Japanese reading is composed on screen: the cursor keys then move its caret. */
    fun japaneseReadingOnScreen(): Boolean =
        service.uiState.value.inputProfile.language == InputLanguage.JAPANESE &&
            service.candidateState.value.inputText.isNotEmpty()

    /** Moves the caret of the composed reading [steps] places (clamped to its ends). */
    suspend fun moveJapaneseCaret(steps: Int) {
        val snapshot = service.rimeEngine.readPinyinEditSnapshot()
        val caret = (snapshot[1].toInt().toLong() + steps).coerceIn(0L, snapshot[0].length.toLong()).toInt()
        val result = service.rimeEngine.setCaret(caret)
        withContext(Dispatchers.Main) { service.keyRouter.showResult(result) }
    }

    /**
     * Sends cursor keys to the editor: [repeated] names them through the emitter it is handed (a
     * tag and the keys: "Left", "Right", "Home", "End", "Shift+" before one that selects), then
     * [onApplied] runs once they are sent.
     */
    fun editCursor(repeated: ((String, List<String>) -> Unit) -> Unit, onApplied: () -> Unit) {
        val ic = service.currentInputConnection ?: return
        var sent = false
        repeated { _, keys ->
            for (key in keys) {
                val keyCode = when (key.removePrefix("Shift+")) {
                    "Left" -> KeyEvent.KEYCODE_DPAD_LEFT
                    "Right" -> KeyEvent.KEYCODE_DPAD_RIGHT
                    "Home" -> KeyEvent.KEYCODE_MOVE_HOME
                    "End" -> KeyEvent.KEYCODE_MOVE_END
                    else -> continue
                }
                // Home and End reach the ends of the text, not of the line.
                val meta = (if (key.startsWith("Shift+")) KeyEvent.META_SHIFT_ON else 0) or
                    (if (keyCode == KeyEvent.KEYCODE_MOVE_HOME || keyCode == KeyEvent.KEYCODE_MOVE_END) KeyEvent.META_CTRL_ON else 0)
                sendKey(ic, keyCode, meta)
                sent = true
            }
        }
        if (sent) onApplied()
    }

    /** Emits the queued steps of input session [sessionId] as arrow keys, and empties the queue. */
    fun emitPendingCursorSteps(sessionId: Long, emitter: (String, List<String>) -> Unit) {
        val pending = pendingCursorSteps
        if (pending.sessionId != sessionId) return
        val runs = pending.runs.toList()
        pending.runs.clear()
        for (run in runs) {
            val key = (if (run.selecting) "Shift+" else "") + if (run.steps < 0) "Left" else "Right"
            emitter("cursor", List(abs(run.steps)) { key })
        }
    }

    /** The steps of [sessionId] reached the editor: one tick of feedback for them. */
    fun onPendingCursorStepsApplied(sessionId: Long, onApplied: () -> Unit) {
        if (service.uiState.value.inputSessionId == sessionId) onApplied()
    }

    /** The cursor reached the start ([target] < 0) or the end of the text. */
    fun onCursorJumpApplied(target: Int, onApplied: () -> Unit, selecting: Boolean) {
        onApplied()
    }
}

/** Whether the space bar's cursor steps extend the selection (the edit pad's selection mode). */
internal fun spaceCursorSelecting(service: XimeInputMethodService): Boolean = service.schemaController.editSelecting
