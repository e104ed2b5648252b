package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import com.melrorio.xime.keyboard.DeleteRepeatSpeed
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.FrostedGlassPreferences
import com.melrorio.xime.settings.KeyGapLightConfig
import com.melrorio.xime.settings.SettingsPreferences

/** How the stagger of the QWERTY rows is chosen. */
enum class QwertyStaggerMode { AUTO, STANDARD, NONE, CUSTOM }

/** What the side-symbol editor edits: one list of symbols per keyboard. */
enum class SideSymbolTarget(val key: String) {
    COMMON("common"),
    NUMBER("number"),
    NUMBER_ROW("number_row"),
    NUMBER_ROW_DEFAULT("number_row_default"),
    T9("t9"),
    STROKE("stroke"),
    HANDWRITING("handwriting"),
    HANDWRITING_ROW("handwriting_row");

    /** The stored list, one symbol a line. */
    val prefKey: String get() = "side_symbols_$key"
}

/** How corner symbols are typed. */
enum class CornerInputChoice(val label: String) {
    SWIPE("上下滑"),
    SWIPE_BUBBLE("上下滑并显示气泡"),
    LONG_PRESS("长按"),
}

/** How letters are shown on the keys. */
enum class KeyLabelCaseChoice(val label: String) {
    LOWER("小写"),
    UPPER("大写"),
    CHINESE_UPPER("中文时大写"),
}

/** How the symbol on a key is reached. */
enum class SymbolInputMode { SWIPE_UP, LONG_PRESS }

/** Which gesture moves the cursor. */
enum class CursorGestureMode { NONE, SPACE, KEYBOARD }

/** What a long press on space does; the settings' pictures follow the order of the first three. */
enum class SpaceHoldAction(val label: String) {
    CURSOR("移动光标"),
    REPEAT("连续空格"),
    VOICE_TOGGLE("语音输入"),
    CURSOR_MOVE("移动光标"),
    VOICE_INPUT("语音输入"),
    FAST_DELETE("快速删除"),
}

/** The shape of the keyboard's top edge. */
enum class KeyboardTopStyle { SOFT, ROUNDED }

/** Which key types the Japanese long vowel mark. */
enum class JapaneseLongVowelKey { L_KEY, SHIFT }

/**
 * The keyboard's input settings, read at once by [SplitKeyboardGeometry.read]. Each field keeps the
 * default the reader uses when nothing is stored.
 */
data class KeyboardInputPreferences(
    val spaceHoldAction: SpaceHoldAction = SpaceHoldAction.CURSOR,
    val cursorStepDp: Float = 10f,
    val keyTextScale: Float = 1.2f,
    val cornerHintOpacity: Float = 1f,
    val selectionHandlePadding: Float = 0f,
    val hideFunctionKeyHints: Boolean = false,
    val uppercaseKeyLabels: Boolean = false,
    val chineseUppercaseKeyLabels: Boolean = false,
    val fixedSymbols: String = "",
    val keyGlowEnabled: Boolean = false,
    val keyAnimationEnabled: Boolean = false,
    val gapLight: KeyGapLightConfig = KeyGapLightConfig(),
    val handwritingPauseSeconds: Float = 0.5f,
    val handwritingRecognizeWhileWriting: Boolean = false,
    val showPressBubble: Boolean = true,
    val showPreeditPreview: Boolean = true,
    val candidateSwipeExpand: Boolean = false,
    val sentenceDragEdit: Boolean = true,
    val inputTextLocation: String = "candidate_bar",
    val preeditStyle: String = "",
    val preeditAlign: String = "left",
    val preeditBubbleOpacity: Float = 0.8f,
    val preeditTones: Boolean = false,
    val letterSwipeBindings: Map<String, String> = emptyMap(),
    val letterSwipeBindingsAlt: Map<String, String> = emptyMap(),
    val t9Swipes: Map<String, String> = emptyMap(),
    val splitKeyboardEnabled: Boolean = false,
    val splitKeyboardRightG: Boolean = false,
    val fillBlankAreas: Boolean = false,
    val wideKeys: Boolean = false,
    val evenMergedKeys: Boolean = false,
    val numberRow: Boolean = false,
    val numberRowFullHeight: Boolean = false,
    val numberPadTop789: Boolean = false,
    val splitGapPortrait: Float? = null,
    val splitGapLandscape: Float? = null,
    val qwertyStaggerMode: QwertyStaggerMode = QwertyStaggerMode.AUTO,
    val qwertyStaggerCustom: Float = 0.5f,
    val qwertyCommaKey: Boolean = true,
    val qwertyPeriodKey: Boolean = true,
    val bottomPunctuationSwipeUp: Boolean = true,
    val swapModeKeys: Boolean = false,
    val handwritingWubiHints: Boolean = false,
    val englishSentenceCaps: Boolean = false,
    val syllableSplitKey: Boolean = false,
    val shiftSyllableSplit: Boolean = false,
    val shiftTapLocks: Boolean = false,
    val japaneseLongVowelKey: JapaneseLongVowelKey = JapaneseLongVowelKey.L_KEY,
    val sideSymbols: Map<String, String> = emptyMap(),
    val cursorGesture: CursorGestureMode = CursorGestureMode.SPACE,
    val neighborCorrection: Boolean = true,
    val doublePinyinNeighborCorrection: Boolean = false,
    val doublePinyinKeyHints: Boolean = false,
    val doublePinyinKeyHintsWithCorners: Boolean = false,
    val swipeUpHintsEnabled: Boolean = true,
    val swipeDownHintsEnabled: Boolean = true,
    val doublePinyinSemicolonOnShift: Boolean = false,
    val doublePinyinAuxCode: Boolean = false,
    val mixedInput: Boolean = false,
    val rareCharacters: Boolean = false,
    val splitFromRareJapanese: Boolean = false,
    val splitFromRareKorean: Boolean = false,
    val splitFromRareCantonese: Boolean = false,
    val traditionalOutput: Boolean = false,
    val datetimeCandidates: Boolean = false,
    val englishAutoSpace: Boolean = false,
    val englishPunctuationSpace: Boolean = false,
    val emailSuffixCandidates: Boolean = true,
    val englishAddressCandidates: Boolean = true,
    val candidateEmoji: Boolean = false,
    val symbolNameCandidates: Boolean = true,
    val greekLetterCandidates: Boolean = false,
    val cylmLongAlternative: Boolean = false,
    val frostedGlass: FrostedGlassConfig = FrostedGlassConfig(false, 10f, 0.2f, 0.8f),
    val symbolInputMode: SymbolInputMode = SymbolInputMode.SWIPE_UP,
    val symbolLongPressSeconds: Float = 0.5f,
    val reverseSymbolSwipe: Boolean = false,
    val clearAllWhileComposing: Boolean = false,
    val clearBeforeCursorOnly: Boolean = false,
    val swipeDistanceDelete: Boolean = true,
    val deleteRepeatSpeed: DeleteRepeatSpeed = DeleteRepeatSpeed.DEFAULT,
    val reverseDeleteSwipe: Boolean = false,
    val clearSwipePercent: Float = 100f,
    val cursorSwipeLines: Float = 1f,
    val cursorHoldSeconds: Float = 0.2f,
    val cursorStepHaptic: Boolean = true,
    val cursorStepSound: Boolean = false,
    val fourteenLetterSwipeEnabled: Boolean = true,
    val fourteenLetterSwipeDp: Float = 24f,
    val symbolSwipeDp: Float = 50f,
    val kanaDirectionHints: Boolean = false,
    val flickDirectionDisc: Boolean = true,
    val glideTyping: Boolean = false,
    val chineseGlideTyping: Boolean = false,
    val deleteChineseGlideWord: Boolean = false,
    val glideExternalEncodings: Map<String, String> = emptyMap(),
    val glidePreview: Boolean = false,
    val letterLongPressMenu: Boolean = false,
    val cornerSymbolInput: Boolean = true,
    val t9FlickLetters: Boolean = false,
    val t9GlideTyping: Boolean = false,
    val t9MergeZeroIntoEnter: Boolean = false,
    val strokeMergeZeroEnter: Boolean = false,
    val t9SpaceSwipeUpZero: Boolean = false,
    val languageMenuHoldSeconds: Float = 0.15f,
    val languageKeyImePicker: Boolean = false,
    val symbolKeyHoldSeconds: Float = 1f,
    val candidateDragPercent: Float = 50f,
    val formulaDelimiter: FormulaDelimiter = FormulaDelimiter.DOLLAR,
    val bottomLiftCursor: Boolean = false,
    val voiceSwipeCancel: Boolean = false,
    val edgeGestureExclusion: Boolean = false,
    val glideHoldMs: Long = 300L,
) {
    /** Space holds the cursor only while the cursor gesture is on space. */
    val effectiveSpaceHold: SpaceHoldAction
        get() = when {
            cursorGesture == CursorGestureMode.SPACE -> SpaceHoldAction.CURSOR
            spaceHoldAction == SpaceHoldAction.CURSOR -> SpaceHoldAction.REPEAT
            else -> spaceHoldAction
        }

    /** The preedit shows in the editor itself instead of on the candidate bar's top line. */
    val preeditOnTopLine: Boolean get() = inputTextLocation == "input_box"

    /** The code being typed is shown on the candidate bar. */
    val showCodeInCandidateBar: Boolean get() = !preeditOnTopLine

    /** Deleting swipes go the other way round. */
    val deleteSwipeReversed: Boolean get() = reverseDeleteSwipe

    /** The stored symbol list of [target], or null when the user kept the default. */
    fun symbolsFor(target: SideSymbolTarget): List<String>? =
        sideSymbols[target.key]?.lines()?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }

    /** Every stored symbol list by target. */
    fun symbols(): Map<SideSymbolTarget, List<String>> =
        SideSymbolTarget.entries.mapNotNull { target -> symbolsFor(target)?.let { target to it } }.toMap()
}

val LocalKeyboardInputPreferences = staticCompositionLocalOf { KeyboardInputPreferences() }

/**
 * The input preferences, read again whenever a setting changes. [dark] picks the frosted-glass
 * profile.
 */
@Composable
fun rememberKeyboardInputPreferences(dark: Boolean = FrostedGlassPreferences.isDark(LocalContext.current)): KeyboardInputPreferences {
    val context = LocalContext.current
    val state = remember(dark) { mutableStateOf(SplitKeyboardGeometry.read(context, dark)) }
    DisposableEffect(context, dark) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            state.value = SplitKeyboardGeometry.read(context, dark)
        }
        val stores = listOf(
            SettingsPreferences.getPrefsPublic(context),
            context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE),
        ).distinct()
        stores.forEach { it.registerOnSharedPreferenceChangeListener(listener) }
        onDispose { stores.forEach { it.unregisterOnSharedPreferenceChangeListener(listener) } }
    }
    return state.value
}

/**
 * Stores the settings the input-experience screen edits, under the keys [SplitKeyboardGeometry.read]
 * reads them from.
 */
fun saveKeyboardInputPreferences(context: Context, preferences: KeyboardInputPreferences) {
    SettingsPreferences.getPrefsPublic(context).edit()
        .putString("space_hold_action", preferences.spaceHoldAction.name)
        .putFloat("cursor_step_dp", preferences.cursorStepDp)
        .putFloat("key_text_scale", preferences.keyTextScale)
        .putFloat("corner_hint_opacity", preferences.cornerHintOpacity)
        .putFloat("selection_handle_padding", preferences.selectionHandlePadding)
        .putBoolean("hide_function_key_hints", preferences.hideFunctionKeyHints)
        .putBoolean("uppercase_key_labels", preferences.uppercaseKeyLabels)
        .putBoolean("chinese_uppercase_key_labels", preferences.chineseUppercaseKeyLabels)
        .putFloat("handwriting_pause_seconds_v2", preferences.handwritingPauseSeconds)
        .putBoolean("handwriting_recognize_while_writing", preferences.handwritingRecognizeWhileWriting)
        .putString("cursor_gesture_mode", preferences.cursorGesture.name)
        .putFloat("cursor_swipe_lines", preferences.cursorSwipeLines)
        .putFloat("cursor_hold_seconds", preferences.cursorHoldSeconds)
        .putBoolean("cursor_step_haptic", preferences.cursorStepHaptic)
        .putBoolean("cursor_step_sound", preferences.cursorStepSound)
        .putBoolean("bottom_lift_cursor", preferences.bottomLiftCursor)
        .putBoolean("voice_swipe_cancel", preferences.voiceSwipeCancel)
        .putBoolean("keyboard_edge_gesture_exclusion", preferences.edgeGestureExclusion)
        .putBoolean("language_key_ime_picker", preferences.languageKeyImePicker)
        .putFloat("language_key_hold_seconds_v2", preferences.languageMenuHoldSeconds)
        .putFloat("symbol_key_hold_seconds", preferences.symbolKeyHoldSeconds)
        .putString("symbol_input_mode", preferences.symbolInputMode.name)
        .putFloat("symbol_long_press_seconds_v2", preferences.symbolLongPressSeconds)
        .putBoolean("reverse_symbol_swipe", preferences.reverseSymbolSwipe)
        .putBoolean("clear_all_while_composing", preferences.clearAllWhileComposing)
        .putBoolean("clear_before_cursor_only", preferences.clearBeforeCursorOnly)
        .putBoolean("swipe_distance_delete", preferences.swipeDistanceDelete)
        .putString("delete_repeat_speed", preferences.deleteRepeatSpeed.name)
        .putBoolean("reverse_delete_swipe", preferences.reverseDeleteSwipe)
        .putFloat("clear_swipe_percent", preferences.clearSwipePercent)
        .putFloat("symbol_swipe_dp", preferences.symbolSwipeDp)
        .putBoolean("kana_direction_hints", preferences.kanaDirectionHints)
        .putBoolean("flick_direction_disc_v2", preferences.flickDirectionDisc)
        .putBoolean("corner_symbol_input", preferences.cornerSymbolInput)
        .putBoolean("letter_long_press_menu", preferences.letterLongPressMenu)
        .putString("handwriting_formula_delimiter", preferences.formulaDelimiter.name)
        .apply()
}

fun KeyboardInputPreferences.save(context: Context) = saveKeyboardInputPreferences(context, this)

/** [value] held to [min]..[max] and snapped to the settings slider's [step]; a value that is not a number reads as [min]. */
private fun snapToSlider(value: Float, min: Float, max: Float, step: Float): Float =
    if (!value.isFinite()) min
    else (min + Math.round((value.coerceIn(min, max) - min) / step) * step).coerceIn(min, max)

// The ranges and steps are those of the settings sliders that edit each value.
fun normalizeCursorHoldSeconds(seconds: Float): Float = snapToSlider(seconds, 0.1f, 1f, 0.1f)

fun normalizeSymbolLongPressSeconds(seconds: Float): Float = snapToSlider(seconds, 0.1f, 1f, 0.05f)

fun normalizeClearSwipePercent(percent: Float): Float = snapToSlider(percent, 70f, 120f, 10f)

fun normalizeCursorSwipeLines(lines: Float): Float = snapToSlider(lines, 0.5f, 3f, 0.25f)

fun normalizeLanguageMenuHoldSeconds(seconds: Float): Float = snapToSlider(seconds, 0.05f, 1f, 0.05f)

fun normalizeSymbolSwipeDistance(dp: Float): Float = snapToSlider(dp, 30f, 90f, 4f)

fun normalizeSymbolKeyHoldSeconds(seconds: Float): Float = snapToSlider(seconds, 0.1f, 2f, 0.1f)

fun normalizeHandwritingPause(seconds: Float): Float = snapToSlider(seconds, 0.1f, 2.5f, 0.1f)

/** An opacity held to 0..1. */
fun normalizeCornerHintOpacity(opacity: Float): Float = if (opacity.isFinite()) opacity.coerceIn(0f, 1f) else 1f

/** A share of the candidate bar in percent, held to 0..100. */
fun normalizeCandidateDragPercent(percent: Float): Float = if (percent.isFinite()) percent.coerceIn(0f, 100f) else 50f

/** A swipe distance must be positive; anything else reads as the default 24 dp. */
fun normalizeLetterSwipeDistance(dp: Float): Float = if (dp.isFinite() && dp > 0f) dp else 24f

/** The frosted-glass profile for [themeId] in the given appearance, its values held to their ranges. */
fun FrostedGlassConfig.legibleForTheme(themeId: String, dark: Boolean): FrostedGlassConfig = normalized()
