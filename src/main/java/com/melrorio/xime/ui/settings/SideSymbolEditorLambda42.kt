/*
 * Replays either PluginEntries.MoveButton or SettingsIllustrationsKt.CornerInputIllustration with
 * three captured flags. The constructor used sets variant to 0 or 1 and stores the action or the
 * CornerInputChoice in target, which invoke casts back by variant.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

import com.melrorio.xime.ui.keyboard.CornerInputChoice

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

/**
 * target's type must match variant, since the casts in invoke throw ClassCastException otherwise;
 * the two constructors below set both together.
 */
class SideSymbolEditorLambda42 private constructor(
    val variant: Int,
    val target: Any,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val thirdFlag: Boolean,
) : Function2<Composer, Int, Unit> {

    constructor(
        choice: CornerInputChoice,
        firstFlag: Boolean,
        secondFlag: Boolean,
        thirdFlag: Boolean,
        flags: Int,
    ) : this(1, choice, firstFlag, secondFlag, thirdFlag)

    constructor(
        firstFlag: Boolean,
        secondFlag: Boolean,
        thirdFlag: Boolean,
        action: Function0<Unit>,
        flags: Int,
    ) : this(0, action, firstFlag, secondFlag, thirdFlag)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        when (variant) {
            0 -> {
                val action = target as Function0<Unit>
                // MoveButton receives the fixed value 3079, not a captured one.
                val updateChangedFlags = Updater.updateChangedFlags(3079)
                PluginEntries.MoveButton(firstFlag, secondFlag, thirdFlag, action, composer, updateChangedFlags)
            }
            else -> {
                val choice = target as CornerInputChoice
                val updateChangedFlags = Updater.updateChangedFlags(1)
                SettingsIllustrationsKt.CornerInputIllustration(
                    choice,
                    firstFlag,
                    secondFlag,
                    thirdFlag,
                    composer,
                    updateChangedFlags
                )
            }
        }
    }
}
