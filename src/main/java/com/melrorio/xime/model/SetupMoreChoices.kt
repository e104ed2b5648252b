/*
 * Describes the optional setup choices as a data class of enums and flags. readMoreChoices fills
 * it from stored settings and the given KeyboardInputPreferences, so the current setup appears as
 * a selectable answer. Raw values are mapped onto enum entries. Text size matches a preset only
 * when both the candidate size and the key scale agree, and otherwise falls back to CUSTOM.
 * FeedbackChoice and GlideChoice each list all four boolean combinations, so their lookups always
 * find an entry.
 */
package com.melrorio.xime.model

import android.content.Context
import com.melrorio.xime.settings.FrostedGlassPreferences
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.CornerInputChoice
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.SpaceHoldAction
import com.melrorio.xime.ui.keyboard.SymbolInputMode
import kotlin.math.abs

data class SetupMoreChoices(
    val spaceHold: SpaceHoldAction,
    val deleteSkipsAssociation: Boolean,
    val clearBeforeCursorOnly: Boolean,
    val textSize: TextSizeChoice,
    val feedback: FeedbackChoice,
    val glass: Boolean,
    val autoPunctuation: Boolean,
    val corner: CornerInputChoice,
    val reverseSwipe: Boolean,
    val glide: GlideChoice,
    val cancelButton: Boolean,
)

/** Candidate and key text sizes offered together; CUSTOM stands for any other pair the user set. */
enum class TextSizeChoice(val candidateSp: Int, val keyScale: Float) {
    SMALL(17, 1.0f),
    STANDARD(19, 1.2f),
    LARGE(22, 1.4f),
    CUSTOM(0, 0f),
}

/** Key feedback: every combination of key sound and vibration. */
enum class FeedbackChoice(val sound: Boolean, val vibration: Boolean) {
    NONE(false, false),
    VIBRATION(false, true),
    SOUND(true, false),
    BOTH(true, true),
}

/** Glide typing: every combination of English and Chinese glide. */
enum class GlideChoice(val english: Boolean, val chinese: Boolean) {
    OFF(false, false),
    ENGLISH(true, false),
    CHINESE(false, true),
    BOTH(true, true),
}

/**
 * Read the optional choices and their currently active values, so that
 * keeping the current setup is a real choice.
 */
fun SetupGuide.readMoreChoices(context: Context, split: KeyboardInputPreferences): SetupMoreChoices {
    // The glass choice reflects only the dark profile's enabled flag.
    val backdrop = FrostedGlassPreferences.readProfiles(context).dark.enabled
    val soundOn = SettingsPreferences.isSoundEnabled(context)
    // Any haptic mode other than "disabled" counts as vibration on.
    val vibrationOn = SettingsPreferences.getHapticMode(context) != "disabled"
    // CUSTOM is excluded from matching, so its zero values never match. Size 19 with key scale 1.2
    // gives STANDARD, while 19 with scale 1.3 fails the 0.01 tolerance and gives CUSTOM.
    return SetupMoreChoices(
        spaceHold = split.effectiveSpaceHold,
        deleteSkipsAssociation = SettingsPreferences.isDeleteSkipsAssociation(context),
        clearBeforeCursorOnly = split.clearBeforeCursorOnly,
        textSize = SettingsPreferences.getCandidateTextSize(context)
            .let { size ->
                TextSizeChoice.entries
                    .firstOrNull { it != TextSizeChoice.CUSTOM && it.candidateSp == size && abs(it.keyScale - split.keyTextScale) < 0.01f }
            } ?: TextSizeChoice.CUSTOM,
        feedback = FeedbackChoice.entries.first { it.sound == soundOn && it.vibration == vibrationOn },
        glass = backdrop,
        autoPunctuation = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
            .getBoolean("stt_auto_punctuation", false),
        corner = when {
            // Long-press symbol mode takes priority over the letter long-press menu. When neither
            // is set, plain swipe is chosen.
            split.symbolInputMode == SymbolInputMode.LONG_PRESS -> CornerInputChoice.LONG_PRESS
            split.letterLongPressMenu -> CornerInputChoice.SWIPE_BUBBLE
            else -> CornerInputChoice.SWIPE
        },
        reverseSwipe = split.reverseSymbolSwipe,
        glide = GlideChoice.entries.first {
            // The four entries cover every pair of glide flags, so first never throws here.
            it.english == split.glideTyping && it.chinese == split.chineseGlideTyping
        },
        cancelButton = SettingsPreferences.shouldShowCandidateCancelButton(context),
    )
}
