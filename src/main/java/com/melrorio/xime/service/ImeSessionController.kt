package com.melrorio.xime.service

import android.content.Context
import com.melrorio.xime.rime.RimeComposition
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.settings.LetterLanguage
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SchemaMeta
import com.melrorio.xime.settings.SettingsPreferences
import java.io.File

/**
 * Keeps the session's view of the engine up to date: publishes each composition as the
 * candidate state (and as the editor's composing text where the user wants it there), names the
 * schema, and remembers per-schema options across sessions.
 */
class ImeSessionController(val service: XimeInputMethodService) {

    /** The raw input of the composition last shown. */
    var engineInput: String = ""
        private set

    private val optionPrefs get() = service.getSharedPreferences("rime_schema_options", Context.MODE_PRIVATE)

    /** Shows the engine's state after one step. Main thread. */
    fun updateUIWithResult(
        result: RimeProcessResult,
        actions: List<CandidateAction> = emptyList(),
        partial: Boolean = false,
    ) {
        applyComposition(
            RimeComposition(
                result.inputText, result.preeditText, result.committedText, result.candidates,
                result.hasNextPage, result.hasPrevPage, result.isAsciiMode, result.engineRevision,
            ),
            actions,
        )
    }

    /** Publishes [composition] as the candidate state. Main thread. */
    fun applyComposition(composition: RimeComposition, actions: List<CandidateAction> = emptyList()) {
        engineInput = composition.input
        val candidates = composition.candidates
        val state = service.candidateState.value
        service.candidateState.value = state.copy(
            candidates = candidates.map { it.text },
            comments = candidates.map { it.comment },
            inputText = composition.input,
            preedit = composition.preedit,
            isComposing = composition.input.isNotEmpty(),
            hasPrev = composition.hasPrevPage,
            hasNext = composition.hasNextPage,
            engineRevision = composition.engineRevision,
            candidateActions = actions,
            // The expanded page's list is read again for the new composition.
            expandedCandidates = emptyList(),
            expandedCandidatesLoaded = false,
            // A new composition replaces associations and any clipboard entries shown.
            associationCandidates = if (composition.input.isEmpty()) state.associationCandidates else emptyList(),
            isShowingRecentClipboard = false,
            isAssociationMode = false,
        )
        // A composition that ended (committed or cleared) takes the nine-key pad's segments with it.
        if (composition.input.isEmpty()) service.rollbackT9PartialSegments(service.t9PartialSegments.size)
        if (service.uiState.value.isAsciiMode != composition.isAsciiMode) {
            service.uiState.value = service.uiState.value.copy(isAsciiMode = composition.isAsciiMode)
        }
        refreshInputBoxComposition()
    }

    /** Shows the composition inside the editor when the user put the input text there. */
    fun refreshInputBoxComposition() {
        if (SettingsPreferences.getInputTextLocation(service) != "input_box" || service.editorSecret) return
        val preedit = service.candidateState.value.let { shownPreedit(it, service.uiState.value.inputProfile) }
        if (preedit.isEmpty()) {
            if (service.inlineComposition.active) service.endComposingInputBox()
        } else {
            service.markInputBoxComposing(preedit)
        }
    }

    /** Names the current schema and lists the schemas to switch between. */
    fun updateSchemaName() {
        if (!RimeEngine.isInitialized()) return
        service.keyRouter.postRimeJob("schema") {
            val engine = service.rimeEngine
            val current = engine.getCurrentSchema()
            val ids = engine.getAvailableSchemas()
            val ascii = engine.isAsciiMode()
            val switches = readSchemaSwitches(File(File(SchemaManager.getRimeDir(service), "build"), "$current.schema.yaml")) {
                engine.getOption(it)
            }
            service.mainHandler.post {
                val known = service.uiState.value.schemas.associateBy { it.schemaId }
                val schemas = ids.map { id -> known[id] ?: SchemaMeta(id, id).toSchemaInfo() }
                val name = schemas.firstOrNull { it.schemaId == current }?.name ?: current
                service.uiState.value = service.uiState.value.copy(
                    // A letter language stays shown over the engine's schema, which it does not use.
                    currentSchemaId = service.uiState.value.currentSchemaId.takeIf { LetterLanguage.ofSchema(it) != null }
                        ?: current.ifEmpty { service.uiState.value.currentSchemaId },
                    schemaName = name,
                    schemas = schemas,
                    allSchemas = schemas,
                    enabledSchemas = ids,
                    schemaSwitches = switches,
                    isAsciiMode = ascii,
                    isInitializing = false,
                )
            }
        }
    }

    /** Re-reads the schema's switches after the schema or an option changed. */
    fun refreshSchemaSwitches() = updateSchemaName()

    /** The custom phrases changed: the schema is selected again, so its phrase table is read anew. */
    fun updateCustomPhrases() = service.schemaController.reloadConfig()

    fun refreshSchemaState(switchesOnly: Boolean) {
        if (switchesOnly) refreshSchemaSwitches() else updateSchemaName()
    }

    /** Remembers option [name] of the current schema for the next session. */
    fun persistSchemaOption(name: String, value: Boolean) {
        val schema = service.rimeEngine.getCurrentSchema()
        optionPrefs.edit().putBoolean("$schema/$name", value).apply()
    }

    /** Flips option [name] of the current schema (a toolbar switch), remembered for the next session. */
    fun toggleSchemaOption(name: String) {
        service.keyRouter.postRimeJob("switch") {
            val value = !service.rimeEngine.getOption(name)
            service.rimeEngine.setOption(name, value)
            persistSchemaOption(name, value)
            refreshSchemaState(true)
        }
    }

    /** Puts back the options remembered for the current schema. Runs on the key thread. */
    fun restorePersistedSchemaOptions() {
        val engine = service.rimeEngine
        val schema = engine.getCurrentSchema()
        val prefix = "$schema/"
        for ((key, value) in optionPrefs.all) {
            if (key.startsWith(prefix) && value is Boolean) engine.setOption(key.removePrefix(prefix), value)
        }
    }

    /** Full-width punctuation follows native mode unless the user fixed it. */
    fun applyPunctuationWidth(asciiMode: Boolean) {
        service.rimeEngine.setOption("ascii_punct", asciiMode)
    }

    /** Commits the first candidate of the composition (leaving the editor with it). */
    fun commitFirstCandidateAndClearT9() {
        service.t9PartialSegments.clear()
        if (engineInput.isNotEmpty()) service.keyRouter.selectCandidate(0)
    }
}
