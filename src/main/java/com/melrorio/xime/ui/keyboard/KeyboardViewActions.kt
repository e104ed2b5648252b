/*
 * Wraps many small UI callbacks as one no-argument function object: the integer selector picks a
 * branch, and each branch casts the three captured values to the types it needs. The branches
 * cover candidate deletion, candidate-page collapsing, quick-action layout saving, clipboard cards
 * and groups, update download, handwriting-training text, icon appearance and keyboard preference
 * changes. Branches share no state with one another; any effect lands in the captured Compose
 * states, preferences, view model or callbacks. Each branch returns Unit except selector 4, which
 * returns a Boolean.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.content.SharedPreferences
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardGroup
import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.clipboard.ClipboardImageHeight
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.ClipboardTab
import com.melrorio.xime.handwriting.training.TrainingBank
import com.melrorio.xime.keyboard.KeyboardPanelLaunch
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.service.usesT9CandidateNavigation
import com.melrorio.xime.settings.InputProfile
import com.melrorio.xime.settings.KeyGapLightConfig
import com.melrorio.xime.settings.KeyGapLightStyle
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.ui.menubar.ClipboardItemMenuAnchor
import com.melrorio.xime.ui.settings.HandwritingTrainingViewModel
import com.melrorio.xime.ui.settings.StylePreviewEditor
import com.melrorio.xime.ui.settings.changeAppearance
import com.melrorio.xime.ui.theme.DesktopIconChoice
import com.melrorio.xime.ui.theme.IconAppearance
import com.melrorio.xime.ui.theme.VisualStyle
import com.melrorio.xime.update.AppRelease
import com.melrorio.xime.update.AppUpdater
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.viewmodel.KeyboardViewModel

/** Shared no-argument action; [classId] selects which action runs on the three captured values. */
internal class KeyboardViewActions(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val classId: Int,
) : () -> Any? {
    /**
     * Builds selector 4 and reorders the arguments so the callbacks land in first, the candidate
     * state in second and the profile in third, matching the casts in that branch.
     */
    constructor(
        candidateState: State<CandidateState>?,
        profile: InputProfile?,
        callbacks: KeyboardCallbacks?,
    ) : this(callbacks, candidateState, profile, 4)

    /**
     * Builds selector 2 with the callbacks moved to first and the show-edit lambda to second, as
     * the branch expects.
     */
    constructor(
        showEdit: () -> Unit,
        callbacks: KeyboardCallbacks,
        editor: InlineQuickActionEditor,
    ) : this(callbacks, showEdit, editor, 2)

    /**
     * The casts are unchecked, so a value of the wrong type for the chosen selector fails with
     * ClassCastException only when invoke runs, not at construction.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (classId) {
        0 -> {
            val callbacks = first as KeyboardCallbacks
            val candidateState = second as CandidateState
            val entry = third as CandidateEntry
            // The delete runs only when the callbacks report this candidate snapshot as current;
            // the null-safe call also skips it when no delete handler is set.
            if (callbacks.isCandidateSnapshotCurrent(candidateState)) {
                callbacks.onGlobalCandidateDelete?.invoke(entry.globalIndex)
            }
            Unit
        }
        1 -> {
            val model = first as KeyboardViewModel
            val sessionState = second as MutableState<SentenceEditSession?>
            val expandedState = third as MutableState<Boolean>
            // Acts only when no sentence edit session is open and the page is expanded; it then
            // marks the strip as extended and collapses the page.
            if (sessionState.value == null && expandedState.value) {
                model._candidateStripExtended.value = true
                model.setCandidatePageExpanded(false)
            }
            Unit
        }
        2 -> {
            val callbacks = first as KeyboardCallbacks
            val showEdit = second as () -> Unit
            val editor = third as InlineQuickActionEditor
            showEdit()
            val onUpdateQuickActions = callbacks.onUpdateQuickActions
            // Without an update handler, only the edit view is shown and the editor is neither
            // merged nor cancelled.
            if (onUpdateQuickActions != null) {
                // Hidden entries are merged back into both the toolbar and menu lists against the
                // editor's original layout before normalizing; the layout is built before cancel()
                // so it reflects the editor's current lists.
                val layout = normalize(
                    restoreHiddenMerge(editor.toolbar, editor.original.toolbar, editor.hidden),
                    restoreHiddenMerge(editor.menu, editor.original.menu, editor.hidden),
                )
                editor.cancel()
                onUpdateQuickActions(layout)
            }
            Unit
        }
        3 -> {
            val onChange = first as (String) -> Unit
            val value = second as String
            val onDismiss = third as () -> Unit
            onChange(value)
            onDismiss()
            Unit
        }
        4 -> {
            // Yields true only when all three values are present and the profile uses T9 candidate
            // navigation; any null gives false.
            val callbacks = first as KeyboardCallbacks?
            val candidateState = (second as State<CandidateState>?)?.value
            val profile = third as InputProfile?
            candidateState != null && profile != null && callbacks != null &&
                usesT9CandidateNavigation(candidateState, profile)
        }
        5 -> {
            val candidateState = first as State<CandidateState>
            val targets = second as ShiftSlideTargets
            val fallback = third as () -> Unit
            val state = candidateState.value
            // Because of short-circuiting, ctrlBackspace() is tried only when nothing is composing
            // and both input and preedit text are empty; the fallback runs either when text is
            // present or when ctrlBackspace() returns false.
            if (state.isComposing || state.inputText.isNotEmpty() || state.preeditText.isNotEmpty() ||
                !targets.ctrlBackspace()
            ) {
                fallback()
            }
            Unit
        }
        6 -> {
            val onSelectTab = first as (ClipboardTab, Boolean) -> Unit
            val tab = second as ClipboardTab
            val onDismiss = third as () -> Unit
            onSelectTab(tab, true)
            onDismiss()
            Unit
        }
        7 -> {
            val onToggleGroup = first as (Set<String>) -> Unit
            val collapsed = second as Set<String>
            val card = third as ClipboardCard
            val key = card.key
            // Toggles the card's key: with collapsed {a}, card a gives {} and card b gives {a, b}.
            onToggleGroup(if (card.key in collapsed) collapsed - key else collapsed + key)
            Unit
        }
        8 -> {
            val anchor = first as ClipboardItemMenuAnchor
            val menuIndex = second as MutableState<Int>
            val menuAnchor = third as MutableState<ClipboardItemMenuAnchor?>
            // The menu index is reset to 0 before the anchor is set, so each newly anchored menu
            // starts at its first entry.
            menuIndex.value = 0
            menuAnchor.value = anchor
            Unit
        }
        9 -> {
            val card = first as ClipboardCard.Text
            val context = second as Context
            val sensitiveKeys = third as MutableState<Set<String>>
            // The key is dropped from the local sensitive set first, then the item is marked not
            // sensitive through ClipboardManager by id and text.
            sensitiveKeys.value = sensitiveKeys.value - card.key
            val item = card.item
            ClipboardManager.getInstance(context).markNotSensitive(item.id, item.text)
            Unit
        }
        10 -> {
            val card = first as ClipboardCard
            val selectionMode = second as MutableState<Boolean>
            val selectedKeys = third as MutableState<Set<String>>
            selectionMode.value = true
            // Enters selection mode with only this card selected, replacing any earlier selection.
            selectedKeys.value = setOf(card.key)
            Unit
        }
        11 -> {
            val key = first as String
            val group = second as ClipboardGroup
            val onMoveItemsToGroup = third as (Set<String>, String) -> Unit
            // Moves just this one key into the chosen group's id.
            onMoveItemsToGroup(setOf(key), group.id)
            Unit
        }
        12 -> {
            val context = first as Context
            val release = second as AppRelease
            (third as MutableState<AppRelease?>).value = null
            AppUpdater.download(context, release)
            Unit
        }
        13 -> {
            val groupStore = first as ClipboardGroupStore
            val group = second as ClipboardGroup
            val pendingDeleteGroup = third as MutableState<ClipboardGroup?>
            val id = group.id
            // Removes every group whose id matches, then clears the pending-delete state.
            groupStore.update { groups -> groups.filter { it.id != id } }
            pendingDeleteGroup.value = null
            Unit
        }
        14 -> {
            val transform = first as (String) -> String
            val source = second as MutableState<String>
            (third as MutableState<String>).value = transform(source.value)
            Unit
        }
        15 -> {
            val height = first as ClipboardImageHeight
            val prefs = second as SharedPreferences
            (third as MutableState<ClipboardImageHeight>).value = height
            // Stores the height's key under "image_height"; apply() writes asynchronously.
            prefs.edit().putString("image_height", height.key).apply()
            Unit
        }
        16 -> {
            val firstValue = first as String?
            val secondValue = second as String?
            (third as MutableState<Pair<String?, String?>?>).value = Pair(firstValue, secondValue)
            Unit
        }
        17 -> {
            val context = first as Context
            val model = second as HandwritingTrainingViewModel
            val customText = third as MutableState<String>
            // Takes the first item of the primary clip, coerced to text; a missing clip or one
            // with zero items gives null.
            val pasted = (context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager)
                .primaryClip
                ?.takeIf { it.itemCount > 0 }
                ?.getItemAt(0)
                ?.coerceToText(context)
                ?.toString()
            // A missing or blank paste is not stored; the model's pasteCustom(null) is called
            // instead.
            if (pasted != null && pasted.isNotBlank()) {
                customText.value = pasted
            } else {
                model.pasteCustom(null)
            }
            Unit
        }
        18 -> {
            val history = first as SnapshotStateList<List<Any?>>
            val current = second as SnapshotStateList<Any?>
            val resultIndex = third as MutableState<Long>
            // Undo step: pops the newest snapshot; with an empty history nothing changes.
            val restored = history.removeLastOrNull()
            if (restored != null) {
                current.clear()
                current.addAll(restored)
                // An empty restored list also resets the result index to -1.
                if (current.isEmpty()) {
                    resultIndex.value = -1L
                }
            }
            Unit
        }
        19 -> {
            val model = first as HandwritingTrainingViewModel
            val showCustomEditor = second as MutableState<Boolean>
            val customText = third as MutableState<String>
            // Closes the editor, empties the text and the stored "text_bank", rewinds the Text
            // bank to position 0 and selects it.
            showCustomEditor.value = false
            customText.value = ""
            val store = model.store
            store.prefs.edit().putString("text_bank", "").apply()
            val bank = TrainingBank.Text
            store.setPosition(bank, 0)
            model.selectBank(bank)
            Unit
        }
        20 -> {
            val context = first as Context
            val onChanged = second as () -> Unit
            val style = third as VisualStyle
            // onChanged runs only if setIconStyle succeeds; a RuntimeException is logged and
            // reported in a long toast with text from UiTexts.
            try {
                IconAppearance.setIconStyle(context, style)
                onChanged()
            } catch (e: RuntimeException) {
                FileLogger.e("Appearance", "Appearance change failed", e)
                Toast.makeText(
                    context,
                    UiTexts.text(
                        context,
                        "\u56fe\u6807\u5207\u6362\u5931\u8d25\uff0c\u672a\u4fdd\u5b58\u6b64\u6b21\u9009\u62e9\uff0c\u8bf7\u91cd\u8bd5",
                    ),
                    Toast.LENGTH_LONG,
                ).show()
            }
            Unit
        }
        21 -> {
            val context = first as Context
            val onChanged = second as () -> Unit
            val choice = third as DesktopIconChoice
            // The desktop-icon change is passed as a block to changeAppearance together with
            // onChanged.
            changeAppearance(context, onChanged) { IconAppearance.setDesktopIcon(context, choice) }
            Unit
        }
        22 -> {
            val action = first as SpaceHoldAction
            val context = second as Context
            val prefs = third as MutableState<KeyboardInputPreferences>
            // In this branch and the next two, the state is updated first and then the new value
            // is saved, so the saved preferences match what the UI shows.
            prefs.value = CursorChoices.withSpaceHold(prefs.value, action)
            prefs.value.save(context)
            Unit
        }
        23 -> {
            val choice = first as CornerInputChoice
            val context = second as Context
            val prefs = third as MutableState<KeyboardInputPreferences>
            prefs.value = choice.applyTo(prefs.value)
            prefs.value.save(context)
            Unit
        }
        24 -> {
            val choice = first as KeyLabelCaseChoice
            val context = second as Context
            val prefs = third as MutableState<KeyboardInputPreferences>
            // At most one flag becomes true: UPPER gives (true, false), CHINESE_UPPER gives
            // (false, true), and any other choice gives (false, false).
            prefs.value = prefs.value.copy(
                keyLabelUppercase = choice == KeyLabelCaseChoice.UPPER,
                keyLabelChineseUppercase = choice == KeyLabelCaseChoice.CHINESE_UPPER,
            )
            prefs.value.save(context)
            Unit
        }
        25 -> {
            val onChange = first as (KeyGapLightConfig) -> Unit
            val config = second as KeyGapLightConfig
            // Passes a copy of the config with only its style replaced by the third value.
            onChange(config.copy(style = third as KeyGapLightStyle))
            Unit
        }
        26 -> {
            val style = first as String
            val prefs = second as SharedPreferences
            (third as MutableState<String>).value = style
            // The state is updated and the style is saved under "key_sound_style".
            prefs.edit().putString("key_sound_style", style).apply()
            Unit
        }
        27 -> {
            val onDone = first as () -> Unit
            val editTextState = second as MutableState<EditText?>
            val manager = third as InputMethodManager?
            val editText = editTextState.value
            // With an attached EditText, the soft keyboard is hidden through its window token
            // (skipped when the manager is null) and focus is cleared; onDone runs in every case.
            if (editText != null) {
                manager?.hideSoftInputFromWindow(editText.windowToken, 0)
                editText.clearFocus()
            }
            onDone()
            Unit
        }
        28 -> {
            val panel = first as KeyboardPanelLaunch.Panel
            val previewVisible = second as MutableState<Boolean>
            val editorState = third as MutableState<StylePreviewEditor?>
            // The preview is marked visible even when no editor is set; the panel is shown only if
            // one exists.
            previewVisible.value = true
            editorState.value?.showPreview(panel)
            Unit
        }
        else -> {
            // Every selector outside 0 to 28 ends here, choosing between the two callbacks by
            // whether the first value is null.
            val value = first as String?
            val onPresent = second as () -> Unit
            val onAbsent = third as () -> Unit
            if (value != null) {
                onPresent()
            } else {
                onAbsent()
            }
            Unit
        }
    }
}
