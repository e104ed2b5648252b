/*
 * Routes SharedPreferences change callbacks to one owner, chosen by an integer class id fixed at
 * construction, and applies each changed key to that owner. The target is held as Any and cast to
 * the type its branch expects, so the id and target passed in must match: 0 a Context, 1
 * ClipboardImages, 2 ClipboardManager, 3 FeedbackManager, 4 XimeInputMethodService, and any other
 * id a MutableIntState. Branches 0, 3 and 4 read the new value back from preferences and write it
 * into Compose state, a manager field or a service call. Keys a branch does not list have no
 * effect there.
 */
package com.melrorio.xime.ui.theme

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import com.melrorio.xime.association.AssociationManager
import com.melrorio.xime.clipboard.ClipboardImages
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.rime.SchemaChangeApplier
import com.melrorio.xime.service.FeedbackManager
import com.melrorio.xime.service.HapticMode
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.service.applyRimeOptions
import com.melrorio.xime.service.applyWindowBackground
import com.melrorio.xime.service.loadDarkModePreference
import com.melrorio.xime.service.refreshKeyboardBottomPadding
import com.melrorio.xime.service.stopClipboardSync
import com.melrorio.xime.service.updateClipboardSync
import com.melrorio.xime.service.updateKeyboardBottomInsets
import com.melrorio.xime.service.updateKeyboardGlass
import com.melrorio.xime.settings.HardwareKeyboardPreferences
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.settings.SpellingPatches
import com.melrorio.xime.util.FileLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 按 [classId] 分派的首选项变化监听器；[target] 是该分支所更新的对象。 */
class PreferenceChangeDispatcher(
    private val classId: Int,
    private val target: Any,
) : SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Dispatch depends on classId alone. Branch 0 and the default branch treat a null key as if
     * every key they watch had changed, while branches 1 to 3 ignore a null key.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        when (classId) {
            // Target is the Context handed over by LiquidGlass.bind. Writing LiquidGlass.on and
            // level here is what lets Compose readers of that state recompose without a restart.
            0 -> {
                val context = target as Context
                // Reads the "kime_settings" file with default false, the same file and default
                // that bind uses, so a removed value turns the effect off.
                if (key == null || key == "glass_liquid") LiquidGlass.on.value =
                    context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getBoolean("glass_liquid", false)
                if (key == null || key == "glass_liquid_strength") {
                    val id = SettingsPreferences.glassLiquidStrength(context)
                    // A stored strength id that matches no entry falls back to STANDARD, as bind
                    // does.
                    LiquidGlass.level.value = LiquidGlassStrength.entries.firstOrNull { it.id == id }
                        ?: LiquidGlassStrength.STANDARD
                }
            }
            1 -> {
                val images = target as ClipboardImages
                // Only pin or group-membership changes refresh the images; other keys, including
                // null, are ignored.
                if (key == "pins" || key == "group_members") images.refresh()
            }
            2 -> {
                val manager = target as ClipboardManager
                // Toggling incognito in either direction clears incognitoCopyNoticed. If
                // listeningSince holds Long.MAX_VALUE it is left alone; otherwise it restarts at
                // the current time.
                if (key == "incognito_mode") {
                    manager.incognitoCopyNoticed = false
                    if (manager.listeningSince != Long.MAX_VALUE) manager.listeningSince = System.currentTimeMillis()
                }
            }
            3 -> {
                val manager = target as FeedbackManager
                val context = manager.context
                // Each key updates only its own field. Stored Int durations are widened to Long,
                // and missing values default to 0, except sound_volume, which defaults to 20.
                when (key) {
                    "key_sound_style" -> manager.keySoundStyle =
                        SettingsPreferences.getPrefsPublic(context).getString("key_sound_style", null)
                    "vibration_press_duration" ->
                        manager.pressDuration = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                            .getInt("vibration_press_duration", 0).toLong()
                    "vibration_long_press_duration" ->
                        manager.longPressDuration = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                            .getInt("vibration_long_press_duration", 0).toLong()
                    "vibration_press_amplitude" ->
                        manager.pressAmplitude = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                            .getInt("vibration_press_amplitude", 0)
                    "vibration_long_press_amplitude" ->
                        manager.longPressAmplitude = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                            .getInt("vibration_long_press_amplitude", 0)
                    "sound_enabled" -> manager.soundEnabled = SettingsPreferences.isSoundEnabled(context)
                    "sound_volume" ->
                        manager.soundVolume = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                            .getInt("sound_volume", 20)
                    "key_sound_capturable" -> {
                        val value = SettingsPreferences.getPrefsPublic(context)
                            .getBoolean("key_sound_capturable", false)
                        // Acts only when capturability really changes, so writing the same value
                        // again keeps the current pool.
                        if (value != manager.soundCapturable) {
                            manager.soundCapturable = value
                            // The pool is released and cleared inside a task posted to
                            // soundHandler(), so the release runs in order with other work queued
                            // on that handler instead of on the calling thread.
                            manager.soundHandler().post {
                                manager.pool?.release()
                                manager.pool = null
                            }
                        }
                    }
                    "haptic_mode" -> {
                        val mode = SettingsPreferences.getHapticMode(context)
                        // A stored haptic mode that matches no HapticMode value falls back to
                        // FollowingSystem.
                        manager.hapticMode = HapticMode.entries.firstOrNull { it.value == mode } ?: HapticMode.FollowingSystem
                    }
                    "cursor_step_haptic", "cursor_step_sound" ->
                        SettingsPreferences.getPrefsPublic(context).let {
                            // Both cursor-step flags are re-read whichever of the two keys
                            // changed. The defaults are haptic on and sound off.
                            manager.cursorStepHaptic = it.getBoolean("cursor_step_haptic", true)
                            manager.cursorStepSound = it.getBoolean("cursor_step_sound", false)
                        }
                    "haptic_on_keyup" ->
                        manager.hapticOnKeyUp = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                            .getBoolean("haptic_on_keyup", false)
                    "delete_repeat_speed" -> manager.readDeleteRepeatSpeed()
                }
            }
            4 -> {
                val service = target as XimeInputMethodService
                // Any key with the hardware_keyboard_ prefix replaces uiState with a copy carrying
                // freshly read hardware options. A null key is skipped.
                if (key != null && key.startsWith("hardware_keyboard_")) {
                    service.uiState.value = service.uiState.value.copy(
                        hardwareOptions = HardwareKeyboardPreferences.read(service),
                    )
                }
                // This check runs separately from the when below, so a key can trigger both
                // blocks.
                if (key == "edge_to_edge_keyboard" || key == "keyboard_bottom_position" ||
                    SettingsPreferences.isBottomCalibrationKey(key)
                ) {
                    // Padding is recomputed first, then the insets are updated from the current
                    // root insets, which are null when there is no window or decor view. A new
                    // insets pass is then requested so layout runs again with both values.
                    val window = service.window.window
                    val decorView = window?.decorView
                    service.refreshKeyboardBottomPadding()
                    service.updateKeyboardBottomInsets(decorView?.rootWindowInsets)
                    decorView?.requestApplyInsets()
                }
                // These local helpers let several keys in the when below share one action while
                // still seeing the current key.
                fun applyVisualChange() {
                    // Sets the visual style before reloading dark mode and the window background.
                    VisualStyles.current = SettingsPreferences.getVisualStyle(service)
                    service.loadDarkModePreference()
                    service.applyWindowBackground()
                }

                fun initRime() {
                    // Only a change to the enabled languages forces recompilation. A deployment
                    // revision bump reinitializes without it.
                    val forceRecompile = key == "enabled_input_languages"
                    FileLogger.w("XimeInputMethodService", "initRimeEngine requested by $key")
                    val rimeInitializationJob = service.rimeInitializationJob
                    // While an earlier init job is active, the new init is chained to its
                    // completion so the two do not overlap. invokeOnCompletion also fires when
                    // that job is cancelled.
                    if (rimeInitializationJob?.isActive == true) {
                        rimeInitializationJob.invokeOnCompletion { service.initRimeEngine(forceRecompile) }
                    } else {
                        service.initRimeEngine(forceRecompile)
                    }
                }

                // 安全剪贴板同步插件不因轮询设置变化而重启
                fun updateClipboardSync() {
                    val bridge = service.clipboardSyncBridge
                    // Restarts sync only when a bridge exists and it is not the built-in secure
                    // plugin. With no bridge, nothing happens.
                    if (bridge != null && bridge.pluginId != "builtin.windows.secure") {
                        service.stopClipboardSync()
                        service.updateClipboardSync()
                    }
                }
                // A null key matches only the else branch here.
                when (key) {
                    "cyime_visual_style", "keyboard_theme", "dark_mode",
                    "keyboard_height_dp", "keyboard_height_dp_landscape",
                    "keyboard_bottom_padding_dp", "keyboard_opacity",
                    "show_bottom_buttons", "frosted_glass_enabled",
                    "rounded_keyboard_bottom" -> applyVisualChange()
                    "fill_keyboard_blank",
                    "rounded_keyboard_top" -> service.updateKeyboardGlass()
                    "cyime_key_shape" -> KeyShapes.current = SettingsPreferences.getKeyShape(service)
                    "floating_mode", "floating_mode_landscape",
                    "floating_width_dp", "floating_width_dp_landscape",
                    "floating_height_dp", "floating_height_dp_landscape" -> {
                        // Floating-mode keys reload dark mode and the window background but leave
                        // VisualStyles.current unchanged.
                        service.loadDarkModePreference()
                        service.applyWindowBackground()
                    }
                    "rime_deployment_revision", "enabled_input_languages" -> initRime()
                    // A schema picked in the settings is the one the keyboard types with next (once the
                    // keyboard's own pick, which writes it too, has shown it); one still deploying is
                    // switched to when the deployment ends.
                    "current_schema" -> service.mainHandler.post {
                        // Runs later on the main handler. The switch is skipped when the picked
                        // schema is already current or when SchemaChangeApplier is still applying
                        // a change.
                        val picked = SettingsPreferences.getCurrentSchema(service)
                        if (picked != service.uiState.value.currentSchemaId && !SchemaChangeApplier.applying.value) {
                            service.schemaController.switchSchema(picked, quiet = true)
                        }
                    }
                    "clipboard_sync_pull_interval_s", "clipboard_sync_keep_pulling" -> updateClipboardSync()
                    "language_schemas_ready_at" -> service.sessionController.updateSchemaName()
                    "stt_enabled" -> service.uiState.value = service.uiState.value.copy(
                        isSttEnabled = SettingsPreferences.isSttEnabled(service),
                    )
                    "input_mode_order" -> service.uiState.value = service.uiState.value.copy(
                        inputModeOrder = InputModes.ordered(service, service.uiState.value.schemas),
                    )
                    "custom_phrase_revision" ->
                        service.inputCommands.submit { service.sessionController.updateCustomPhrases() }
                    "custom_keyboard_layout_revision" -> {
                        val schemaController = service.schemaController
                        // Queued with kind "deploy" on the service's input command queue, not run
                        // inline.
                        schemaController.service.inputCommands.submit(kind = "deploy") {
                            schemaController.reloadKeyboardLayouts()
                        }
                    }
                    "lock_word_order" -> {
                        // The privacy field is set before apply(), so apply sees the new value.
                        // Incognito below follows the same pattern.
                        service.privacy.lockWordOrder = service.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                            .getBoolean("lock_word_order", false)
                        service.privacy.apply()
                    }
                    "smart_prediction_enabled" -> {
                        // Enabling prepares associations on the IO dispatcher in the service
                        // scope. Disabling releases them right away on the calling thread.
                        if (SettingsPreferences.isSmartPredictionEnabled(service)) {
                            service.serviceScope.launch(Dispatchers.IO) {
                                AssociationManager.prepareIfInputIsIdle(service)
                            }
                        } else {
                            AssociationManager.release()
                        }
                    }
                    "input_text_location" -> if (
                        (if (service.recognitionDragOwned) "candidate_bar" else SettingsPreferences.getInputTextLocation(service)) ==
                        "input_box"
                    ) {
                        service.sessionController.refreshInputBoxComposition()
                    } else if (service.inlineComposition.text != null) service.endComposingInputBox()
                    "incognito_mode" -> {
                        service.privacy.incognito = SettingsPreferences.isIncognito(service)
                        service.privacy.apply()
                    }
                    "greek_letter_candidates", "cylm_long_alternative",
                    "cantonese_characters", "korean_hanja",
                    "traditional_output", "candidate_emoji", "datetime_candidates",
                    "japanese_kanji", "rare_characters", "symbol_name_candidates",
                    "mixed_input" -> service.inputCommands.submit { service.applyRimeOptions() }
                    "clipboard_sync_enabled" -> service.updateClipboardSync()
                    "spelling_patches_revision" -> service.schemaController.reloadConfig()
                    "double_pinyin_raw_preedit" ->
                        service.rimeEngine.setDoublePinyinKeysPreedit(SpellingPatches.doublePinyinRawPreedit(service))
                    "stroke_glyph_preedit" ->
                        service.rimeEngine.setStrokeGlyphPreedit(SpellingPatches.strokeGlyphPreedit(service))
                    "clipboard_sync_plugin_id" -> {
                        // A plugin change always restarts sync, unlike the polling keys, which go
                        // through the local updateClipboardSync and skip the secure plugin.
                        service.stopClipboardSync()
                        service.updateClipboardSync()
                    }
                    else -> Unit
                }
            }
            else -> {
                // The target works as a change counter: each matching key, or a null key,
                // increments it by one, for example 0 to 1. Readers of intValue are then told that
                // the fuzzy-pinyin or spelling-patch data changed.
                val window = target as MutableIntState
                if (key == null || key == "fuzzy_pinyin" ||
                    key == "fuzzy_pinyin_double_pinyin" ||
                    key == "spelling_patches_revision"
                ) window.intValue++
            }
        }
    }
}
