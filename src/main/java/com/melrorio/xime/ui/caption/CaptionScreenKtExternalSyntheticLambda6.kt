/*
 * Holds the arguments for one of five composable calls and replays that call when Compose invokes
 * it with a composer. Each constructor fixes classId and places its arguments into the same shared
 * fields. invoke casts those fields back according to classId. The fields are set only in the
 * constructors, so the constructor that was used decides which composable runs and which casts
 * must succeed.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.ThemeKeyboardPreview
import com.melrorio.xime.ui.theme.KeyboardColorScheme

// Java-like class lambda
class CaptionScreenKtExternalSyntheticLambda6 : Function2<Any?, Any?, Any?> {
    /**
     * Chooses the call in invoke: 0 BigButton, 1 LaunchAdPoster, 2 SettingsSubPages, 3
     * CandidateLine, any other value ThemeKeyboardPreview.
     */
    @JvmField val classId: Int
    @JvmField val changed: Int
    @JvmField val flag: Boolean
    @JvmField val defaults: Int
    @JvmField val extra: Any?
    @JvmField val primary: Any?
    @JvmField val secondary: Any?

    constructor(value: Int, flag: Boolean, secondValue: Int, onFirst: Function0<*>, onSecond: Function0<*>,
            modifier: Modifier, ignoredFlags: Int) {
        // For this variant, changed and defaults hold the two Int arguments of LaunchAdPoster
        // rather than Compose flags, and ignoredFlags is not stored.
        classId = 1
        changed = value
        this.flag = flag
        defaults = secondValue
        extra = onFirst
        primary = onSecond
        secondary = modifier
    }

    constructor(scheme: KeyboardColorScheme, flag: Boolean, modifier: Modifier, label: String, changed: Int, defaults: Int) {
        classId = 4
        extra = scheme
        this.flag = flag
        secondary = modifier
        primary = label
        this.changed = changed
        this.defaults = defaults
    }

    constructor(value: Any?, action: Function0<*>, flag: Boolean, content: ComposableLambdaImpl, changed: Int, defaults: Int) {
        classId = 2
        primary = value
        extra = action
        this.flag = flag
        secondary = content
        this.changed = changed
        this.defaults = defaults
    }

    constructor(label: String, modifier: Modifier, flag: Boolean, onClick: Function0<*>, changed: Int, defaults: Int) {
        classId = 0
        primary = label
        secondary = modifier
        this.flag = flag
        extra = onClick
        this.changed = changed
        this.defaults = defaults
    }

    constructor(text: String, candidates: List<*>, extraText: String, flag: Boolean, changed: Int, defaults: Int) {
        // extraText goes into extra and the candidate list into secondary, which matches the casts
        // in branch 3.
        classId = 3
        primary = text
        secondary = candidates
        extra = extraText
        this.flag = flag
        this.changed = changed
        this.defaults = defaults
    }

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (classId) {
            // For classId 0, primary is the label and extra the click handler. Every slot a
            // constructor filled must match the cast used here, or invoke throws
            // ClassCastException.
            0 -> BigButton(primary as String, secondary as Modifier, flag, extra as Function0<Unit>, composerArg as Composer, Updater.updateChangedFlags(changed or 1), defaults)
            // Here changed and defaults are passed as plain arguments, and the changed flags are a
            // fixed constant instead of the stored value with bit 1 set.
            1 -> GuideText.LaunchAdPoster(changed, flag, defaults, extra as Function0<Unit>, primary as Function0<Unit>, secondary as Modifier, composerArg as Composer, Updater.updateChangedFlags(24577))
            2 -> PluginEntries.SettingsSubPages(primary, extra as Function0<Unit>, flag, secondary as ComposableLambdaImpl, composerArg as Composer, Updater.updateChangedFlags(changed or 1), defaults)
            3 -> PluginEntries.CandidateLine(primary as String, secondary as List<*>, extra as String, flag, composerArg as Composer, Updater.updateChangedFlags(changed or 1), defaults)
            else -> ThemeKeyboardPreview(extra as KeyboardColorScheme, flag, secondary as Modifier, primary as String, composerArg as Composer, Updater.updateChangedFlags(changed or 1), defaults)
        }
        return Unit
    }
}
