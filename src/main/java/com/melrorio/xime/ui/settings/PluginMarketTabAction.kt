/*
 * Implements many settings-screen click handlers as one callable object: a constructor stores an
 * action id plus four captured values, and invoke() casts those values back to the types that id
 * expects before acting. Several actions work in pairs through shared MutableState holders. For
 * example, one action stores a pending lambda and raises a warning or trust flag, and a confirm
 * action later clears the flag and runs the lambda. Several actions write the SharedPreferences
 * named "kime_settings" and then update Compose state so the UI follows the stored value. Any id
 * without its own branch falls through to updating a background image slot.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.viewModelScope
import com.melrorio.xime.clipboard.ClipboardHistoryLimits
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.handwriting.training.ContributePromptDeck
import com.melrorio.xime.plugin.core.model.PluginInfo
import com.melrorio.xime.plugin.core.model.PluginSource
import com.melrorio.xime.plugin.core.model.TrustLevel
import com.melrorio.xime.settings.CandidateRightKey
import com.melrorio.xime.settings.DictionaryExport
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.InstalledCellDictionary
import com.melrorio.xime.settings.MarketPluginItem
import com.melrorio.xime.settings.PerformanceProfile
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.settings.SpellingPatches
import com.melrorio.xime.speech.VoiceOtherAudio
import com.melrorio.xime.stats.TypingStatsData
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.theme.BackgroundImageSlot
import com.melrorio.xime.ui.theme.FrostedBackdropPixels
import com.melrorio.xime.ui.theme.KeyShape
import com.melrorio.xime.viewmodel.PluginMarketViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.enums.EnumEntries
import kotlin.math.roundToInt

/**
 * Shared click handler for several settings screens; [classId] selects the action and the
 * four captured values are interpreted per action.
 */
class PluginMarketTabAction private constructor(
    private val classId: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
) : () -> Any? {
    /**
     * Fixes the id at 8 and reorders the arguments to match the casts in branch 8: slot one is the
     * dialog text, two the settings callback, three the error and four the preferences.
     */
    constructor(
        settings: MutableState<*>,
        preferences: MutableState<*>,
        dialogValue: MutableState<*>,
        dialogError: MutableState<*>
    ) : this(8, dialogValue, settings, dialogError, preferences)

    /**
     * Fixes the id at 11, putting the entry in slot one and the entries state in slot two, as
     * branch 11 reads them.
     */
    constructor(
        entries: MutableState<*>,
        entry: PluginEntries.Entry,
        onEntriesChange: Function1<*, *>,
        pendingDelete: MutableState<*>
    ) : this(11, entry, entries, onEntriesChange, pendingDelete)

    /**
     * Fixes the id at 10; itemScope is accepted but not stored, packageName lands in slot three
     * and the context in slot four.
     */
    constructor(
        info: PluginInfo,
        itemScope: LazyItemScope,
        installing: MutableState<*>,
        context: Context,
        packageName: String
    ) : this(10, info, installing, packageName, context)

    /**
     * The remaining overloads take the id explicitly and differ only in parameter order and in
     * which positions must be MutableState; each maps its arguments back to slots first through
     * fourth unchanged.
     */
    constructor(
        first: Any?,
        second: MutableState<*>,
        third: Any?,
        fourth: MutableState<*>,
        classId: Int
    ) : this(classId, first, second, third, fourth)

    constructor(
        first: Any?,
        third: Any?,
        second: MutableState<*>,
        fourth: MutableState<*>,
        classId: Int
    ) : this(classId, first, second, third, fourth)

    constructor(
        first: Any?,
        fourth: Any?,
        third: Any?,
        second: MutableState<*>,
        classId: Int
    ) : this(classId, first, second, third, fourth)

    constructor(
        first: Any?,
        second: Any?,
        fourth: Any?,
        third: Any?,
        classId: Int
    ) : this(classId, first, second, third, fourth)

    /**
     * Returns Unit for every id; a slot holding a value of the wrong class for the chosen id
     * throws ClassCastException at its cast.
     */
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                val item = first as MarketPluginItem
                val selectedVersion = second as MutableState<String?>
                val vm = third as PluginMarketViewModel
                val showSelectDialog = fourth as MutableState<MarketPluginItem?>
                val plugin = item.plugin
                // Looks up the version whose string equals the selected one; with no match nothing
                // is installed, but the dialog is still closed at the end.
                val version = plugin.versions.find { it.version == selectedVersion.value }
                if (version != null) {
                    val s = vm.state
                    // Installs only when no install is running and the item is compatible, so a
                    // second tap during an install does nothing.
                    if (s.value.installing == null && item.compatible) {
                        // Compare-and-set loop: re-reads the state and retries until the copy with
                        // installing set to this plugin's id replaces exactly the value it was
                        // built from, so concurrent updates to other fields are not overwritten.
                        do {
                            val previousValue = s.value
                            val nextValue = previousValue.copy(installing = plugin.id)
                        } while (!s.compareAndSet(previousValue, nextValue))
                        // The install runs in the view model's scope, so its lifetime follows that
                        // scope rather than this click.
                        vm.viewModelScope.launch { vm.install(item, version) }
                    }
                }
                showSelectDialog.value = null
                return Unit
            }

            1 -> {
                val current = first as ClipboardHistoryLimits
                val showLimitsDialog = second as MutableState<Any?>
                val clipboardManager = third as ClipboardManager
                val limitsVersion = fourth as MutableState<Int>
                // Closes the limits dialog before saving the limits carried in slot one.
                showLimitsDialog.value = null
                `ClipboardHistoryLimitsSetting$save`(clipboardManager, limitsVersion, current)
                return Unit
            }

            2 -> {
                val dictionaries = first as List<InstalledCellDictionary>
                val selectedScope = second as State<String?>
                val onExport = third as (String?, String, DictionaryExport.Format) -> Unit
                val selectedFormat = fourth as State<DictionaryExport.Format>
                // A null scope takes one fixed label; a scope id with no matching dictionary takes
                // a different fixed fallback in place of the dictionary name.
                val scopeName = if (selectedScope.value != null) {
                    dictionaries.firstOrNull { it.id == selectedScope.value }?.name ?: "词库"
                } else "我学到的词"
                onExport(selectedScope.value, scopeName, selectedFormat.value)
                return Unit
            }

            3 -> {
                val current = first as SpellingPatches.AuxCode?
                val context = fourth as Context
                val scope = third as CoroutineScope
                val selected = second as MutableState<SpellingPatches.AuxCode?>
                // Only a changed choice is stored; re-selecting the current value writes nothing
                // and starts no download.
                if (selected.value != current) {
                    selected.value = current
                    val prefs = SettingsPreferences.getPrefsPublic(context)
                    prefs.edit().apply {
                        // A null aux code removes the key instead of writing one.
                        if (current == null) remove("double_pinyin_aux_code")
                        else putString("double_pinyin_aux_code", current.id)
                        apply()
                    }
                    // The download request runs on the IO dispatcher, so the click handler returns
                    // without waiting for it.
                    scope.launch(Dispatchers.IO) {
                        requestJapanesePackDownload(context)
                    }
                }
                return Unit
            }

            4 -> {
                // Slots one and three are passed as the two lists and slots two and four as the
                // two states, in that argument order.
                GuideText.`HandwritingTrainingBody$resetBoard`(
                    first as SnapshotStateList<*>,
                    third as SnapshotStateList<*>,
                    second as MutableState<*>,
                    fourth as MutableState<*>,
                )
                return Unit
            }

            5 -> {
                val choice = first as ContributePromptDeck.Choice
                val currentChoice = fourth as ContributePromptDeck.Choice?
                val onChoiceChange = third as (ContributePromptDeck.Choice) -> Unit
                val expanded = second as MutableState<Boolean>
                // The menu closes on every selection; the change callback fires only when the
                // chosen item differs from the current one.
                expanded.value = false
                if (choice != currentChoice) onChoiceChange(choice)
                return Unit
            }

            6 -> {
                val context = first as Context
                val selected = second as MutableState<CandidateRightKey>
                val key = third as CandidateRightKey
                val expanded = fourth as MutableState<Boolean>
                // Writes the key, then reads both the key and the swipe-expand flag back from
                // preferences so the UI shows what was actually stored rather than what was
                // requested.
                SettingsPreferences.setCandidateRightKey(context, key)
                selected.value = SettingsPreferences.candidateRightKey(context)
                expanded.value = SettingsPreferences.isCandidateSwipeExpand(context)
                return Unit
            }

            7 -> {
                val values = first as EnumEntries<*>
                val onValueChange = third as (Any?) -> Unit
                // Maps the slider float to an enum entry by rounding and then clamping into the
                // valid indices. With three entries, 1.6 rounds to 2 and selects the last entry,
                // while 3.4 rounds to 3 and is clamped to 2.
                val selected = values[(second as MutableState<Float>).value.roundToInt()
                    .coerceIn(values.indices)]
                // Slot four holds the current value; the callback runs only on a real change.
                if (selected != fourth) onValueChange(selected)
                return Unit
            }

            8 -> {
                val dialogValue = first as MutableState<String?>
                val settings = second as State<(KeyboardInputPreferences) -> Unit>
                val dialogError = third as MutableState<String?>
                val preferences = fourth as State<KeyboardInputPreferences>
                // Sends a copy of the current preferences with only the stagger offset replaced by
                // the value derived from the dialog text, then clears the dialog error.
                settings.value(
                    preferences.value.copy(
                        qwertyStaggerOffsetPercent = GuideText.`QwertyStaggerSettings$lambda$0$2`(dialogValue),
                    )
                )
                dialogError.value = null
                return Unit
            }

            9 -> {
                val context = first as Context
                val sliderPosition = third as MutableIntState
                val profile = second as MutableState<PerformanceProfile>
                val auto = fourth as MutableState<Boolean>
                // Applies the automatic profile first so the refresh that follows reads the
                // updated values into the slider, profile and auto states.
                PerformanceProfile.applyAuto(context)
                `PerformanceSettingsContent$refresh`(context, sliderPosition, profile, auto)
                return Unit
            }

            10 -> {
                val item = first as PluginInfo
                val installing = second as MutableState<Boolean>
                val packageName = third as String
                val context = fourth as Context
                // Non-system plugins only set the installing flag; system plugins instead open the
                // app details screen for the package together with a short hint toast.
                if (item.source != PluginSource.SYSTEM) {
                    installing.value = true
                } else {
                    // runCatching swallows any failure from starting the activity; if
                    // startActivity throws, the toast is skipped too.
                    runCatching {
                        context.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:$packageName")
                            )
                        )
                        Toast.makeText(
                            context, UiTexts.text(context, "请在应用信息页面卸载"), Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                return Unit
            }

            11 -> {
                val entry = first as PluginEntries.Entry
                val currentEntries = second as MutableState<List<PluginEntries.Entry>>
                val onEntriesChange = third as (List<PluginEntries.Entry>) -> Unit
                val pendingDelete = fourth as MutableState<PluginEntries.Entry?>
                // Saves the list without every entry whose uid matches the deleted one, then
                // clears the pending delete so the confirm dialog closes.
                PluginEntries.`PluginEntryListEditor$save`(
                    onEntriesChange,
                    currentEntries,
                    currentEntries.value.filter { it.uid != entry.uid },
                )
                pendingDelete.value = null
                return Unit
            }

            12 -> {
                val install = first as PluginInfo
                val pendingAction = second as MutableState<(() -> Unit)?>
                val onInstall = third as () -> Unit
                val showTrustDialog = fourth as MutableState<Boolean>
                // Trusted plugins install immediately; any other trust level stores the install as
                // a pending action and opens the trust dialog.
                if (install.trustLevel == TrustLevel.TRUSTED) {
                    onInstall()
                } else {
                    pendingAction.value = { onInstall() }
                    showTrustDialog.value = true
                }
                return Unit
            }

            13 -> {
                val context = first as Context
                val installedHosts = second as MutableState<Set<String>>
                val hostToRevoke = third as String
                val pluginId = fourth as String
                // Removes the host from this plugin's stored set and writes the rest back as one
                // comma-joined string under a per-plugin key, e.g. hosts a,b minus b is stored as
                // a.
                val newSet = SettingsPreferences.getPluginAuthorizedHosts(context, pluginId) - hostToRevoke
                context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                    .putString("plugin_net_auth_$pluginId", newSet.joinToString(","))
                    .apply()
                // The in-memory set is updated separately from the stored one, so both lose the
                // host.
                installedHosts.value = installedHosts.value - hostToRevoke
                return Unit
            }

            14 -> {
                val editedValues = first as SnapshotStateMap<*, *>
                val showBackExitWarning = second as MutableState<Boolean>
                val onExit = third as () -> Unit
                val originalValues = fourth as Map<*, *>
                // toMap() takes a plain copy so equality is compared by content against the
                // original map; any difference raises the unsaved-changes warning instead of
                // exiting.
                if (editedValues.toMap() != originalValues) {
                    showBackExitWarning.value = true
                } else {
                    onExit()
                }
                return Unit
            }

            15 -> {
                val onConfirm = first as (String, String) -> Unit
                val dialogVisible = second as MutableState<Boolean>
                val value = third as String
                val key = fourth as String
                // The callback takes key then value, the reverse of their slot order.
                onConfirm(key, value)
                dialogVisible.value = false
                return Unit
            }

            16 -> {
                val context = first as Context
                val dontShowAgain = second as State<Boolean>
                val pendingAction = third as State<() -> Unit>
                val showWarning = fourth as MutableState<Boolean>
                // The dismissal is stored only when the checkbox is set, and before the pending
                // action runs, so the next import skips the warning.
                if (dontShowAgain.value) {
                    context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                        .putBoolean("schema_import_warning_dismissed", true)
                        .apply()
                }
                showWarning.value = false
                pendingAction.value()
                return Unit
            }

            17 -> {
                val launcher = first as ManagedActivityResultLauncher<Array<String>, *>
                val pendingAction = second as MutableState<(() -> Unit)?>
                val context = third as Context
                val showWarning = fourth as MutableState<Boolean>
                // Both paths share one lambda that opens the document picker for any MIME type;
                // branch 16 runs it after the warning is accepted.
                val importAction: () -> Unit = { launcher.launch(arrayOf("*/*")) }
                // If the warning was dismissed before, the picker opens at once; otherwise the
                // action is parked and the warning is shown.
                if (context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                        .getBoolean("schema_import_warning_dismissed", false)
                ) {
                    importAction()
                } else {
                    pendingAction.value = importAction
                    showWarning.value = true
                }
                return Unit
            }

            18 -> {
                val context = first as Context
                val setupStatus = second as MutableState<SetupStatus>
                val onFinished = third as () -> Unit
                val setupRevision = fourth as MutableState<Int>
                // Refreshes the IME status first; setup finishes only if that fresh status reports
                // complete.
                `SetupWizardScreen$refreshImeState`(context, setupStatus, setupRevision)
                if (setupStatus.value.complete) {
                    `SetupWizardScreen$finishSetup`(context, onFinished)
                }
                return Unit
            }

            19 -> {
                val audio = first as VoiceOtherAudio
                val showMenu = second as MutableState<Boolean>
                val context = third as Context
                val selectedAudio = fourth as MutableState<VoiceOtherAudio>
                // The menu closes on any pick; preferences are written only when the audio choice
                // changes, storing its id.
                showMenu.value = false
                if (audio != selectedAudio.value) {
                    selectedAudio.value = audio
                    context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                        .putString("stt_other_audio", audio.id)
                        .apply()
                }
                return Unit
            }

            20 -> {
                val scope = first as CoroutineScope
                val dialogTarget = second as MutableState<String?>
                val target = third as String
                val context = fourth as Context
                // Clears the dialog target before the fetch starts, so the dialog closes
                // immediately while the fetch runs on the IO dispatcher.
                dialogTarget.value = null
                scope.launch(Dispatchers.IO) { XimeIndexSourceFetchSchemes(context, target) }
                return Unit
            }

            21 -> {
                val scope = first as CoroutineScope
                val context = second as Context
                val colors = third as TypingStatsShare.CardColors
                val data = fourth as TypingStatsData
                // Runs the share on the given scope without a dispatcher change.
                scope.launch {
                    TypingStatsShare.shareCard(context, data, colors)
                }
                return Unit
            }

            22 -> {
                val shapes = first as List<KeyShape>
                val current = second as KeyShape
                val onShapeChange = fourth as (KeyShape) -> Unit
                val sliderPosition = third as MutableFloatState
                // Rounds the slider to the nearest shape index and clamps it to the list, e.g. 5.2
                // with five shapes rounds to 5 and is clamped to 4.
                val shape = shapes[(sliderPosition.floatValue.roundToInt()).coerceIn(0, shapes.lastIndex)]
                if (shape != current) onShapeChange(shape)
                return Unit
            }
        }

        // Reached by every id without its own branch; it updates the background slot using the
        // image in slot one.
        val slot = second as BackgroundImageSlot
        val config = fourth as FrostedGlassConfig
        val pixels = third as FrostedBackdropPixels
        // The image is kept only when present and the background opacity is above zero; with
        // opacity 0 the slot receives a null image and no backdrop provider.
        val bitmap = (first as ImageBitmap?).takeIf { it != null && config.backgroundOpacity > 0f }
        // The third argument is a provider that builds the frosted backdrop from the image, or
        // null when there is no image; the second always supplies null.
        slot.update(
            bitmap,
            { null },
            bitmap?.let { { pixels.withAnchorBackdrop(config, it) } },
        )
        return Unit
    }
}
