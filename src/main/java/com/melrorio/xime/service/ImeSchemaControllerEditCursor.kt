/*
 * Brings the input method service from startup to ready. initRimeEngine reconciles the saved
 * schema with the schemas Rime lists, then takes one branch: handwriting, keeping the live schema,
 * switching, or falling back. It then refreshes the schema name and hands off to finishStartup.
 * finishStartup settles ASCII mode, marks inputReadiness ready under its lock, clears the
 * initializing flag, resumes a pending switch and schedules editor preparation. editCursorInner
 * runs a cursor edit through InputPipeline on the main dispatcher.
 */
package com.melrorio.xime.service

import android.os.SystemClock
import android.text.InputType
import android.util.Log
import android.view.inputmethod.InputConnection
import android.widget.Toast
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.KeyboardDispatchAction
import com.melrorio.xime.ui.keyboard.isHandwritingSchema
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.util.getModelDir
import com.melrorio.xime.util.migrateLegacyForModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "XimeInputMethodService"

internal suspend fun editCursorInner(
    controller: ImeSchemaController,
    connection: InputConnection,
    inputSession: Long,
    preeditKey: () -> Unit,
    finishComposition: Boolean,
    action: (InputConnection) -> Unit
) {
    // The edit runs on the main thread.
    withContext(Dispatchers.Main) {
        InputPipeline.editCursorInner(
            connection = connection,
            inputSession = inputSession,
            key = preeditKey,
            finishComposition = finishComposition,
            action = action
        )
    }
}

internal suspend fun XimeInputMethodService.initRimeEngine(
    liveGeneration: Long?,
    inputSession: Long,
    finishComposition: Boolean
) {
    val allSchemas = rimeEngine.getAvailableSchemas()
    val saved = SettingsPreferences.getCurrentSchema(this)
    // A saved schema that Rime does not list may still be selectable.
    var selectableSchemas = allSchemas.toList()
    if (saved.isNotBlank() && !selectableSchemas.contains(saved) && saved != "__xime_english") {
        if (isHandwritingSchema(saved)) {
            selectableSchemas = selectableSchemas + saved
        } else if (SchemaManager.isSchemaCompiled(this, saved) &&
            SchemaManager.getEnabledSchemas(this).contains(saved)
        ) {
            selectableSchemas = selectableSchemas + saved
        }
    }
    // If nativeSchema picks a different id, it is persisted so later reads of the current schema
    // agree.
    val savedSchema = LanguagePreferences.nativeSchema(
        saved,
        selectableSchemas,
        LanguagePreferences.enabled(this)
    )
    if (savedSchema != saved) {
        SettingsPreferences.setCurrentSchema(this, savedSchema)
    }

    val currentSchemaId = rimeEngine.getCurrentSchema()
    val schemas = allSchemas.joinToString()
    Log.d(TAG, "initRimeEngine: currentSchema=$currentSchemaId, savedSchema=$savedSchema, availableSchemas=$schemas")

    // Handwriting leaves the Rime schema alone. The handwriting page is used only when both model
    // files exist. Otherwise the current keyboard stays and a long toast is shown.
    if (isHandwritingSchema(savedSchema)) {
        Log.d(TAG, "initRimeEngine: savedSchema is handwriting, keeping current Rime schema")
        val modelDir = getModelDir(this@initRimeEngine, "ochwpro")
        migrateLegacyForModel(this@initRimeEngine, "ochwpro")
        val ready = File(modelDir, "ochwpro.onnx").exists() &&
            File(modelDir, "char_index.json").exists()
        if (ready) {
            val page = keyboardViewModel.page.value
            // Switches only if handwriting is not already the main page.
            if (page !is KeyboardPage.Main || page.type != MainType.HANDWRITING) {
                keyboardViewModel.switchMain(MainType.HANDWRITING)
            }
        } else {
            FileLogger.w(TAG, "initRimeEngine: handwriting model missing, keep full keyboard")
            Toast.makeText(this@initRimeEngine, "请先下载手写模型", Toast.LENGTH_LONG).show()
        }
    } else if (
        allSchemas.contains(savedSchema) && savedSchema == currentSchemaId &&
        liveGeneration != null && rimeEngine.liveSchemaGeneration() == liveGeneration
    ) {
        withContext(Dispatchers.IO) { keepLiveSchema(savedSchema) }
        FileLogger.w(TAG, "initRimeEngine: kept live schema $savedSchema")
    } else if (allSchemas.contains(savedSchema)) {
        Log.d(TAG, "initRimeEngine: Switching to saved schema: $savedSchema")
        withContext(Dispatchers.IO) { switchSchema(savedSchema) }
    } else if (SchemaManager.isSchemaCompiled(this, savedSchema)) {
        Log.d(TAG, "initRimeEngine: Schema compiled but not in get_schema_list, switching anyway")
        withContext(Dispatchers.IO) { switchSchema(savedSchema) }
    } else if (allSchemas.isNotEmpty()) {
        val firstSchema = allSchemas.first()
        Log.d(TAG, "initRimeEngine: savedSchema '$savedSchema' not available, falling back to '$firstSchema'")
        withContext(Dispatchers.IO) { switchSchema(firstSchema) }
        SettingsPreferences.setCurrentSchema(this@initRimeEngine, firstSchema)
    }

    sessionController.updateSchemaName()
    withContext(Dispatchers.IO) { updateSchemaNameAsync() }
    finishStartup(inputSession, finishComposition)
}

/**
 * Ordering: ASCII state reaches both the UI and the keyboard before readiness is set. The pending
 * switch resumes only after isInitializing is cleared.
 */
private fun XimeInputMethodService.finishStartup(inputSession: Long, finishComposition: Boolean) {
    // An editor override wins, then the restored value, then the engine's own mode.
    val ascii = editorInputPolicy.asciiOverride
        ?: editorInputPolicy.restoreAscii
        ?: rimeEngine.isAsciiMode()
    uiState.value = uiState.value.copy(isAsciiMode = ascii)
    keyboardViewModel.dispatch(
        KeyboardDispatchAction.AsciiModeChanged(
            schemaId = rimeEngine.getCurrentSchema(),
            asciiMode = ascii
        )
    )
    updateUI()
    // The readiness fields are written together under the lock and are skipped if the session has
    // closed, so a closed session is never marked ready.
    synchronized(inputReadiness) {
        if (!inputReadiness.closed) {
            inputReadiness.startupComplete = true
            inputReadiness.readySince = SystemClock.elapsedRealtime()
            inputReadiness.ready = true
        }
    }
    uiState.value = uiState.value.copy(isInitializing = false)
    schemaController.resumePendingSwitch()
    currentInputEditorInfo?.let { editor ->
        // Number, phone and date/time fields.
        val inputClass = editor.inputType and InputType.TYPE_MASK_CLASS
        // An inputType of 0 counts as text. For example, a phone type with flags masks to
        // TYPE_CLASS_PHONE, so history is cleared with the first ASCII candidate.
        val isNonTextField = editor.inputType != 0 && (
            inputClass == InputType.TYPE_CLASS_NUMBER ||
                inputClass == InputType.TYPE_CLASS_PHONE ||
                inputClass == InputType.TYPE_CLASS_DATETIME
            )
        EditorInputPreparation(this).schedule(
            allowFirstAsciiModeHint = false,
            clearHistoryWithFirstAsciiCandidate = isNonTextField
        )
    }
    FileLogger.w(
        TAG,
        "initRimeEngine: ready in ${SystemClock.elapsedRealtime() - inputSession} ms engineResident=$finishComposition"
    )
}
