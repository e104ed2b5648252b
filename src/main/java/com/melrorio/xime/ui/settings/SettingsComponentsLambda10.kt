/*
 * Holds the arguments of one of three settings composables and, when invoked with a composer,
 * calls that composable again with those arguments. classId picks the target: 0 for the code
 * display card, 1 for the frosted theme controls, and any other value for the handwriting training
 * body. The untyped handle, payload and extra fields are cast back to the types the chosen branch
 * expects, so the constructor and classId used must match that branch.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import com.melrorio.xime.handwriting.training.TrainingBank
import com.melrorio.xime.settings.FrostedGlassConfig

/**
 * Recompose callback shared by the code display card, the frosted theme controls and the
 * handwriting training body; [classId] selects which composable is invoked again.
 */
class SettingsComponentsLambda10 : Function2<Any?, Any?, Any?> {
    /**
     * Only 0 and 1 are matched explicitly; every other value falls through to the handwriting
     * training branch.
     */
    @JvmField val classId: Int
    /**
     * The action for id 0 and the training branch, the frosted glass config for id 1; invoke casts
     * it without checking, so a value of the wrong type throws ClassCastException there.
     */
    @JvmField val handle: Any?
    @JvmField val firstFlag: Boolean
    @JvmField val secondFlag: Boolean
    /**
     * The text for ids 0 and 1 and the training bank otherwise; like handle, it is cast blindly in
     * invoke.
     */
    @JvmField val payload: Any?
    @JvmField val extra: Any?
    @JvmField val changed: Int

    /**
     * Always produces id 0, storing the action in handle and the modifier in extra.
     */
    constructor(
        text: String,
        firstFlag: Boolean,
        secondFlag: Boolean,
        action: Function0<*>,
        modifier: Modifier,
        changed: Int
    ) {
        this.classId = 0
        this.payload = text
        this.firstFlag = firstFlag
        this.secondFlag = secondFlag
        this.handle = action
        this.extra = modifier
        this.changed = changed
    }

    /**
     * The caller chooses classId; callback goes into extra, which id 1 and the training branch
     * read as a one-argument function.
     */
    constructor(
        handle: Any?,
        firstFlag: Boolean,
        secondFlag: Boolean,
        payload: Any?,
        callback: Function1<*, *>,
        changed: Int,
        classId: Int
    ) {
        this.classId = classId
        this.handle = handle
        this.firstFlag = firstFlag
        this.secondFlag = secondFlag
        this.payload = payload
        this.extra = callback
        this.changed = changed
    }

    /**
     * changedArg from the caller is not read. Each branch takes the stored changed value with bit
     * 0 set, which asks the restarted composable to run its body instead of skipping, and returns
     * Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                val text = payload as String
                val action = handle as Function0<Unit>
                val modifier = extra as Modifier
                val composer = composerArg as Composer
                val updateChangedFlags = androidx.compose.runtime.updateChangedFlags(changed or 1)
                PluginEntries.CodeDisplayCard(text, firstFlag, secondFlag, action, modifier, composer, updateChangedFlags)
                return unit
            }
            1 -> {
                val config = handle as FrostedGlassConfig
                val text = payload as String
                val callback = extra as Function1<Any?, Unit>
                val composer = composerArg as Composer
                val updateChangedFlags = androidx.compose.runtime.updateChangedFlags(changed or 1)
                FrostedThemeControlsKt.FrostedThemeControls(
                    config, firstFlag, secondFlag, text, callback, composer,
                    updateChangedFlags
                )
                return unit
            }
            else -> {
                val action = handle as Function0<Unit>
                val bank = payload as TrainingBank
                val callback = extra as Function1<Any?, Unit>
                val composer = composerArg as Composer
                val updateChangedFlags = androidx.compose.runtime.updateChangedFlags(changed or 1)
                GuideText.HandwritingTrainingBody(action, firstFlag, secondFlag, bank, callback, composer, updateChangedFlags)
                return unit
            }
        }
    }
}
