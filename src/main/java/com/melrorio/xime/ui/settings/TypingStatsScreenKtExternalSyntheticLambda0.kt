/*
 * Supplies the composable parts of a top bar with a back action, plus the entry that redraws the
 * typing stats screen; classId picks the part and onBack is the only state they share. Branches 0
 * and 3 each draw a top app bar. Each bar's navigation icon is another instance of this class,
 * built with the same onBack and with classId 5 or 2, so it runs an icon-button branch. Those
 * icon-button branches call onBack when clicked, and branch 4 recomposes the whole screen.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material3.AppBarKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt

// Shared composable lambda; classId selects which body runs.
class TypingStatsScreenKtExternalSyntheticLambda0 : Function2<Any?, Any?, Any?> {
    /**
     * Set once at construction: 0 and 3 draw a top bar, 4 recomposes the screen, and 1, 2 or any
     * other value draws an icon button.
     */
    @JvmField val classId: Int
    @JvmField val onBack: () -> Unit

    // The first argument is not used; this constructor always builds the screen restart lambda.
    constructor(i: Int, onBack: () -> Unit) {
        classId = 4
        this.onBack = onBack
    }

    constructor(onBack: () -> Unit, classId: Int, marker: Byte) {
        this.classId = classId
        this.onBack = onBack
    }

    /**
     * p1 is always the composer, and p2 is the changed-flags Int in every branch except 4, which
     * never reads it; every branch returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                val changed = p2 as Int
                val composer = p1 as GapComposer
                // The second argument is false only when the low two flag bits equal 2; for
                // example, changed = 2 lets the composer skip, while 0 or 3 forces the body to
                // run.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The navigation icon is a remembered composable lambda built with classId 5,
                    // which runs the last branch, so tapping it calls this same onBack.
                    AppBarKt.TopAppBar_GHTll3U(
                        AboutScreenKt.`lambda$1328295488`, null,
                        Thread_jvmKt.rememberComposableLambda(
                            -866933378,
                            TypingStatsScreenKtExternalSyntheticLambda0(onBack, 5, 0), composer
                        ),
                        null, 0.0f, null,
                        CardKt.topAppBarColors_5tl4gsc(
                            (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surface,
                            0L, 0L, 0L, 0L, composer, 62
                        ),
                        composer, 390, 186
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            1 -> {
                val changed = p2 as Int
                val composer = p1 as GapComposer
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val icon = AboutScreenKt.`lambda$1955144656`
                    // A click runs onBack directly; branches 1, 2 and the last one differ only in
                    // the icon lambda they pass.
                    CardKt.IconButton(onBack, null, false, null, null, icon, composer, 1572864, 62)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            2 -> {
                val changed = p2 as Int
                val composer = p1 as GapComposer
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val icon = AboutScreenKt.`_lambda$_1821391488`
                    CardKt.IconButton(onBack, null, false, null, null, icon, composer, 1572864, 62)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            3 -> {
                val changed = p2 as Int
                val composer = p1 as GapComposer
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val title = AboutScreenKt.`lambda$110039584`
                    // Unlike branch 0, which uses classId 5, this bar uses classId 2, so the two
                    // bars show different icons but share onBack.
                    val navigationIcon = Thread_jvmKt.rememberComposableLambda(
                        -363196066,
                        TypingStatsScreenKtExternalSyntheticLambda0(onBack, 2, 0), composer
                    )
                    // The colour scheme is read twice: surface fills the first colour argument as
                    // in branch 0, and onSurface fills the fourth, which branch 0 leaves at 0L.
                    val local = ColorSchemeKt.LocalColorScheme
                    AppBarKt.TopAppBar_GHTll3U(
                        title, null, navigationIcon, null, 0.0f, null,
                        CardKt.topAppBarColors_5tl4gsc(
                            (composer.consume(local) as ColorScheme).surface, 0L, 0L,
                            (composer.consume(local) as ColorScheme).onSurface, 0L, composer, 54
                        ),
                        composer, 390, 186
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            4 -> {
                // p2 is ignored and the flags are derived from 1, so the screen is composed again
                // with onBack whatever the caller reported.
                PluginEntries.TypingStatsScreen(onBack, p1 as Composer, Updater.updateChangedFlags(1))
                return unit
            }
            else -> {
                val changed = p2 as Int
                val composer = p1 as GapComposer
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val icon = AboutScreenKt.`lambda$1219649952`
                    CardKt.IconButton(onBack, null, false, null, null, icon, composer, 1572864, 62)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
