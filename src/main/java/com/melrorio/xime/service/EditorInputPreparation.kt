/*
 * Picks and applies the input schema and keyboard page when an editor starts or restarts. The work
 * runs as a queued Rime job: it resolves a target schema from the saved schema, the
 * per-orientation letter slots, the editor policy's override, direct-input rules and whether the
 * handwriting model files exist. It then switches Rime, clears queued compositions and may leave
 * English mode. Next it moves to the main thread, checks that the captured command owner is still
 * current, persists the choice, restores per-orientation letter layouts, updates `uiState` and
 * rebuilds or re-bases the keyboard page. State is shared through the service's `uiState`,
 * `editorInputPolicy`, the settings preferences and `LetterLayouts.chosen`.
 */
package com.melrorio.xime.service

import android.content.Context
import android.widget.Toast
import androidx.core.content.edit
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.settings.CustomKeyboardLayouts
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.settings.LetterLayouts
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.isHandwritingSchema
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.util.getModelDir
import com.melrorio.xime.util.migrateLegacyForModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds only the service reference; every value it reads or writes lives on the service or in
 * preferences.
 */
internal class EditorInputPreparation(val service: XimeInputMethodService) {

    /**
     * `restarting` blocks the leave-English step and keeps an unscoped field's current page.
     * `numberEditor` is consulted only for field kinds outside the fixed numeric list.
     */
    fun schedule(restarting: Boolean, numberEditor: Boolean) {
        // Nothing is queued while Rime is uninitialised or deploying, and the job itself does
        // nothing while the engine is maintaining.
        if (!RimeEngine.isInitialized() || service.uiState.value.isDeploying) return
        service.keyRouter.postRimeJob {
        // Captured before the background work so the main-thread block can check that the same
        // input session still owns the command before writing any UI state.
        val owner = InputCommandOwner.requireOwner()
        val engine = service.rimeEngine
        if (!engine.isMaintaining) {
            val schemas = engine.getAvailableSchemas().toList()
            val savedSchema = SettingsPreferences.getCurrentSchema(service)
            var defaultSchema = savedSchema
            val editorPolicy = service.editorInputPolicy
            // Scoped fields skip orientation slots here and also skip every preference write
            // further down.
            if (!editorPolicy.field.scoped) {
                // 方向槽位：横竖屏各自记住当前语言的字母方案。
                val available = InputModes.available(service.uiState.value.schemas, emptyList())
                val prefs = SettingsPreferences.getPrefsPublic(service)
                if (prefs.getBoolean("layout_per_orientation", false)) {
                    val isLand = service.isLandscape()
                    val placeName =
                        service.tag(true) + if (isLand) "land_" else "port_"
                    val prevPlaceName = prefs.getString("orientation_place_current", null)
                    // Preferences are written only when the place changes. On the first run
                    // `prevPlaceName` is null, so only the current place is stored.
                    if (prevPlaceName != placeName) {
                        // 方向变化：记下当前位置，并把原位置存为上一位置。
                        prefs.edit {
                            putString("orientation_place_current", placeName)
                            if (prevPlaceName != null) {
                                putString("orientation_place_previous", prevPlaceName)
                            }
                        }
                    }
                    // 当前方案为非英文字母方案时，改用本方向槽位里同语言的字母方案。
                    val curEntry = available.firstOrNull { it.schemaId == defaultSchema && it.profile.mode == 1 }
                    val curLang = curEntry?.profile?.language
                    if (curLang != null && curLang != InputLanguage.ENGLISH) {
                        val slotValue = prefs.getString(slotKey(curLang, service.tag(false), isLand), null)
                        // The slot schema is used only if it differs from the current one and is
                        // still available with the same language in mode 1. Otherwise the saved
                        // schema stays.
                        val slotEntry = if (slotValue != null && slotValue != defaultSchema && available.isNotEmpty())
                            available.find { it.schemaId == slotValue && it.profile.language == curLang && it.profile.mode == 1 }
                        else null
                        if (slotEntry != null) defaultSchema = slotEntry.schemaId
                    }
                }
            }
            // The stored schema also counts as selectable when it is handwriting or compiled and enabled.
            val selectable = if (defaultSchema.isBlank() || defaultSchema in schemas || defaultSchema == "__xime_english") {
                schemas
            } else if (isHandwritingSchema(defaultSchema)) {
                schemas + defaultSchema
            } else if (SchemaManager.isSchemaCompiled(service, defaultSchema) &&
                defaultSchema in SchemaManager.getEnabledSchemas(service)
            ) {
                schemas + defaultSchema
            } else {
                schemas
            }
            val targetOverride = editorPolicy.schemaOverride
            // An explicit schema override from the editor policy replaces whatever `nativeSchema`
            // would choose.
            val switchTarget = targetOverride ?: run {
                val profile = LanguagePreferences.nativeSchema(defaultSchema, selectable, LanguagePreferences.enabled(service))
                profile
            }

            // Direct-input fields cannot use handwriting: fall back to the live Rime schema
            // if it is available, otherwise to the first available schema.
            val switchTarget2 = if (editorPolicy.directInput && isHandwritingSchema(switchTarget)) {
                val liveAllowed = engine.currentSchema.takeIf { it in schemas }
                // With no live schema in the list and an empty list, the whole job returns without
                // changing anything.
                liveAllowed ?: schemas.firstOrNull() ?: return@postRimeJob
            } else {
                switchTarget
            }

            // Stays true for non-handwriting targets, so the toast at the end appears only when
            // handwriting was wanted but its files were missing.
            var ochwproReady = true
            val usableTarget = if (isHandwritingSchema(switchTarget2)) {
                // The model may still be in its legacy location; move it before checking the files.
                migrateLegacyForModel(service, "ochwpro")
                val modelDir = getModelDir(service, "ochwpro")
                ochwproReady = File(modelDir, "ochwpro.onnx").isFile && File(modelDir, "char_index.json").isFile
                // Without the model files, fall back to the first available schema and tell the user.
                if (!ochwproReady) schemas.firstOrNull() ?: return@postRimeJob else switchTarget2
            } else {
                switchTarget2
            }
            val handwriting = isHandwritingSchema(usableTarget)
            // A compiled schema missing from the engine list is still accepted. For example, a
            // target that is compiled but unlisted is kept, while one that is neither is replaced
            // by `schemas[0]`.
            val switchTo = if (handwriting || usableTarget in schemas || SchemaManager.isSchemaCompiled(service, usableTarget)) {
                usableTarget
            } else {
                schemas.firstOrNull() ?: return@postRimeJob
            }

            // Handwriting runs outside Rime, so Rime keeps its current schema.
            val liveSchema = engine.currentSchema
            // For handwriting the applied schema equals the live one, so the switch below is
            // skipped and Rime stays as it was.
            val appliedSchema = if (handwriting) liveSchema else switchTo
            // If the applied schema is empty, the whole preparation is skipped, including the UI
            // update on the main thread.
            if (appliedSchema.isNotEmpty()) {
                service.schemaController.applyPageSizeSetting(appliedSchema)
                val switchRimeSchema: (String) -> Boolean = { schemaId -> engine.switchSchema(schemaId) }
                val restoreUserOptions: () -> Unit = { service.sessionController.restorePersistedSchemaOptions() }

                // The switch is attempted only when the schema differs. A failed switch only logs,
                // and the UI block does not run.
                if (liveSchema != appliedSchema && !switchRimeSchema.invoke(appliedSchema)) {
                    FileLogger.w("InputLifecycle", "Editor preparation failed: schema unavailable")
                } else {
                    // Queued compositions are cleared after the switch and before options are
                    // restored, so pending input is not carried into the new session.
                    engine.clearQueuedComposition()
                    engine.clearQueuedT9Composition()
                    restoreUserOptions.invoke()

                    // 「打开时离开英文」：一般文本字段启动时若处于英文，且该方案语言已启用、
                    // 没有显式的中英意图，则切回中文。手写方案不设 ascii_mode。
                    if (!handwriting) {
                        val prefs = SettingsPreferences.getPrefsPublic(service)
                        val enterEnAtStartup = prefs.getBoolean("leave_english_on_open", false)
                        val enabledLanguages = LanguagePreferences.enabled(service)
                        val languageEnabled = enabledLanguages.contains(InputLanguage.forSchema(appliedSchema))
                        // Leave English only on a fresh start of an unscoped field with no ASCII
                        // override or pending restore, while Rime is in ASCII mode and the
                        // schema's language is enabled.
                        if (enterEnAtStartup && !restarting && !editorPolicy.field.scoped &&
                            editorPolicy.asciiOverride == null &&
                            editorPolicy.restoreAscii == null &&
                            engine.isAsciiMode() &&
                            languageEnabled
                        ) {
                            // The option, the punctuation width and the persisted value are
                            // changed together so a later `restorePersistedSchemaOptions` keeps
                            // non-ASCII mode.
                            engine.setOption("ascii_mode", false)
                            service.sessionController.applyPunctuationWidth(false)
                            service.sessionController.persistSchemaOption("ascii_mode", false)
                        }
                    }

                    // Read after the possible leave-English change, so the UI and keyboard get the
                    // final ASCII state.
                    val asciiMode = engine.isAsciiMode()
                    // This is the schema after orientation-slot substitution, which may differ
                    // from `savedSchema`.
                    val storedSchema = defaultSchema
                    withContext(Dispatchers.Main) {
                        owner.requireCurrent(service.inputReadiness, service.uiState.value.inputSessionId)
                        // Unscoped fields persist the final schema, so a fallback also replaces
                        // the saved choice.
                        if (switchTo != savedSchema && !editorPolicy.field.scoped) {
                            SettingsPreferences.setCurrentSchema(service, switchTo)
                        }
                        // The profile is selected only when a slot substitution changed the schema
                        // and that schema survived all fallbacks.
                        if (storedSchema != savedSchema && switchTo == storedSchema && !editorPolicy.field.scoped) {
                            InputModes.selectProfile(
                                service, switchTo,
                                InputModes.languageOf(switchTo, service.uiState.value.schemas),
                            )
                        }
                        if (!editorPolicy.field.scoped) {
                            // 按方向恢复各语言记住的字母布局（"-" 表示恢复默认）。
                            val prefs = SettingsPreferences.getPrefsPublic(service)
                            val isLand = service.isLandscape()
                            val chosen = LetterLayouts.chosen
                            val placeTag = service.tag(false)
                            // Each entry maps a language to a layout id, where null means restore
                            // the default. The map is empty when the per-orientation option is
                            // off.
                            val changes: Map<InputLanguage, String?> =
                                if (!prefs.getBoolean("layout_per_orientation", false)) {
                                    emptyMap()
                                } else {
                                    InputLanguage.entries.mapNotNull { language ->
                                        val stored = prefs.getString(
                                            "orientation_letters_" + placeTag + (if (isLand) "land_" else "port_") + language.id,
                                            null,
                                        ) ?: return@mapNotNull null
                                        val layoutId = if (stored == "-") null else stored
                                        // Languages whose stored layout already matches the
                                        // current choice produce no change.
                                        if (layoutId == chosen[language]) return@mapNotNull null
                                        // An id outside the built-in section choices is treated as
                                        // a custom layout. It is dropped if no such layout exists
                                        // or if it has merged groups.
                                        if (layoutId != null && !LetterLayouts.sectionChoices(language).contains(layoutId)) {
                                            val layout = CustomKeyboardLayouts.find(layoutId)
                                            if (layout == null || layout.mergedGroups.isNotEmpty()) return@mapNotNull null
                                        }
                                        language to layoutId
                                    }.toMap()
                                }
                            if (changes.isNotEmpty()) {
                                // Preferences are written first, then the in-memory map is
                                // replaced, then layouts are reapplied, so all three agree.
                                prefs.edit {
                                    for ((language, layoutId) in changes) {
                                        if (layoutId == null) {
                                            remove("letter_layout_${language.id}")
                                        } else {
                                            putString("letter_layout_${language.id}", layoutId)
                                        }
                                    }
                                }
                                var updated = LetterLayouts.chosen
                                for ((language, layoutId) in changes) {
                                    updated = if (layoutId == null) updated - language else updated + (language to layoutId)
                                }
                                LetterLayouts.chosen = updated
                                KeysConfigHelper.applyLetterLayouts()
                            }
                        }

                        // Computed before `uiState` is overwritten. An empty schema list or the
                        // stale flag forces a full name update even when the id is unchanged.
                        val schemaChanged = service.uiState.value.currentSchemaId != switchTo
                            || service.uiState.value.schemas.isEmpty()
                            || service.schemaNameStale
                        service.schemaNameStale = false
                        service.uiState.value = service.uiState.value.copy(isAscii = asciiMode, currentSchemaId = switchTo)

                        val keyboardViewModel = service.keyboardViewModel
                        // Scoped fields that are not handwriting always return to the full
                        // keyboard and forget any pending handwriting return.
                        if (editorPolicy.field.scoped && !handwriting) {
                            keyboardViewModel.handwritingReturn = null
                            keyboardViewModel.switchMain(MainType.FULL)
                        }

                        // A restart of an unscoped field keeps the current page unless handwriting is needed.
                        val onNumberKeyboard = restarting && !editorPolicy.field.scoped
                        // Numeric field kinds always count. Other kinds need `numberEditor` and
                        // the auto-number preference, which defaults to true and is read from the
                        // "kime_settings" file.
                        val numberFieldSchema = when (editorPolicy.field.kind) {
                            EditorFieldPolicy.Kind.NUMBER_PASSWORD,
                            EditorFieldPolicy.Kind.NUMBER,
                            EditorFieldPolicy.Kind.PHONE,
                            EditorFieldPolicy.Kind.DATE,
                            EditorFieldPolicy.Kind.TIME,
                            EditorFieldPolicy.Kind.DATETIME -> true
                            else -> numberEditor && service.getSharedPreferences(
                                "kime_settings", Context.MODE_PRIVATE,
                            ).getBoolean("auto_number_keyboard_for_number_fields", true)
                        }

                        val ascii = asciiMode
                        if (!onNumberKeyboard || handwriting) {
                            val previousPage = keyboardViewModel._page.value
                            if (handwriting) {
                                keyboardViewModel.switchMain(MainType.HANDWRITING)
                            } else {
                                keyboardViewModel.resetKeyboard(switchTo, ascii, numberFieldSchema)
                            }
                            // An open overlay stays on top of the new base page.
                            val newPage = keyboardViewModel._page.value
                            // If an overlay was open, the new page becomes its base instead of
                            // replacing it.
                            keyboardViewModel._page.value =
                                if (previousPage is KeyboardPage.Overlay) previousPage.copy(base = newPage) else newPage
                            if (previousPage is KeyboardPage.Overlay) {
                                // The overlay is shown again only when
                                // `leaveHandwritingForClipboard` returns true for its route.
                                if (keyboardViewModel.leaveHandwritingForClipboard(previousPage.route)) {
                                    keyboardViewModel.showOverlay(previousPage.route, previousPage.backStack)
                                }
                            }
                            // Runs after `_page` is written so the view state reflects the final
                            // page.
                            keyboardViewModel._syncViewState()
                        }
                        // 将当前输入会话与方案、ASCII 态同步给键盘。
                        keyboardViewModel.synchronizeInputSession(
                            service.uiState.value.inputSessionId,
                            service.uiState.value.t9ResetSignal,
                            switchTo,
                            ascii,
                        )

                        // Records the resulting schema and ASCII state as the field's original
                        // presentation when the language is kept and no ASCII override applies.
                        if (editorPolicy.keepsLanguage && editorPolicy.asciiOverride == null) {
                            editorPolicy.original = EditorSessionPresentation(switchTo, ascii)
                        }
                        // Clearing the restore flag makes an ASCII restore apply to only one
                        // preparation of an unscoped field.
                        if (!editorPolicy.field.scoped) editorPolicy.restoreAscii = null

                        // A changed schema refreshes its name, otherwise only the schema switches
                        // are refreshed.
                        if (schemaChanged) service.sessionController.updateSchemaName() else service.sessionController.refreshSchemaSwitches()
                        // The message asks the user to download the handwriting model first. It is
                        // shown only after the fallback away from handwriting.
                        if (!ochwproReady) {
                            Toast.makeText(service, "请先下载手写模型", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
        }
    }

}
