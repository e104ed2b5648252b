/*
 * Computes where a split keyboard parts its rows, lays each row's two halves around that point,
 * and reads the keyboard's input settings into one KeyboardInputPreferences value. splitGapWidth
 * turns the orientation's stored gap fraction into a width through
 * SplitKeyboardGeometry.resolvedGap, and SplitGapRow places left and right content at a fractional
 * position of the measured row. Each SplitGapSpacer reports window bounds for its row to the
 * SplitKeyboardGap provided through LocalSplitKeyboardGap, and reports null for that row when it
 * leaves. splitGapCutout and clipSplitGapColumn read those reported bounds at draw time, so they
 * only cut anything once spacers have been laid out. read pulls values from the public settings
 * preferences and the kime_settings file, carrying some older keys into newer ones and clamping or
 * defaulting missing or out-of-range values.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import android.content.res.Configuration
import com.melrorio.xime.viewmodel.KeyboardUiState

import com.melrorio.xime.keyboard.DeleteRepeatSpeed
import com.melrorio.xime.settings.FrostedGlassPreferences
import com.melrorio.xime.settings.KeyGapLightPreferences
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.LetterSwipeBindings
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.settings.SpellingPatches.AuxCode
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp

/** Clears the area of the split gap behind this element. */
@Composable
internal fun Modifier.splitGapCutout(splitGap: SplitKeyboardGap?): Modifier {
    // Without a gap the modifier is returned unchanged, so no positioning callback or drawing is
    // added.
    if (splitGap == null) return this
    // Keyed on splitGap so a new gap object starts again from a zero origin; writing this state
    // during layout invalidates the drawBehind block below.
    var origin by remember(splitGap) { mutableStateOf(Offset.Zero) }
    // The element's window top-left is refreshed on every layout pass, and the clear runs in
    // drawBehind, so it erases only what this element draws before its own content.
    return onGloballyPositioned { origin = it.boundsInWindow().topLeft }.drawBehind {
        // With BlendMode.Clear the colour has no effect; each row's gap is simply erased.
        splitGap.rows.values.forEach { gap ->
            // Gap bounds are in window coordinates; shift them into this element's space.
            drawRect(
                color = Color.Black,
                topLeft = gap.topLeft - origin,
                size = gap.size,
                blendMode = BlendMode.Clear,
            )
        }
    }
}

/** Clips the keyboard background beneath available rows, excluding only the split column. */
internal fun Modifier.clipSplitGapColumn(
    splitPosition: Pair<Int, Float>?,
    splitGap: SplitKeyboardGap?,
    surfaceOrigin: () -> Offset,
): Modifier = if (splitPosition == null) {
    // With no split position nothing is clipped.
    this
} else {
    // The clip is rebuilt on every draw from the gap's current spans, so it follows spacers as
    // they move without recomposition.
    drawWithContent {
        // A split position without a gap object draws the content unclipped.
        val localGap = splitGap ?: run {
            drawContent()
            return@drawWithContent
        }
        val rowSpans = localGap.rowSpans
        // With a gap but no reported row spans, drawContent is never called, so nothing is drawn
        // until at least one spacer has reported.
        if (rowSpans.isEmpty()) return@drawWithContent
        // surfaceOrigin is added to every span's bounds to move them into this draw scope; it is
        // read at draw time, not captured.
        val origin = surfaceOrigin()
        // Under the even-odd rule the outer box counts once and each gap rectangle inside it
        // twice, so the drawn area is the box minus the gap column. Example: box 0..400 by 0..200
        // with a gap 180..220 over rows 0..200 draws two strips, 0..180 and 220..400. Rows must
        // not overlap vertically; a point inside three rectangles counts as inside again.
        val clip = Path().apply {
            fillType = PathFillType.EvenOdd
            // The outer box is the union of all row bounds, so anything drawn outside the rows is
            // clipped away as well.
            addRect(
                Rect(
                    left = rowSpans.minOf { origin.x + it.rootBounds.left },
                    top = rowSpans.minOf { origin.y + it.rootBounds.top },
                    right = rowSpans.maxOf { origin.x + it.rootBounds.right },
                    bottom = rowSpans.maxOf { origin.y + it.rootBounds.bottom },
                ),
            )
            // Each hole takes the gap's horizontal extent but its row's full height, so the cut
            // covers the whole row even if the spacer is shorter.
            rowSpans.forEach { span ->
                addRect(
                    Rect(
                        left = origin.x + span.gapBounds.left,
                        top = origin.y + span.rootBounds.top,
                        right = origin.x + span.gapBounds.right,
                        bottom = origin.y + span.rootBounds.bottom,
                    ),
                )
            }
        }
        // The content is drawn only inside the even-odd path built above.
        clipPath(clip) { this@drawWithContent.drawContent() }
    }
}

/**
 * Split-keyboard gap geometry and the reading of the keyboard input preferences.
 */
internal object SplitKeyboardGeometry {
    /** Gutter between a body key and the side bar. */
    fun gutterDp(trailingKeyView: Boolean): Float =
        maxOf(if (trailingKeyView) minOf(8f, 4f) else 8f, 8f)

    /** Valid gap-fraction range at the live panel width. */
    fun gapRange(panelWidthPx: Float, gutterPx: Float): ClosedFloatingPointRange<Float> {
        // A non-finite or non-positive width yields the single-point range 0.05..0.05, so any gap
        // resolves to 0.05.
        if (!panelWidthPx.isFinite() || panelWidthPx <= 0f) return 0.05f..0.05f
        // The largest fraction leaves two gutters and 280 px for the keys. Example: width 400 and
        // gutter 21 give (400 - 42 - 280) / 400 = 0.195; width 1080 gives about 0.70, clamped to
        // 0.6; width 300 goes negative and is clamped to 0.05.
        val max = ((panelWidthPx - 2f * gutterPx - 280f) / panelWidthPx)
            .coerceIn(0.05f, 0.6f)
        // The end is clamped to at least 0.05, so the range is never empty and the coerceIn calls
        // that use it cannot fail.
        return 0.05f..max
    }

    /**
     * Default gap fraction for the live width: derived from
     * [rightHandPreferredWidthFraction] when it is a positive finite value, else 0.25.
     * Clamped to 0.12..0.4 and then to [gapRange].
     */
    fun defaultGap(panelWidthPx: Float, gutterPx: Float, rightHandPreferredWidthFraction: Float?): Float {
        // The live range is applied last, so it wins over the 0.12..0.4 band when the two
        // disagree.
        val range = gapRange(panelWidthPx, gutterPx)
        // Example: width 1080, gutter 21 and hand fraction 50 give (1080 - 42 - 500) / 1080, about
        // 0.498, which becomes 0.4.
        val fraction = if (rightHandPreferredWidthFraction != null && rightHandPreferredWidthFraction.isFinite() && rightHandPreferredWidthFraction > 0f) {
            ((panelWidthPx - 2f * gutterPx - rightHandPreferredWidthFraction * 10f) / panelWidthPx)
        } else {
            // Used for a null, zero, negative or non-finite hand fraction; splitGapWidth always
            // passes null, so it always lands here.
            0.25f
        }
        // At width 400 the range ends at 0.195, so 0.25 becomes 0.195; when the range end is below
        // 0.12 the result is that end.
        return fraction.coerceIn(0.12f, 0.4f).coerceIn(range.start, range.endInclusive)
    }

    /** Live gap fraction: persisted user value clamped to the live range, else [defaultGap]. */
    fun resolvedGap(persisted: Float?, panelWidthPx: Float, gutterPx: Float, handFraction: Float?): Float {
        // The range comes from the same width and gutter as defaultGap, so a stored and a default
        // gap obey the same limits.
        val range = gapRange(panelWidthPx, gutterPx)
        // Zero, negative, NaN and infinite stored values count as unset and fall through to the
        // default.
        val manual = persisted?.takeIf { it.isFinite() && it > 0f }
        // Example: a stored 0.7 at width 1080 becomes 0.6; a stored 0.1 at width 300 becomes 0.05.
        return manual?.coerceIn(range.start, range.endInclusive) ?: defaultGap(panelWidthPx, gutterPx, handFraction)
    }

    /**
     * With the right-G option on a nine single-letter home row split at index 5 whose
     * 5th key is "g", repeats "g" at the split so it shows on both halves. Any other
     * row, or a negative or non-finite lead, keeps the row unchanged.
     */
    fun homeRowWithRightG(
        rowKeys: List<String>, splitIndex: Int, splitRight: Boolean,
        lanePx: Float, gPad: Float, keyWPx: Float,
    ): SplitHomeRow {
        // The fallback keeps lanePx and gPad, passes -1 as the split slot, and leaves the keys as
        // they are.
        val home = SplitHomeRow(lanePx, gPad, -1, rowKeys)
        // Applies only to nine one-character keys split after the fifth key, with the right-G
        // option on.
        if (!splitRight || splitIndex != 5 || rowKeys.size != 9 || rowKeys.any { it.length != 1 }) {
            return home
        }
        // Index 4 is the last key of the left half, the key that gets repeated.
        if (!rowKeys[4].equals("g", ignoreCase = true)) return home
        // Example: lanePx 100, gPad 10 and keyWPx 90 give a lane of 20; a result below zero keeps
        // the row unchanged.
        val lane = lanePx + gPad - keyWPx
        if (!lane.isFinite() || lane < 0f) return home
        // The row grows to ten keys and the padding becomes 0. Example: a s d f g h j k l becomes
        // a s d f g g h j k l, with the split at index 5.
        return SplitHomeRow(lane, 0f, splitIndex, rowKeys.take(splitIndex) + rowKeys[4] + rowKeys.drop(splitIndex))
    }

    /**
     * Splits each two-letter group that straddles position 5 (counted in letters from
     * [start]) into two one-letter groups; all other groups are kept as they are.
     */
    fun splitStraddlingPairs(groups: List<String>, start: Float): ArrayList<String> {
        // Keeps the input order and returns a new list; the input list is not changed.
        val out = ArrayList<String>()
        // p is the running letter position where the current group starts.
        var p = start
        // An empty list gives an empty result.
        for (g in groups) {
            // q is where this group ends, one letter per character.
            val q = p + g.length
            // The 0.001 margins keep a group that ends exactly at 5 or starts exactly at 5 whole.
            // Example from start 0: ab, cd, ef spans 4..6 for ef, giving ab, cd, e, f; from start
            // 3.5, ab spans 3.5..5.5 and is split. Groups of three or more letters are never
            // split.
            if (g.length == 2 && p < 4.999f && q > 5.001f) {
                out.add(g.take(1))
                out.add(g.drop(1))
            } else {
                out.add(g)
            }
            p = q
        }
        // Each split adds one element, so the result has as many elements as the input plus the
        // number of pairs split.
        return out
    }

    /** A language-specific flag that falls back to the rare-characters setting. */
    fun splitFromRare(preferences: SharedPreferences, key: String): Boolean =
        preferences.getBoolean(key, preferences.getBoolean("rare_characters", false))

    /**
     * Reads each input setting once into an immutable KeyboardInputPreferences, using defaults for
     * missing keys, mapping unknown enum names to a fixed default, and clamping or normalising
     * numbers; frostedTheme picks the frosted-glass profile and defaults to the stored dark
     * setting.
     */
    fun read(context: Context, frostedTheme: Boolean = FrostedGlassPreferences.isDark(context)): KeyboardInputPreferences {
        // Most values come from this store; several below read the kime_settings file directly
        // instead, so a key must be written to the same store it is read from here.
        val p = SettingsPreferences.getPrefsPublic(context)
        // The old key is read first only to seed the default of the newer one.
        val handwritingPauseSecondsPref = p.getFloat("handwriting_pause_seconds", 0.5f)
        // Until the v2 key is written, the old value carries over, except that an old 1.0 becomes
        // 0.5. Example: old 0.8 gives 0.8, old 1.0 gives 0.5.
        val handwritingPauseSeconds = p.getFloat("handwriting_pause_seconds_v2", if (handwritingPauseSecondsPref == 1.0f) 0.5f else handwritingPauseSecondsPref)
        // Same carry-over pattern as the handwriting pause.
        val languageKeyHoldSecondsPref = p.getFloat("language_key_hold_seconds", 0.15f)
        // An old value of exactly 0.1 becomes 0.15; any other old value is kept until the v2 key
        // exists.
        val languageKeyHoldSeconds = p.getFloat("language_key_hold_seconds_v2", if (languageKeyHoldSecondsPref != 0.1f) languageKeyHoldSecondsPref else 0.15f)
        // A missing or unknown stored name falls back to CURSOR.
        val spaceHoldAction = SpaceHoldAction.entries.find { it.name == p.getString("space_hold_action", SpaceHoldAction.CURSOR.name) }
            ?: SpaceHoldAction.CURSOR
        // Read from the kime_settings file, not from p.
        val showNumberRow = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getBoolean("number_row", false)
        // Called while reading, before the values below; its result, if any, is not used here.
        KeysConfigHelper.refreshCornerVariant(context)
        val keyGlowEnabled = p.getBoolean("key_glow_enabled", false)
        // With no stored animation value, key animation follows the glow setting.
        val keyAnimationEnabled = p.getBoolean("key_animation_enabled", p.getBoolean("key_glow_enabled", false))
        val keyGapLight = KeyGapLightPreferences.read(p)
        // The profile is chosen by appearance first and then adjusted for the current keyboard
        // theme.
        val frostedGlass = FrostedGlassPreferences.readProfiles(context)
            .forAppearance(frostedTheme)
            .legibleForTheme(SettingsPreferences.getKeyboardTheme(context), frostedTheme)
        val pressBubble = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("show_press_bubble_v2", true)
        val showPreeditPreview = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("show_preedit_preview", true)
        val compatCandPanel = SettingsPreferences.isCandidateSwipeExpand(context)
        val sentenceDragEdit = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("sentence_drag_edit", true)
        val inputTextLocation = SettingsPreferences.getInputTextLocation(context)
        val preeditStyle = SettingsPreferences.preeditStyle(context)
        // A stored alignment that is not in PREEDIT_ALIGNS is treated as missing and becomes left.
        val preeditAlign = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getString("preedit_align", null)
            ?.takeIf { it in SettingsPreferences.PREEDIT_ALIGNS }
            ?: "left"
        // The stored opacity goes through SettingsPreferences' normaliser rather than a local
        // clamp.
        val preeditBubbleOpacity = SettingsPreferences.normalizePreeditBubbleOpacity(
            context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                .getFloat("preedit_bubble_opacity", 0.8f)
        )
        val preeditTones = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("preedit_tones", false)
        // Two binding sets are loaded, differing only in the flag passed, plus a separate T9 set.
        val letterSwipeBindings = LetterSwipeBindings.load(context, false)
        val letterSwipeBindingsAlt = LetterSwipeBindings.load(context, true)
        val t9SwipeBindings = LetterSwipeBindings.loadT9(context)
        val splitKeyboardEnabled = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("split_keyboard_enabled", false)
        val splitKeyboardRightG = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("split_keyboard_right_g", false)
        val fillKeyboardBlank = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("fill_keyboard_blank", false)
        val wideKeys = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("wide_keys", false)
        val evenMergedKeys = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("even_merged_keys", false)
        val numberRowFullHeight = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("number_row_full_height", false)
        val numberPadTop789 = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("number_pad_top_789", false)
        // Per-mode split gap fractions (half / full width).
        val splitGapFractionHalf = SettingsPreferences.getSplitGapFraction(context, false)
        // The false value feeds splitGapPortrait and the true value splitGapLandscape, which
        // splitGapWidth picks by orientation.
        val splitGapFractionFull = SettingsPreferences.getSplitGapFraction(context, true)
        // A missing or unknown name gives AUTO.
        val qwertyStaggerMode = QwertyStaggerMode.entries.find { it.name == p.getString("qwerty_stagger_mode", null) }
            ?: QwertyStaggerMode.AUTO
        // NaN and infinity give 0.5; any other value is clamped to -1..1.
        val qwertyStaggerCustom = p.getFloat("qwerty_stagger_custom", 0.5f).takeIf { it.isFinite() }?.coerceIn(-1f, 1f) ?: 0.5f
        val qwertyCommaKey = p.getBoolean("qwerty_comma_key", true)
        val qwertyPeriodKeyV2 = p.getBoolean("qwerty_period_key_v2", true)
        val bottomPunctuationSwipeUpV3 = p.getBoolean("bottom_punctuation_swipe_up_v3", true)
        val swapModeKeys = p.getBoolean("swap_mode_keys", false)
        // Show wubi hints above handwriting candidates (default off).
        val handwritingWubiHints = p.getBoolean("handwriting_wubi_hints", false)
        val englishSentenceCaps = p.getBoolean("english_sentence_caps", false)
        val syllableSplitKey = p.getBoolean("syllable_split_key", false)
        val shiftSyllableSplit = p.getBoolean("shift_syllable_split", false)
        val shiftTapLocks = p.getBoolean("shift_tap_locks", false)
        val japaneseLongVowelKeyName = p.getString("japanese_long_vowel_key", null)
        // An unknown or missing name falls back to L_KEY.
        val japaneseLongVowelKey = JapaneseLongVowelKey.entries.find { it.name == japaneseLongVowelKeyName }
            ?: JapaneseLongVowelKey.L_KEY
        // Only targets with a stored string get an entry, keyed by target.key, so an empty map
        // means nothing is set.
        val sideSymbols = SideSymbolTarget.entries.mapNotNull { target ->
            p.getString(target.prefKey, null)?.let { target.key to it }
        }.toMap()
        // With no stored mode, the default follows the space-hold action: SPACE when it is CURSOR,
        // otherwise NONE.
        val cursorGestureMode = CursorGestureMode.entries.find { it.name == p.getString("cursor_gesture_mode", null) }
            ?: if (spaceHoldAction == SpaceHoldAction.CURSOR) CursorGestureMode.SPACE else CursorGestureMode.NONE
        // Non-finite values give 10; others are clamped to 6..24.
        val cursorStepDp = p.getFloat("cursor_step_dp", 10f).takeIf { it.isFinite() }?.coerceIn(6f, 24f) ?: 10f
        val cursorSwipeLines = normalizeCursorSwipeLines(p.getFloat("cursor_swipe_lines", 1f))
        val cursorHoldSeconds = normalizeCursorHoldSeconds(p.getFloat("cursor_hold_seconds", 0.2f))
        val cursorStepHaptic = p.getBoolean("cursor_step_haptic", true)
        val cursorStepSound = p.getBoolean("cursor_step_sound", false)
        val bottomLiftCursor = p.getBoolean("bottom_lift_cursor", false)
        val voiceSwipeCancel = p.getBoolean("voice_swipe_cancel", false)
        val keyboardEdgeGestureExclusion = p.getBoolean("keyboard_edge_gesture_exclusion", false)
        val languageKeyImePicker = p.getBoolean("language_key_ime_picker", false)
        val symbolKeyHoldSeconds = normalizeSymbolKeyHoldSeconds(p.getFloat("symbol_key_hold_seconds", 1f))
        val candidateDragPercent = normalizeCandidateDragPercent(p.getFloat("t9_candidate_drag_percent", 50f))
        val neighborCorrection = p.getBoolean("neighbor_correction", true)
        val doublePinyinNeighborCorrection = p.getBoolean("double_pinyin_neighbor_correction", false)
        val doublePinyinKeyHints = p.getBoolean("double_pinyin_key_hints", false)
        val doublePinyinKeyHintsWithCorners = p.getBoolean("double_pinyin_key_hints_with_corners", false)
        val swipeUpHintsEnabled = SettingsPreferences.isSwipeUpHintsEnabled(context)
        val swipeDownHintsEnabled = SettingsPreferences.isSwipeDownHintsEnabled(context)
        val doublePinyinSemicolonOnShift = p.getBoolean("double_pinyin_semicolon_on_shift", false)
        // True only when the stored id matches an AuxCode entry; an unknown id reads as off.
        val doublePinyinAuxCode = p.getString("double_pinyin_aux_code", null)?.let { id -> AuxCode.entries.find { it.id == id } } != null
        val mixedInput = p.getBoolean("mixed_input", false)
        val rareCharacters = p.getBoolean("rare_characters", false)
        // Inline rules below: key text scale is clamped to 0.8..1.6 with 1.2 for non-finite
        // values, and the v2 symbol long-press time defaults to 0.5 while the old value is 0.3 or
        // missing, else to the old value.
        return KeyboardInputPreferences(
            spaceHoldAction = spaceHoldAction,
            cursorStepDp = cursorStepDp,
            keyTextScale = p.getFloat("key_text_scale", 1.2f).takeIf { it.isFinite() }?.coerceIn(0.8f, 1.6f) ?: 1.2f,
            cornerHintOpacity = normalizeCornerHintOpacity(p.getFloat("corner_hint_opacity", 1f)),
            selectionHandlePadding = p.getFloat("selection_handle_padding", 0f),
            hideFunctionKeyHints = p.getBoolean("hide_function_key_hints", false),
            uppercaseKeyLabels = p.getBoolean("uppercase_key_labels", false),
            chineseUppercaseKeyLabels = p.getBoolean("chinese_uppercase_key_labels", false),
            fixedSymbols = p.getString("fixed_symbols", "") ?: "",
            keyGlowEnabled = keyGlowEnabled,
            keyAnimationEnabled = keyAnimationEnabled,
            gapLight = keyGapLight,
            handwritingPauseSeconds = normalizeHandwritingPause(handwritingPauseSeconds),
            handwritingRecognizeWhileWriting = p.getBoolean("handwriting_recognize_while_writing", false),
            showPressBubble = pressBubble,
            showPreeditPreview = showPreeditPreview,
            candidateSwipeExpand = compatCandPanel,
            sentenceDragEdit = sentenceDragEdit,
            inputTextLocation = inputTextLocation,
            preeditStyle = preeditStyle,
            preeditAlign = preeditAlign,
            preeditBubbleOpacity = preeditBubbleOpacity,
            preeditTones = preeditTones,
            letterSwipeBindings = letterSwipeBindings,
            letterSwipeBindingsAlt = letterSwipeBindingsAlt,
            t9Swipes = t9SwipeBindings,
            splitKeyboardEnabled = splitKeyboardEnabled,
            splitKeyboardRightG = splitKeyboardRightG,
            fillBlankAreas = fillKeyboardBlank,
            wideKeys = wideKeys,
            evenMergedKeys = evenMergedKeys,
            numberRow = showNumberRow,
            numberRowFullHeight = numberRowFullHeight,
            numberPadTop789 = numberPadTop789,
            splitGapPortrait = splitGapFractionHalf,
            splitGapLandscape = splitGapFractionFull,
            qwertyStaggerMode = qwertyStaggerMode,
            qwertyStaggerCustom = qwertyStaggerCustom,
            qwertyCommaKey = qwertyCommaKey,
            qwertyPeriodKey = qwertyPeriodKeyV2,
            bottomPunctuationSwipeUp = bottomPunctuationSwipeUpV3,
            swapModeKeys = swapModeKeys,
            handwritingWubiHints = handwritingWubiHints,
            englishSentenceCaps = englishSentenceCaps,
            syllableSplitKey = syllableSplitKey,
            shiftSyllableSplit = shiftSyllableSplit,
            shiftTapLocks = shiftTapLocks,
            japaneseLongVowelKey = japaneseLongVowelKey,
            sideSymbols = sideSymbols,
            cursorGesture = cursorGestureMode,
            neighborCorrection = neighborCorrection,
            doublePinyinNeighborCorrection = doublePinyinNeighborCorrection,
            doublePinyinKeyHints = doublePinyinKeyHints,
            doublePinyinKeyHintsWithCorners = doublePinyinKeyHintsWithCorners,
            swipeUpHintsEnabled = swipeUpHintsEnabled,
            swipeDownHintsEnabled = swipeDownHintsEnabled,
            doublePinyinSemicolonOnShift = doublePinyinSemicolonOnShift,
            doublePinyinAuxCode = doublePinyinAuxCode,
            mixedInput = mixedInput,
            rareCharacters = rareCharacters,
            splitFromRareJapanese = splitFromRare(p, "japanese_kanji"),
            splitFromRareKorean = splitFromRare(p, "korean_hanja"),
            splitFromRareCantonese = splitFromRare(p, "cantonese_characters"),
            traditionalOutput = p.getBoolean("traditional_output", false),
            datetimeCandidates = p.getBoolean("datetime_candidates", false),
            englishAutoSpace = p.getBoolean("english_auto_space", false),
            englishPunctuationSpace = p.getBoolean("english_punctuation_space", false),
            emailSuffixCandidates = p.getBoolean("email_suffix_candidates_on", true),
            englishAddressCandidates = p.getBoolean("address_fields_english", true),
            candidateEmoji = p.getBoolean("candidate_emoji", false),
            symbolNameCandidates = p.getBoolean("symbol_name_candidates", true),
            greekLetterCandidates = p.getBoolean("greek_letter_candidates", false),
            cylmLongAlternative = p.getBoolean("cylm_long_alternative", false),
            frostedGlass = frostedGlass,
            symbolInputMode = SymbolInputMode.entries.find { it.name == p.getString("symbol_input_mode", null) }
                ?: SymbolInputMode.SWIPE_UP,
            symbolLongPressSeconds = normalizeSymbolLongPressSeconds(p.getFloat("symbol_long_press_seconds_v2", if (p.getFloat("symbol_long_press_seconds", 0.3f) == 0.3f) 0.5f else p.getFloat("symbol_long_press_seconds", 0.3f))),
            reverseSymbolSwipe = p.getBoolean("reverse_symbol_swipe", false),
            clearAllWhileComposing = p.getBoolean("clear_all_while_composing", false),
            clearBeforeCursorOnly = p.getBoolean("clear_before_cursor_only", false),
            swipeDistanceDelete = p.getBoolean("swipe_distance_delete", true),
            deleteRepeatSpeed = p.getString("delete_repeat_speed", null).let { speed -> DeleteRepeatSpeed.entries.find { it.name == speed } }
                ?: DeleteRepeatSpeed.DEFAULT,
            reverseDeleteSwipe = p.getBoolean("reverse_delete_swipe", false),
            clearSwipePercent = normalizeClearSwipePercent(p.getFloat("clear_swipe_percent", 100f)),
            cursorSwipeLines = cursorSwipeLines,
            cursorHoldSeconds = cursorHoldSeconds,
            cursorStepHaptic = cursorStepHaptic,
            cursorStepSound = cursorStepSound,
            fourteenLetterSwipeEnabled = p.getBoolean("fourteen_letter_swipe", true),
            fourteenLetterSwipeDp = normalizeLetterSwipeDistance(p.getFloat("fourteen_letter_swipe_dp", 24f)),
            symbolSwipeDp = normalizeSymbolSwipeDistance(p.getFloat("symbol_swipe_dp", 50f)),
            kanaDirectionHints = p.getBoolean("kana_direction_hints", false),
            flickDirectionDisc = p.getBoolean("flick_direction_disc_v2", true),
            glideTyping = p.getBoolean("glide_typing_v2", false),
            chineseGlideTyping = p.getBoolean("glide_typing_chinese", false),
            deleteChineseGlideWord = p.getBoolean("delete_chinese_glide_word", false),
            glideExternalEncodings = (p.getString("glide_external_encodings", null) ?: "")
                .lineSequence()
                .mapNotNull { line ->
                    val cut = line.indexOfLast { it == '\t' || it == ',' || it == ';' || it == '|' }
                    // A line with no tab, comma, semicolon or pipe is dropped.
                    if (cut < 0) return@mapNotNull null
                    // The cut is at the last separator, so the word may itself contain separators.
                    // Example: a,b;c gives the word a,b and the encoding C.
                    val word = line.substring(0, cut).trim()
                    // Locale.ROOT keeps uppercasing the same on every device locale.
                    val encoding = line.substring(cut + 1).trim().uppercase(java.util.Locale.ROOT)
                    // Blank words or encodings are dropped; a word listed twice keeps its last
                    // encoding once toMap runs.
                    if (word.isEmpty() || encoding.isEmpty()) null else word to encoding
                }
                .toMap(),
            glidePreview = p.getBoolean("glide_preview", false),
            letterLongPressMenu = p.getBoolean("letter_long_press_menu", false),
            cornerSymbolInput = p.getBoolean("corner_symbol_input", true),
            t9FlickLetters = p.getBoolean("t9_flick_letters", false),
            t9GlideTyping = p.getBoolean("t9_glide_typing", false),
            t9MergeZeroIntoEnter = p.getBoolean("t9_merge_zero_enter", false),
            strokeMergeZeroEnter = p.getBoolean("stroke_merge_zero_enter", false),
            t9SpaceSwipeUpZero = p.getBoolean("t9_space_up_zero", false),
            languageMenuHoldSeconds = normalizeLanguageMenuHoldSeconds(languageKeyHoldSeconds),
            languageKeyImePicker = languageKeyImePicker,
            symbolKeyHoldSeconds = symbolKeyHoldSeconds,
            candidateDragPercent = candidateDragPercent,
            formulaDelimiter = FormulaDelimiter.entries.find { it.name == p.getString("handwriting_formula_delimiter", null) }
                ?: FormulaDelimiter.DOLLAR,
            bottomLiftCursor = bottomLiftCursor,
            voiceSwipeCancel = voiceSwipeCancel,
            edgeGestureExclusion = keyboardEdgeGestureExclusion,
        )
    }
}

/**
 * Null, the default, means no gap is tracked: SplitGapSpacer reports nothing and callers passing
 * it to splitGapCutout get an unchanged modifier. Being static, a new provided value recomposes
 * everything below the provider.
 */
internal val LocalSplitKeyboardGap = staticCompositionLocalOf<SplitKeyboardGap?> { null }
/** The gap fraction shown while the split gap is being dragged; null without a preview. */
internal val LocalSplitGapPreview = staticCompositionLocalOf<MutableState<Float?>?> { null }

/** Row split at a fractional position into left and right content. */
@Composable
internal fun SplitGapRow(
    splitGap: Pair<Int, Float>?,
    modifier: Modifier,
    left: @Composable () -> Unit,
    right: @Composable () -> Unit,
) {
    // NaN marks a row that has not been measured; the first layout writes the width and triggers
    // recomposition.
    var rowWidthPx by remember { mutableFloatStateOf(Float.NaN) }
    // BoxWithConstraints supplies maxWidth, which bounds the split position below.
    BoxWithConstraints(
        modifier = modifier.onGloballyPositioned { rowWidthPx = it.size.width.toFloat() },
    ) {
        // With no gap, or before the first measurement, both halves sit side by side in a plain
        // Row.
        if (splitGap == null || rowWidthPx.isNaN()) {
            Row(Modifier.fillMaxWidth()) {
                left()
                right()
            }
        } else {
            // The width measured in pixels is converted to dp with the current density.
            val rowDp = with(LocalDensity.current) { rowWidthPx.toDp() }
            // Example: a 360 dp row with fraction 0.5 splits at 180 dp; a fraction of 1.2 gives
            // 432 dp, clamped to maxWidth.
            val splitPosition = (rowDp * splitGap.second).coerceIn(0.dp, maxWidth)
            // Both halves are stacked in one Box; the right half is moved by start padding rather
            // than placed after the left in a Row.
            Box(Modifier.fillMaxWidth()) {
                // The left half is given exactly the width up to the split.
                Box(
                    Modifier
                        .fillMaxHeight()
                        .width(splitPosition),
                ) {
                    left()
                }
                // The right half begins at the split position through its start padding.
                Box(
                    Modifier
                        .fillMaxHeight()
                        .padding(start = splitPosition),
                ) {
                    right()
                }
            }
        }
    }
}

/** Invisible gap between the two split keyboard halves; reports its bounds for the given row. */
@Composable
internal fun SplitGapSpacer(row: Int, width: Dp) {
    // Absent a provided gap, the spacer is only a blank of the given width.
    val splitGap = LocalSplitKeyboardGap.current
    if (splitGap != null) {
        // Keyed on gap and row, so when either changes or the spacer leaves, the old row reports
        // null and its stale bounds are cleared.
        DisposableEffect(splitGap, row) {
            onDispose { splitGap.reportRow(row, null) }
        }
    }
    // Row 0 is tagged split-keyboard-gap and every other row split-keyboard-gap:row.
    Spacer(
        Modifier
            .width(width)
            .fillMaxHeight()
            .testTag(if (row == 0) "split-keyboard-gap" else "split-keyboard-gap:$row")
            .then(
                if (splitGap == null) {
                    // With no gap the spacer adds nothing and reports no bounds.
                    Modifier
                } else {
                    // Reports window bounds (the gap's and its row's) again on every layout pass, so
                    // the spans follow the spacer as it moves.
                    Modifier.onGloballyPositioned { splitGap.reportRow(row, it.boundsInWindow(), it.parentLayoutCoordinates?.boundsInWindow()) }
                },
            ),
    )
}

/**
 * The gap between the split keyboard's halves on a row [rowWidthPx] wide: the fraction kept for
 * the orientation (or the default one) within what the width allows; null while the keyboard is
 * not split (turned off, or a layout that does not split).
 */
@Composable
internal fun splitGapWidth(uiState: KeyboardUiState, rowWidthPx: Int): Dp? {
    // LocalKeyboardInputPreferences supplies the values read by SplitKeyboardGeometry.read.
    val preferences = LocalKeyboardInputPreferences.current
    // Null when splitting is off, when the current schema and ASCII mode do not support it, or
    // before the row has a positive width.
    if (!preferences.splitKeyboardEnabled || !supportsSplitKeyboard(uiState.currentSchemaId, uiState.isAsciiMode) || rowWidthPx <= 0) return null
    val density = LocalDensity.current.density
    // Landscape uses splitGapLandscape; every other orientation uses splitGapPortrait.
    val landscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The gutter is 8 dp turned into pixels, and the hand fraction is null, so an unset gap falls
    // back to 0.25 within the live range.
    val fraction = SplitKeyboardGeometry.resolvedGap(
        if (landscape) preferences.splitGapLandscape else preferences.splitGapPortrait,
        rowWidthPx.toFloat(),
        SplitKeyboardGeometry.gutterDp(false) * density,
        null,
    )
    // Example: 1080 px at fraction 0.25 and density 2.625 gives 270 px, about 102.9 dp.
    return (rowWidthPx * fraction / density).dp
}

/**
 * Where QWERTY letter row [row] parts on a split keyboard (its first right-hand letter): the top
 * and bottom rows after their first half, the home row after g, or before it when g goes to the
 * right hand.
 */
internal fun splitLetterIndex(row: Int, letters: String, rightG: Boolean): Int =
    if (row == 1) letters.indexOf('g') + (if (rightG) 0 else 1) else (letters.length + 1) / 2
