/*
 * Builds the keyboard input-experience settings in Compose. The public entry loads the stored
 * KeyboardInputPreferences into one MutableState, ties the section to settings search, and passes
 * that state to the worker overload, which draws only the groups named in the parts set, in a
 * fixed order. Each control reads state.value, writes back a copy with one field changed, and
 * persists through saveKeyboardInputPreferences. Switches and choice cards save on every tap,
 * while sliders update state during the drag and save only when it ends. Two delete options and a
 * few read-only flags bypass that state and go through SettingsPreferences or shared preferences
 * directly.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.handwriting.FormulaRecognizer
import com.melrorio.xime.keyboard.DeleteRepeatSpeed
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.CornerInputChoice
import com.melrorio.xime.ui.keyboard.keyboardSwipeLock
import com.melrorio.xime.ui.keyboard.spaceHold
import com.melrorio.xime.ui.keyboard.spaceHoldChoices
import com.melrorio.xime.ui.keyboard.withSpaceHold
import com.melrorio.xime.ui.keyboard.CursorGestureMode
import com.melrorio.xime.ui.keyboard.FormulaDelimiter
import com.melrorio.xime.ui.keyboard.KeyLabelCaseChoice
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.SpaceHoldAction
import com.melrorio.xime.ui.keyboard.SymbolInputMode
import com.melrorio.xime.ui.keyboard.cursorDistanceMillimeters
import com.melrorio.xime.ui.keyboard.lockFor
import com.melrorio.xime.ui.keyboard.normalizeCursorHoldSeconds
import com.melrorio.xime.ui.keyboard.normalizeClearSwipePercent
import com.melrorio.xime.ui.keyboard.normalizeSymbolLongPressSeconds
import com.melrorio.xime.ui.keyboard.rememberKeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.rememberSwipeHintsEnabled
import com.melrorio.xime.ui.keyboard.saveKeyboardInputPreferences
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.math.roundToInt

// Search keys that point at the timing and distance settings of this section.
val TIMING_SEARCH_KEYS = setOf(
    "长按空格多久开始", "从中间滑到边缘走几行", "光标每移动一字所需距离",
    "上下滑输入符号的距离", "长按语言键弹出列表", "长按语言键切换输入法",
    "符号键变 Ctrl 的时长", "时长与距离"
)

/**
 * Entry point for one settings section. It loads the stored preferences, keeps them in a
 * MutableState so every edit recomposes the section, and watches the settings search request. When
 * a searched key belongs to this section, the fold title is dropped so the matching control is
 * visible without a tap. Only the TIMING part contributes search keys, so a section without TIMING
 * never unfolds because of a search.
 */
@Composable
fun InputExperienceSettings(parts: Set<InputExperiencePart>, title: String, foldTitle: String? = null) {
    // Read once per composition entry. The value seeds the editable state below.
    val initialPreferences = rememberKeyboardInputPreferences()
    // Keyed on initialPreferences, so a new object from rememberKeyboardInputPreferences replaces
    // the edited state. Otherwise the state, and any unsaved slider drag, survives recomposition.
    val inputPrefs = remember(initialPreferences) { mutableStateOf(initialPreferences) }
    // Search keys of the settings inside this section's fold.
    val keys = if (InputExperiencePart.TIMING in parts) TIMING_SEARCH_KEYS else emptySet()
    // Seeded once and kept across configuration changes.
    var highlightedKey by rememberSaveable { mutableStateOf<String?>(null) }
    // The pending search request, or null when nothing was searched. Its keys are compared against
    // this section's keys.
    val focus = SettingsSearchFocus.request
    // Keyed on the request object, so each new search runs the match again. highlightedKey is set
    // only here and never cleared, so once a search matches, the section stays unfolded for as
    // long as this saved state lives.
    LaunchedEffect(focus) {
        // Highlight the searched setting when it belongs to this section.
        focus?.keys?.firstOrNull { it in keys }?.let { highlightedKey = it }
    }
    // foldTitle becomes null as soon as a key is highlighted, which makes the worker skip its fold
    // row. The section title doubles as foldName for the fold's test tag and icon description.
    PluginEntries.SettingsSection(title = title) {
        // A searched setting inside the fold shows the section unfolded.
        InputExperienceSettings(inputPrefs, parts, foldTitle.takeIf { highlightedKey == null }, title)
    }
}

/**
 * Worker overload. It holds the expanded flag for the optional fold row, stops early while folded,
 * and then lays out each requested group inside one Column. Groups are separated by
 * divider(first), which skips the line before whichever group happens to come first, so any subset
 * of parts renders without a leading divider. All edits go through the caller's state, and the
 * caller owns persistence of everything except the delete options stored elsewhere.
 */
@Composable
fun InputExperienceSettings(
    state: MutableState<KeyboardInputPreferences>,
    parts: Set<InputExperiencePart>,
    /** 不为 null 时先显示一行折叠/展开入口，展开后才显示下面的设置。 */
    foldTitle: String? = null,
    foldName: String = "",
) {
    // Captured by every save callback and by the SettingsPreferences reads below.
    val context = LocalContext.current
    // Starts expanded only when there is no fold row, so with a fold title the settings begin
    // hidden. rememberSaveable keeps the choice across configuration changes.
    val expanded = rememberSaveable { mutableStateOf(foldTitle == null) }
    // The fold header's whole row toggles expanded. While expanded, the text switches to the
    // collapse label and the icon flips.
    if (foldTitle != null) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded.value = !expanded.value }
                .padding(16.dp)
                .testTag("settings-fold:$foldName"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                if (expanded.value) "收起" else foldTitle,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The content description appends foldName, so each fold gets its own accessibility
            // label and both states can be told apart.
            Icon(
                if (expanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = if (expanded.value) "收起$foldName" else "展开$foldName",
            )
        }
    }
    // While folded, none of the settings below are composed. When the row expands again they
    // reappear with the current state values.
    if (foldTitle != null && !expanded.value) return

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Mutable flag shared by every divider() call in this pass: it is true until the first
        // group draws and false afterwards. It is created fresh on each recomposition of this
        // Column, so the ordering rule holds in every pass.
        val first = Ref.BooleanRef().apply { element = true }
        // Corner-symbol group. It has a master switch, the style cards and reverse switch shown
        // only while the master is on, and the hint-visibility rows shown always.
        if (InputExperiencePart.SYMBOLS in parts) {
            divider(first)
            Row(
                modifier = Modifier.settingsSearchAnchor("上下滑输入符号", 16.dp, 6.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("上下滑输入符号", style = MaterialTheme.typography.titleSmall)
                    Text(
                        if (state.value.cornerSymbolInput) {
                            "上下滑动按键输入角标里的符号和数字"
                        } else {
                            "关着时不输入角标，键上也不显示"
                        },
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Each switch writes the new field into state and saves right away, so storage
                // matches the screen after every toggle.
                Switch(
                    checked = state.value.cornerSymbolInput,
                    onCheckedChange = { checked ->
                        state.value = state.value.copy(cornerSymbolInput = checked)
                        saveKeyboardInputPreferences(context, state.value)
                    },
                    modifier = Modifier.testTag("corner-symbol-input"),
                    colors = settingsSwitchColors(),
                )
            }
            // Turning corner input off hides the style cards and the reverse switch but leaves
            // their stored values untouched. Turning it back on shows the previous choices again.
            if (state.value.cornerSymbolInput) {
                HorizontalDivider()
                Column(
                    modifier = Modifier.settingsSearchAnchor("按键角标的符号和数字", 16.dp, 6.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text("按键角标的符号和数字", style = MaterialTheme.typography.titleSmall)
                    // Snapshot used only to work out which card looks selected.
                    val cornerPrefs = state.value
                    // 被锁定或已设为长按时固定为长按；否则看字母长按气泡是否打开
                    val selectedChoice =
                        if (lockFor(cornerPrefs, 1, SymbolInputMode.SWIPE_UP) != null ||
                            cornerPrefs.symbolInputMode == SymbolInputMode.LONG_PRESS
                        ) {
                            // Example: a stored SWIPE_UP mode with a lock still shows the
                            // long-press card as selected. The lock wins over the stored mode.
                            CornerInputChoice.LONG_PRESS
                        } else if (cornerPrefs.letterLongPressMenu) {
                            // Reached only when the mode is SWIPE_UP and nothing locks it. With
                            // letterLongPressMenu true, the bubble card is chosen.
                            CornerInputChoice.SWIPE_BUBBLE
                        } else {
                            // SWIPE_UP with no lock and letterLongPressMenu false.
                            CornerInputChoice.SWIPE
                        }
                    // The same lock query as above. Null means nothing forces long press. A
                    // non-null value disables every card except long press, picks the help wording
                    // and adds the lock note.
                    val lock = lockFor(state.value, 1, SymbolInputMode.SWIPE_UP)
                    // by names the lock's source. Only the nine-key glide source changes the
                    // wording of the help text and the lock note.
                    val lockedByNineKeyGlide = lock?.by == "九键滑行"
                    // Whether the upper and lower hint corners are shown. It feeds the card
                    // illustrations and the hidden-hint note.
                    val swipeHints = rememberSwipeHintsEnabled()
                    Row(
                        modifier = Modifier.fillMaxWidth().choiceCardRowHeight(176.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // One card per CornerInputChoice entry. Each card writes two fields
                        // together so the stored pair maps back to the same card through the
                        // derivation above: LONG_PRESS gives (LONG_PRESS, false), SWIPE gives
                        // (SWIPE_UP, false) and SWIPE_BUBBLE gives (SWIPE_UP, true). While a lock
                        // exists, only the LONG_PRESS card is enabled.
                        CornerInputChoice.entries.forEach { option ->
                            IllustratedChoiceCard(
                                option.label,
                                selectedChoice == option,
                                {
                                    state.value = state.value.copy(
                                        symbolInputMode = if (option == CornerInputChoice.LONG_PRESS) {
                                            SymbolInputMode.LONG_PRESS
                                        } else {
                                            SymbolInputMode.SWIPE_UP
                                        },
                                        letterLongPressMenu = option == CornerInputChoice.SWIPE_BUBBLE,
                                    )
                                    saveKeyboardInputPreferences(context, state.value)
                                },
                                Modifier.weight(1f).then(
                                    if (option == CornerInputChoice.SWIPE_BUBBLE) {
                                        // Only the bubble card carries the search anchor for the
                                        // letter-bubble option.
                                        Modifier.settingsSearchAnchor("长按弹出字母气泡")
                                    } else {
                                        Modifier
                                    }
                                ),
                                "corner-input:${option.name}",
                                lock == null || option == CornerInputChoice.LONG_PRESS,
                                2,
                                2.dp,
                            ) {
                                // The drawing follows reverseSymbolSwipe and both hint flags, so
                                // it changes as soon as those are toggled.
                                CornerInputIllustration(option, state.value.reverseSymbolSwipe, swipeHints.up, swipeHints.down)
                            }
                        }
                    }
                    // Example: upper hints shown and lower hints hidden adds the note. Both shown
                    // leaves it empty.
                    val hiddenNote = if (swipeHints.up && swipeHints.down) "" else "隐藏的角标照样能输入。"
                    // The help text follows the derived choice, not the raw stored mode, so a
                    // locked keyboard always shows long-press text.
                    val detail = when (selectedChoice) {
                        CornerInputChoice.SWIPE -> "滑动输入角标，松手上屏。"
                        CornerInputChoice.SWIPE_BUBBLE ->
                            "长按字母弹出大小写和声调，九键弹出大写、数字、小写。"
                        // A lock from any source other than nine-key glide gets the two-corner
                        // popup description. No lock, or the glide lock, gets the upper-corner
                        // sentence. Both end with the nine-key digit sentence.
                        CornerInputChoice.LONG_PRESS ->
                            (if (lock != null && !lockedByNineKeyGlide) {
                                "长按弹出上下角标，松手出上方的，右移一格出下方的。"
                            } else {
                                "长按输入上方角标。"
                            }) + "九键长按出数字。"
                    }
                    Text(detail + hiddenNote, style = MaterialTheme.typography.bodySmall)
                    // The lock note starts with the lock's own message and adds what changes:
                    // nine-key input for the glide lock, corner input for any other.
                    if (lock != null) {
                        SettingsLockNote(
                            if (lockedByNineKeyGlide) {
                                lock.message + "：九键改为长按输入数字和角标"
                            } else {
                                lock.message + "：角标改为长按输入"
                            }
                        )
                    }
                    // The seconds slider belongs only to the long-press style, including the case
                    // where a lock forces it.
                    if (selectedChoice == CornerInputChoice.LONG_PRESS) {
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // The label goes through symbolLongPressLabel, so it shows the
                            // normalized value with trailing zeros removed: 0.50 shows as 0.5 and
                            // 1.00 as 1.
                            Text("长按多久输入角标：" + symbolLongPressLabel(state.value.symbolLongPressSeconds) + " 秒")
                            Text("所有键盘共用", style = MaterialTheme.typography.bodySmall)
                            // A range of 0.1 to 1 with 17 steps gives 19 stops 0.05 apart: 0.1,
                            // 0.15 and so on up to 1.0. Dragging only updates state; the single
                            // save runs in onValueChangeFinished when the drag ends.
                            Slider(
                                value = state.value.symbolLongPressSeconds,
                                onValueChange = { seconds ->
                                    state.value = state.value.copy(symbolLongPressSeconds = seconds)
                                },
                                modifier = Modifier.testTag("symbol-long-press-slider"),
                                valueRange = 0.1f..1f,
                                steps = 17,
                                onValueChangeFinished = { saveKeyboardInputPreferences(context, state.value) },
                            )
                        }
                    }
                }
                // The reverse switch still sits inside the cornerSymbolInput branch, so it is
                // hidden while corner input is off.
                Row(
                    modifier = Modifier.settingsSearchAnchor("反转上下滑方向", 16.dp, 6.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text("反转上下滑方向", style = MaterialTheme.typography.titleSmall)
                        Text(
                            "上滑出上角标，下滑出下角标，删除键也反过来",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Switch(
                        checked = state.value.reverseSymbolSwipe,
                        onCheckedChange = { checked ->
                            state.value = state.value.copy(reverseSymbolSwipe = checked)
                            saveKeyboardInputPreferences(context, state.value)
                        },
                        modifier = Modifier.testTag("reverse-symbol-swipe"),
                    )
                }
            }
            // Hint visibility sits outside that branch and appears whenever the symbols group is
            // requested.
            HorizontalDivider()
            CornerHintVisibilitySettings()
        }
        // Delete group. The first five rows edit KeyboardInputPreferences. The last two keep their
        // own local state and storage.
        if (InputExperiencePart.DELETE in parts) {
            divider(first)
            Row(
                modifier = Modifier.settingsSearchAnchor("左右滑动删除", 16.dp, 6.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("左右滑动删除", style = MaterialTheme.typography.titleSmall)
                    Text("按住删除键左右滑动，连续删除光标前后的字", style = MaterialTheme.typography.bodySmall)
                }
                Switch(
                    checked = state.value.swipeDistanceDelete,
                    onCheckedChange = { checked ->
                        state.value = state.value.copy(swipeDistanceDelete = checked)
                        saveKeyboardInputPreferences(context, state.value)
                    },
                    modifier = Modifier.testTag("swipe-distance-delete"),
                    colors = settingsSwitchColors(),
                )
            }
            // Every row in this group calls divider(first), so only the first row can skip its
            // line when this group opens the Column.
            divider(first)
            Column(
                modifier = Modifier.settingsSearchAnchor("长按删除速度", 16.dp, 6.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text("长按删除速度：" + state.value.deleteRepeatSpeed.label)
                // Enum-driven slider whose stops are entry ordinals. With n entries the range is 0
                // to n-1 with n-2 steps, one stop per entry: 4 entries give range 0..3, steps 2
                // and stops 0, 1, 2, 3. roundToInt turns the snapped float back into an index into
                // DeleteRepeatSpeed.entries.
                Slider(
                    value = state.value.deleteRepeatSpeed.ordinal.toFloat(),
                    onValueChange = { index ->
                        val speed = DeleteRepeatSpeed.entries[index.roundToInt()]
                        state.value = state.value.copy(deleteRepeatSpeed = speed)
                    },
                    modifier = Modifier.testTag("delete-repeat-speed"),
                    valueRange = 0f..(DeleteRepeatSpeed.entries.lastIndex.toFloat()),
                    steps = DeleteRepeatSpeed.entries.size - 2,
                    onValueChangeFinished = { saveKeyboardInputPreferences(context, state.value) },
                )
                Text("按住删除键时连续删除的快慢", style = MaterialTheme.typography.bodySmall)
            }
            divider(first)
            Row(
                modifier = Modifier.settingsSearchAnchor("删除键单独反向", 16.dp, 6.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("删除键单独反向", style = MaterialTheme.typography.titleSmall)
                    Text("只反转删除键的上下滑，角标方向不变", style = MaterialTheme.typography.bodySmall)
                }
                Switch(
                    checked = state.value.reverseDeleteSwipe,
                    onCheckedChange = { checked ->
                        state.value = state.value.copy(reverseDeleteSwipe = checked)
                        saveKeyboardInputPreferences(context, state.value)
                    },
                    modifier = Modifier.testTag("reverse-delete-swipe"),
                    colors = settingsSwitchColors(),
                )
            }
            divider(first)
            Column(
                modifier = Modifier.settingsSearchAnchor("清空滑动距离", 16.dp, 6.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The stored percent is normalized, then truncated for both the label and the
                // slider position.
                val clearSwipePercent = normalizeClearSwipePercent(state.value.clearSwipePercent).toInt()
                // 100 is the standard distance and is shown as a word. Any other value is shown as
                // a percent, such as 80%.
                Text("清空滑动距离：" + if (clearSwipePercent == 100) "标准" else "$clearSwipePercent%")
                // A range of 70 to 120 with 4 steps gives 6 stops 10 apart: 70, 80, 90, 100, 110,
                // 120. onValueChange also rounds to a whole number before storing, so the stored
                // value stays on whole percents.
                Slider(
                    value = clearSwipePercent.toFloat(),
                    onValueChange = { value ->
                        state.value =
                            state.value.copy(clearSwipePercent = value.roundToInt().toFloat())
                    },
                    modifier = Modifier.testTag("clear-swipe-percent"),
                    valueRange = 70f..120f,
                    steps = 4,
                    onValueChangeFinished = { saveKeyboardInputPreferences(context, state.value) },
                )
                Text("删除键滑动清空要滑多远", style = MaterialTheme.typography.bodySmall)
            }
            divider(first)
            Column(
                modifier = Modifier.settingsSearchAnchor("打字中清空整个输入框", 16.dp, 6.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("打字中清空整个输入框", style = MaterialTheme.typography.titleSmall)
                        Text("打字时滑动清空，输入框里的字也清掉", style = MaterialTheme.typography.bodySmall)
                    }
                    Switch(
                        checked = state.value.clearAllWhileComposing,
                        onCheckedChange = { checked ->
                            state.value = state.value.copy(clearAllWhileComposing = checked)
                            saveKeyboardInputPreferences(context, state.value)
                        },
                        modifier = Modifier.testTag("clear-all-while-composing"),
                        colors = settingsSwitchColors(),
                    )
                }
                // The legend receives the switch value and deleteSwipeReversed from the same
                // preferences, so it redraws when either changes.
                ClearWhileComposingLegend(state.value.clearAllWhileComposing, state.value.deleteSwipeReversed)
            }
            divider(first)
            Column(
                modifier = Modifier.settingsSearchAnchor("只清空光标前的内容", 16.dp, 6.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("只清空光标前的内容", style = MaterialTheme.typography.titleSmall)
                        Text("清空时保留光标后面的字", style = MaterialTheme.typography.bodySmall)
                    }
                    Switch(
                        checked = state.value.clearBeforeCursorOnly,
                        onCheckedChange = { checked ->
                            state.value = state.value.copy(clearBeforeCursorOnly = checked)
                            saveKeyboardInputPreferences(context, state.value)
                        },
                        modifier = Modifier.testTag("clear-before-cursor-only"),
                        colors = settingsSwitchColors(),
                    )
                }
                // Same pattern as the legend above, driven by clearBeforeCursorOnly.
                ClearBeforeCursorLegend(state.value.clearBeforeCursorOnly, state.value.deleteSwipeReversed)
            }
            // Kept outside KeyboardInputPreferences. It is read once from SettingsPreferences when
            // this group first composes and written straight back there on toggle, so
            // saveKeyboardInputPreferences never touches it.
            val deleteSkipsAssociation = remember {
                mutableStateOf(SettingsPreferences.isDeleteSkipsAssociation(context))
            }
            // Read directly from the named shared preferences file, defaulting to false when the
            // key is absent. The switch below writes the same file and key, so both literals must
            // stay in step.
            val deleteRecovery = remember {
                mutableStateOf(
                    context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                        .getBoolean("delete_recovery_candidates", false)
                )
            }
            // A plain value, not state, read once. The note below reflects the prediction setting
            // as it was when this group first composed.
            val smartPredictionOn = remember { SettingsPreferences.isSmartPredictionEnabled(context) }
            divider(first)
            Column(
                modifier = Modifier.settingsSearchAnchor("退格直接删字", 16.dp, 6.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("退格直接删字", style = MaterialTheme.typography.titleSmall)
                        Text("有联想词时，退格直接删字", style = MaterialTheme.typography.bodySmall)
                        // The switch stays usable while prediction is off. Only this note says it
                        // has no effect.
                        if (!smartPredictionOn) {
                            Text(
                                "「智能联想」关着，这项不起作用。",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    Switch(
                        checked = deleteSkipsAssociation.value,
                        onCheckedChange = { checked ->
                            deleteSkipsAssociation.value = checked
                            SettingsPreferences.setDeleteSkipsAssociation(context, checked)
                        },
                        modifier = Modifier.testTag("delete-skips-association"),
                        colors = settingsSwitchColors(),
                    )
                }
                DeleteSkipsAssociationLegend(deleteSkipsAssociation.value)
            }
            divider(first)
            Column(
                modifier = Modifier.settingsSearchAnchor("删字后给同音字", 16.dp, 6.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("删字后给同音字", style = MaterialTheme.typography.titleSmall)
                        Text("删字后在候选栏给出删掉的字和同音字", style = MaterialTheme.typography.bodySmall)
                        PerformanceCostNote(PerformanceCosts.Item.DELETE_RECOVERY)
                    }
                    // Local state flips first so the switch redraws at once. apply() then queues
                    // the shared preferences write without waiting for the disk.
                    Switch(
                        checked = deleteRecovery.value,
                        onCheckedChange = { checked ->
                            deleteRecovery.value = checked
                            context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("delete_recovery_candidates", checked)
                                .apply()
                        },
                        modifier = Modifier.testTag("delete-recovery"),
                        colors = settingsSwitchColors(),
                    )
                }
                DeleteRecoveryLegend(deleteRecovery.value)
            }
        }
        // Flick-disc group: a single switch saved on toggle.
        if (InputExperiencePart.FLICK_DISC in parts) {
            divider(first)
            Row(
                modifier = Modifier.settingsSearchAnchor("拂动时显示方向圆盘", 16.dp, 6.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("拂动时显示方向圆盘", style = MaterialTheme.typography.titleSmall)
                    Text("拂动时在键上方显示方向圆盘", style = MaterialTheme.typography.bodySmall)
                }
                Switch(
                    checked = state.value.flickDirectionDisc,
                    onCheckedChange = { v ->
                        state.value = state.value.copy(flickDirectionDisc = v)
                        saveKeyboardInputPreferences(context, state.value)
                    },
                    modifier = Modifier.testTag("flick-direction-disc"),
                )
            }
        }
        // The kana hint row appears only when Japanese is on. divider(first) runs inside the
        // condition, so a skipped group also skips its divider and leaves the first-group flag
        // unchanged.
        if (InputExperiencePart.KANA in parts && LanguagePreferences.japaneseOn(context)) {
            divider(first)
            Row(
                modifier = Modifier.settingsSearchAnchor("假名方向提示", 16.dp, 6.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("假名方向提示", style = MaterialTheme.typography.titleSmall)
                    Text("日语九键按键四周显示各方向的假名", style = MaterialTheme.typography.bodySmall)
                }
                Switch(
                    checked = state.value.kanaDirectionHints,
                    onCheckedChange = { v ->
                        state.value = state.value.copy(kanaDirectionHints = v)
                        saveKeyboardInputPreferences(context, state.value)
                    },
                    modifier = Modifier.testTag("kana-direction-hints"),
                )
            }
        }
        // Edge group. The row draws on every platform but can only be changed where gesture
        // exclusion is available.
        if (InputExperiencePart.EDGE in parts) {
            divider(first)
            Row(
                modifier = Modifier.settingsSearchAnchor("贴边按键不触发返回手势", 16.dp, 6.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("贴边按键不触发返回手势", style = MaterialTheme.typography.titleSmall)
                    // Platform capability flag. When it is false, the text names the required
                    // Android version and the switch is disabled while still showing the stored
                    // value.
                    val edgeGestureSupported = AndroidPlatform.gestureExclusion
                    Text(
                        if (edgeGestureSupported) {
                            "打开后在键盘两边不能侧滑返回"
                        } else {
                            "需要 Android 10 及以上"
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Switch(
                    checked = state.value.edgeGestureExclusion,
                    onCheckedChange = { checked ->
                        state.value = state.value.copy(edgeGestureExclusion = checked)
                        saveKeyboardInputPreferences(context, state.value)
                    },
                    modifier = Modifier.testTag("edge-gesture-exclusion-switch"),
                    enabled = AndroidPlatform.gestureExclusion,
                    colors = settingsSwitchColors(),
                )
            }
        }
        // Cursor group: space-hold style cards, the voice cancel option, keyboard swipe,
        // bottom-lift swipe and the per-step feedback switches.
        if (InputExperiencePart.CURSOR in parts) {
            divider(first)
            Column(
                modifier = Modifier.settingsSearchAnchor("长按空格", 16.dp, 6.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text("长按空格", style = MaterialTheme.typography.titleSmall)
                // The selected card comes from spaceHold(state.value). The cards come from
                // spaceHoldChoices, and withSpaceHold writes whatever fields a choice needs, so
                // this code never sets those fields itself.
                val selectedAction = spaceHold(state.value)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .choiceCardRowHeight(132.dp)
                        .testTag("space-hold-options"),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    spaceHoldChoices.forEach { action ->
                        IllustratedChoiceCard(
                            action.label,
                            selectedAction == action,
                            {
                                state.value = state.value.withSpaceHold(action)
                                saveKeyboardInputPreferences(context, state.value)
                            },
                            Modifier.weight(1f),
                            "space-hold:${action.name}",
                        ) {
                            SpaceHoldChoiceIllustration(action)
                        }
                    }
                }
                // The voice choice stays selected and saved while speech-to-text is off. Only a
                // lock note is shown.
                if (selectedAction == SpaceHoldAction.VOICE_TOGGLE && !SettingsPreferences.isSttEnabled(context)) {
                    SettingsLockNote("打开「语音转文本」后可用")
                }
                if (selectedAction == SpaceHoldAction.VOICE_TOGGLE) {
                    // The lock is dropped while voiceSwipeCancel is already on. An option that is
                    // on therefore always stays switchable, and the lock only blocks turning it
                    // on.
                    val lock = lockFor(state.value, 13, true)
                        ?.takeIf { !state.value.voiceSwipeCancel }
                    Row(
                        modifier = Modifier.settingsSearchAnchor("上滑取消").fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text("上滑取消", style = MaterialTheme.typography.titleSmall)
                            Text("说话时上滑松手，不上屏", style = MaterialTheme.typography.bodySmall)
                            if (lock != null) {
                                SettingsLockNote(lock.message)
                            }
                        }
                        Switch(
                            checked = state.value.voiceSwipeCancel,
                            onCheckedChange = { checked ->
                                state.value = state.value.copy(voiceSwipeCancel = checked)
                                saveKeyboardInputPreferences(context, state.value)
                            },
                            modifier = Modifier.testTag("voice-swipe-cancel"),
                            enabled = lock == null,
                            colors = settingsSwitchColors(),
                        )
                    }
                }
            }
            HorizontalDivider()
            // On only for KEYBOARD mode. The switch writes KEYBOARD when turned on and NONE when
            // turned off, so turning it off also clears any other gesture mode held in
            // cursorGesture.
            val keyboardSwipe = state.value.cursorGesture == CursorGestureMode.KEYBOARD
            // A non-null value is shown as a lock note and disables the switch.
            val keyboardSwipeLock = keyboardSwipeLock(state.value)
            Column(
                modifier = Modifier.settingsSearchAnchor("键盘面板滑动光标", 16.dp, 6.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("键盘面板滑动光标", style = MaterialTheme.typography.titleSmall)
                        Text("在键盘上左右滑动移动光标", style = MaterialTheme.typography.bodySmall)
                        if (keyboardSwipeLock != null) {
                            SettingsLockNote(keyboardSwipeLock)
                        }
                    }
                    Switch(
                        checked = keyboardSwipe,
                        onCheckedChange = { v ->
                            state.value = state.value.copy(
                                cursorGesture = if (v) CursorGestureMode.KEYBOARD else CursorGestureMode.NONE,
                            )
                            saveKeyboardInputPreferences(context, state.value)
                        },
                        modifier = Modifier.testTag("keyboard-swipe-cursor"),
                        enabled = keyboardSwipeLock == null,
                        colors = settingsSwitchColors(),
                    )
                }
                KeyboardSwipeCursorLegend(keyboardSwipe)
            }
            // The bottom-lift switch is independent of cursorGesture, and either one alone counts
            // as an active cursor gesture below.
            Row(
                modifier = Modifier.settingsSearchAnchor("底部留白滑动移动光标", 16.dp, 6.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("底部留白滑动移动光标", style = MaterialTheme.typography.titleSmall)
                    SettingsJumpText(
                        "在「键盘尺寸与位置」里拖出底部留白后，在留白处左右滑动移动光标",
                        listOf("键盘尺寸与位置"),
                        MaterialTheme.typography.bodySmall,
                    )
                }
                Switch(
                    checked = state.value.bottomLiftCursor,
                    onCheckedChange = { v ->
                        state.value = state.value.copy(bottomLiftCursor = v)
                        saveKeyboardInputPreferences(context, state.value)
                    },
                    modifier = Modifier.testTag("bottom-lift-cursor-switch"),
                )
            }
            // Step feedback applies only when some cursor gesture is active. For example, NONE
            // with bottomLiftCursor true still shows it, but NONE with bottomLiftCursor false
            // hides it.
            if (!(state.value.cursorGesture == CursorGestureMode.NONE && !state.value.bottomLiftCursor)) {
                // The haptic row is hidden when the haptic mode is "disabled", and the sound row
                // below only appears when sounds are enabled. Hiding a row leaves its stored value
                // as it was.
                if (SettingsPreferences.getHapticMode(context) != "disabled") {
                    cursorStepSwitch(
                        state,
                        context,
                        "移动光标时振动",
                        "光标每移一字振动一下",
                        state.value.cursorStepHaptic,
                        "cursor-step-haptic",
                        { checked -> state.value = state.value.copy(cursorStepHaptic = checked) },
                    )
                }
                if (SettingsPreferences.isSoundEnabled(context)) {
                    cursorStepSwitch(
                        state,
                        context,
                        "移动光标时播放按键音",
                        "光标每移一字响一下",
                        state.value.cursorStepSound,
                        "cursor-step-sound",
                        { checked -> state.value = state.value.copy(cursorStepSound = checked) },
                    )
                }
            }
        }
        // Timing group. The space-hold delay always shows, the cursor distance sliders need an
        // active cursor gesture, and the language-key and symbol timings follow.
        if (InputExperiencePart.TIMING in parts) {
            divider(first)
            spaceHoldSlider(state, context)
            // Same active-gesture test as the step feedback switches.
            if (!(state.value.cursorGesture == CursorGestureMode.NONE && !state.value.bottomLiftCursor)) {
                Column(
                    modifier = Modifier.settingsSearchAnchor("从中间滑到边缘走几行", 16.dp, 6.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Locale.ROOT keeps a dot as the decimal mark so the two trims work. A range
                    // of 0.5 to 3 with 9 steps gives 11 stops 0.25 apart. 1.50 shows as 1.5, 2.00
                    // as 2 and 0.75 unchanged.
                    Text(
                        "从中间滑到屏幕边缘走：" +
                            String.format(Locale.ROOT, "%.2f", state.value.cursorSwipeLines).trimEnd('0').trimEnd('.') +
                            " 行"
                    )
                    Text("按输入框宽度算", style = MaterialTheme.typography.bodySmall)
                    Slider(
                        value = state.value.cursorSwipeLines,
                        onValueChange = { v -> state.value = state.value.copy(cursorSwipeLines = v) },
                        valueRange = 0.5f..3f,
                        steps = 9,
                        onValueChangeFinished = { saveKeyboardInputPreferences(context, state.value) },
                    )
                }
                Column(
                    modifier = Modifier.settingsSearchAnchor("光标每移动一字所需距离", 16.dp, 6.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // cursorStepDp is shown as an integer notch plus millimetres from
                    // cursorDistanceMillimeters. A range of 6 to 24 with 17 steps gives 19
                    // whole-number stops.
                    Text(
                        "光标移动一字的距离：" + state.value.cursorStepDp.toInt() + " 档(约 " +
                            String.format("%.1f", cursorDistanceMillimeters(state.value.cursorStepDp)) +
                            " 毫米)"
                    )
                    Text("越小越灵敏", style = MaterialTheme.typography.bodySmall)
                    Slider(
                        value = state.value.cursorStepDp,
                        onValueChange = { v -> state.value = state.value.copy(cursorStepDp = v) },
                        valueRange = 6f..24f,
                        steps = 17,
                        onValueChangeFinished = { saveKeyboardInputPreferences(context, state.value) },
                    )
                }
            }
            // This switch also changes the label of the hold slider that follows.
            Row(
                modifier = Modifier.settingsSearchAnchor("长按语言键切换输入法", 16.dp, 6.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("长按语言键切换输入法", style = MaterialTheme.typography.titleSmall)
                    Text("长按语言键弹出系统的输入法列表", style = MaterialTheme.typography.bodySmall)
                    PerformanceCostNote(PerformanceCosts.Item.LANGUAGE_KEY_IME_PICKER)
                }
                Switch(
                    checked = state.value.languageKeyImePicker,
                    onCheckedChange = { checked ->
                        state.value = state.value.copy(languageKeyImePicker = checked)
                        saveKeyboardInputPreferences(context, state.value)
                    },
                    modifier = Modifier.testTag("language-key-ime-picker"),
                    colors = settingsSwitchColors(),
                )
            }
            Column(
                modifier = Modifier.settingsSearchAnchor("长按语言键弹出列表", 16.dp, 6.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Two decimals match the 0.05 grid: a range of 0.05 to 1 with 18 steps gives 20
                // stops 0.05 apart.
                Text(
                    (if (state.value.languageKeyImePicker) "长按语言键弹出输入法列表" else "长按语言键弹出列表") +
                        "：" + String.format("%.2f", state.value.languageMenuHoldSeconds) + " 秒"
                )
                Slider(
                    value = state.value.languageMenuHoldSeconds,
                    onValueChange = { v -> state.value = state.value.copy(languageMenuHoldSeconds = v) },
                    modifier = Modifier.testTag("language-menu-hold-slider"),
                    valueRange = 0.05f..1f,
                    steps = 18,
                    onValueChangeFinished = { saveKeyboardInputPreferences(context, state.value) },
                )
            }
            Column(
                modifier = Modifier.settingsSearchAnchor("上下滑输入符号的距离", 16.dp, 6.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A range of 30 to 90 with 14 steps gives 16 stops 4 dp apart: 30, 34 and so on up
                // to 90. toInt shows whole dp.
                Text("上下滑输入符号的距离：" + state.value.symbolSwipeDp.toInt() + " dp")
                Text("越大越不容易误触", style = MaterialTheme.typography.bodySmall)
                Slider(
                    value = state.value.symbolSwipeDp,
                    onValueChange = { v -> state.value = state.value.copy(symbolSwipeDp = v) },
                    modifier = Modifier.testTag("symbol-swipe-distance-slider"),
                    valueRange = 30f..90f,
                    steps = 14,
                    onValueChangeFinished = { saveKeyboardInputPreferences(context, state.value) },
                )
            }
            Column(
                modifier = Modifier.settingsSearchAnchor("符号键变 Ctrl 的时长", 16.dp, 6.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A range of 0.1 to 2 with 18 steps gives 20 stops 0.1 apart, shown with one
                // decimal.
                Text("符号键变 Ctrl 的时长：" + String.format("%.1f", state.value.symbolKeyHoldSeconds) + " 秒")
                Text("按住 !@# 超过这个时间变成 Ctrl", style = MaterialTheme.typography.bodySmall)
                Slider(
                    value = state.value.symbolKeyHoldSeconds,
                    onValueChange = { v -> state.value = state.value.copy(symbolKeyHoldSeconds = v) },
                    modifier = Modifier.testTag("symbol-key-hold-slider"),
                    valueRange = 0.1f..2f,
                    steps = 18,
                    onValueChangeFinished = { saveKeyboardInputPreferences(context, state.value) },
                )
            }
        }
        // Handwriting group: pause delay, live recognition and formula delimiters.
        if (InputExperiencePart.HANDWRITING in parts) {
            divider(first)
            Column(
                modifier = Modifier.settingsSearchAnchor("手写停顿识别", 16.dp, 6.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A range of 0.1 to 2.5 with 23 steps gives 25 stops 0.1 apart, shown with one
                // decimal.
                Text("手写停顿识别：" + String.format("%.1f", state.value.handwritingPauseSeconds) + " 秒")
                Text("停笔这么久后开始识别", style = MaterialTheme.typography.bodySmall)
                Slider(
                    value = state.value.handwritingPauseSeconds,
                    onValueChange = { v -> state.value = state.value.copy(handwritingPauseSeconds = v) },
                    modifier = Modifier.testTag("handwriting-pause-slider"),
                    valueRange = 0.1f..2.5f,
                    steps = 23,
                    onValueChangeFinished = { saveKeyboardInputPreferences(context, state.value) },
                )
            }
            Row(
                modifier = Modifier.settingsSearchAnchor("手写边写边识别", 16.dp, 6.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("手写边写边识别", style = MaterialTheme.typography.titleSmall)
                    Text("每写一笔就识别，不用等停顿", style = MaterialTheme.typography.bodySmall)
                    PerformanceCostNote(PerformanceCosts.Item.HANDWRITING_LIVE)
                }
                Switch(
                    checked = state.value.handwritingRecognizeWhileWriting,
                    onCheckedChange = { v ->
                        state.value = state.value.copy(handwritingRecognizeWhileWriting = v)
                        saveKeyboardInputPreferences(context, state.value)
                    },
                    modifier = Modifier.testTag("handwriting-recognize-while-writing"),
                    colors = settingsSwitchColors(),
                )
            }
            Column(
                modifier = Modifier.settingsSearchAnchor("手写公式两边的标记", 16.dp, 6.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text("手写公式两边的标记", style = MaterialTheme.typography.titleSmall)
                Text("公式上屏时两边加的标记", style = MaterialTheme.typography.bodySmall)
                // Checked once when the group first composes. The preset list stays selectable
                // without the model; only the download note appears.
                val formulaAvailable = remember { FormulaRecognizer.isAvailable(context) }
                if (!formulaAvailable) {
                    SettingsJumpText(
                        "下载公式手写模型后可用，见「手写 › 已安装的手写模型」。",
                        listOf("手写 › 已安装的手写模型"),
                        MaterialTheme.typography.bodySmall,
                        MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Each preset row and its radio button run the same write and save, so tapping
                // either one selects that preset.
                FormulaDelimiter.entries.forEach { preset ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                state.value = state.value.copy(formulaDelimiter = preset)
                                saveKeyboardInputPreferences(context, state.value)
                            }
                            .padding(vertical = 4.dp)
                            .testTag("formula-delimiter:${preset.name}"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(
                            selected = state.value.formulaDelimiter == preset,
                            onClick = {
                                state.value = state.value.copy(formulaDelimiter = preset)
                                saveKeyboardInputPreferences(context, state.value)
                            },
                        )
                        Text(preset.label)
                    }
                }
            }
        }
        // Key-text group: a size slider with a live preview, and label case cards.
        if (InputExperiencePart.KEY_TEXT in parts) {
            divider(first)
            Column(
                modifier = Modifier.settingsSearchAnchor("按键字号", 16.dp, 6.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Scale times 100, truncated to an integer. A range of 0.8 to 1.6 with 15 steps
                // gives 17 stops 0.05 apart.
                Text("按键字号：" + (state.value.keyTextScale * 100f).toInt() + "%")
                // The preview is drawn at 16 sp times the scale, so a scale of 1.25 gives 20 sp.
                // It follows the slider while dragging, before anything is saved.
                Text("a b c  A B C  拼音", fontSize = (state.value.keyTextScale * 16f).sp)
                Slider(
                    value = state.value.keyTextScale,
                    onValueChange = { v -> state.value = state.value.copy(keyTextScale = v) },
                    valueRange = 0.8f..1.6f,
                    steps = 15,
                    onValueChangeFinished = { saveKeyboardInputPreferences(context, state.value) },
                )
            }
            divider(first)
            Column(
                modifier = Modifier.settingsSearchAnchor("键帽字母大小写", 16.dp, 6.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text("键帽字母大小写", style = MaterialTheme.typography.titleSmall)
                val casePrefs = state.value
                // UPPER wins if both flags are set. The cards below always write both flags, so
                // after a choice at most one of them is true.
                val selectedCase = if (casePrefs.uppercaseKeyLabels) {
                    KeyLabelCaseChoice.UPPER
                } else if (casePrefs.chineseUppercaseKeyLabels) {
                    KeyLabelCaseChoice.CHINESE_UPPER
                } else {
                    KeyLabelCaseChoice.LOWER
                }
                Row(
                    modifier = Modifier.fillMaxWidth().choiceCardRowHeight(104.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    KeyLabelCaseChoice.entries.forEach { choice ->
                        IllustratedChoiceCard(
                            choice.label,
                            selectedCase == choice,
                            {
                                state.value = state.value.copy(
                                    uppercaseKeyLabels = choice == KeyLabelCaseChoice.UPPER,
                                    chineseUppercaseKeyLabels = choice == KeyLabelCaseChoice.CHINESE_UPPER,
                                )
                                saveKeyboardInputPreferences(context, state.value)
                            },
                            Modifier.weight(1f),
                            "key-label-case:${choice.name}",
                        ) {
                            KeyLabelCaseIllustration(choice)
                        }
                    }
                }
                // The note shows only when labels differ from the default lowercase.
                if (selectedCase != KeyLabelCaseChoice.LOWER) {
                    Text("只改键上显示，不改输入", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Draws one search-anchored switch row for the cursor step feedback options. The caller's
 * onCheckedChange writes the new field into state first, and the wrapper then saves state.value,
 * so the save sees the updated field. The checked value comes from the caller, so the row redraws
 * only as state changes.
 */
@Composable
private fun cursorStepSwitch(
    state: MutableState<KeyboardInputPreferences>,
    context: Context,
    title: String,
    description: String,
    checked: Boolean,
    testTag: String,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.settingsSearchAnchor(title, 16.dp, 6.dp).fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(description, style = MaterialTheme.typography.bodySmall)
        }
        // The wrapper is remembered with state, the caller's callback and context as keys, and is
        // rebuilt whenever any of them changes.
        Switch(
            checked = checked,
            onCheckedChange = remember(state, onCheckedChange, context) {
                { value: Boolean ->
                    onCheckedChange(value)
                    saveKeyboardInputPreferences(context, state.value)
                }
            },
            modifier = Modifier.testTag(testTag),
        )
    }
}

// Draws a divider before every item except the first one.
@Composable
private fun divider(isFirst: BooleanRef) {
    // The first call in a pass finds the flag true and draws nothing.
    if (!isFirst.element) {
        HorizontalDivider()
    }
    // Cleared after every call, so every later group in the same pass draws its divider.
    isFirst.element = false
}

/**
 * Slider for the space-hold delay, shared by all hold actions. The label names what the hold
 * starts, based on effectiveSpaceHold: both cursor actions share one word, both voice actions
 * another, and every other action falls back to continuous spaces.
 */
@Composable
private fun spaceHoldSlider(state: MutableState<KeyboardInputPreferences>, context: Context) {
    val spaceHold = state.value.effectiveSpaceHold
    val spaceHoldLabel = when (spaceHold) {
        SpaceHoldAction.CURSOR, SpaceHoldAction.CURSOR_MOVE -> "移动光标"
        SpaceHoldAction.VOICE_TOGGLE, SpaceHoldAction.VOICE_INPUT -> "说话"
        else -> "连续输入空格"
    }
    Column(
        modifier = Modifier.settingsSearchAnchor("长按空格多久开始", 16.dp, 6.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("长按空格多久开始$spaceHoldLabel：${String.format("%.1f", state.value.cursorHoldSeconds)} 秒")
        // A range of 0.1 to 1 with 8 steps gives 10 stops 0.1 apart. Each drag value passes
        // through normalizeCursorHoldSeconds before it is stored, and saving waits for the drag to
        // end.
        Slider(
            value = state.value.cursorHoldSeconds,
            onValueChange = remember(state) {
                { value: Float ->
                    state.value = state.value.copy(
                        cursorHoldSeconds = normalizeCursorHoldSeconds(value),
                    )
                }
            },
            valueRange = 1 / 10f..1f,
            steps = 8,
            modifier = Modifier.testTag("cursor-hold-slider"),
            onValueChangeFinished = remember(state, context) {
                {
                    saveKeyboardInputPreferences(context, state.value)
                }
            },
        )
    }
}

/** Whether key corners show the symbols typed by swiping up and down, as the keyboard reads them. */
@Composable
fun CornerHintVisibilitySettings(modifier: Modifier = Modifier) {
    // Each row stores its own boolean under the given key. Upper hints default to shown and lower
    // hints to hidden. The rows do not go through KeyboardInputPreferences or its save.
    Column(modifier) {
        BooleanSettingRow("swipe_up_hints", true, "显示上方角标", "键上角标出上滑输入的符号")
        BooleanSettingRow("swipe_down_hints", false, "显示下方角标", "键下角标出下滑输入的符号")
    }
}

/**
 * Normalizes first, then formats with Locale.ROOT to two decimals and trims trailing zeros and
 * then a trailing dot: 0.35 stays 0.35, 0.50 becomes 0.5 and 1.00 becomes 1. The two-decimal
 * format always contains a dot, so trimming zeros never eats digits of the whole part.
 */
fun symbolLongPressLabel(seconds: Float): String =
    String.format(Locale.ROOT, "%.2f", normalizeSymbolLongPressSeconds(seconds))
        .trimEnd('0')
        .trimEnd('.')
