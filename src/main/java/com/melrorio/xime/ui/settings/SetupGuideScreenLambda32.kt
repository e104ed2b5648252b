/*
 * Draws one of four composable bodies when Compose invokes it with a composer and a changed-flags
 * integer. Bodies 0 and 1 are written inline and draw an icon button or a top app bar wired to
 * onClick, but only when compact is false. Bodies 2 and 3 hand onClick and compact to other
 * composables with fixed flags.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material3.AppBarKt
import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt

/**
 * Composable content used by several setup guide screens; [classId] selects which body runs.
 */
public final class SetupGuideScreenLambda32 : Function2<Composer, Int, Unit> {
    val classId: Int
    val onClick: Function0<Unit>
    val compact: Boolean

    /**
     * Fixes classId to 2; the trailing Int is not stored.
     */
    constructor(onClick: Function0<Unit>, compact: Boolean, ignored: Int) {
        this.classId = 2
        this.onClick = onClick
        this.compact = compact
    }

    /**
     * Fixes classId to 3, which invoke reaches through its else branch.
     */
    constructor(compact: Boolean, onClick: Function0<Unit>, ignored: Int) {
        this.classId = 3
        this.compact = compact
        this.onClick = onClick
    }

    /**
     * The Byte is never read; it only keeps this signature apart from the previous constructor.
     */
    constructor(compact: Boolean, onClick: Function0<Unit>, classId: Int, marker: Byte) {
        this.classId = classId
        this.compact = compact
        this.onClick = onClick
    }

    override fun invoke(composer: Composer, changed: Int) {
        when (classId) {
            0 -> {
                val gapComposer = composer as GapComposer
                // Receives the lowest bit of changed and whether its two low bits differ from 2; a
                // false result leads to skipToGroupEnd, which keeps the earlier output.
                if (gapComposer.shouldExecute(1 and changed, (changed and 3) != 2)) {
                    if (!compact) {
                        // Each branch opens a replace group under its own key, so flipping compact
                        // swaps whole groups instead of matching one branch's slots against the
                        // other's.
                        gapComposer.startReplaceGroup(-89212292)
                        val content = `ComposableSingletons$SettingsSearchKt`.`lambda$996279364`
                        CardKt.IconButton(onClick, null, false, null, null, content, gapComposer, 1572864, 62)
                        gapComposer.end(false)
                    } else {
                        // Compact mode still opens and closes an empty group, so nothing is drawn
                        // but the group structure stays balanced.
                        gapComposer.startReplaceGroup(1529525591)
                        gapComposer.end(false)
                    }
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            1 -> {
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    if (!compact) {
                        gapComposer.startReplaceGroup(1988738015)
                        // The action slot is a composable lambda remembered under a fixed key, so
                        // the wrapper around onClick is reused across recompositions.
                        AppBarKt.TopAppBar_GHTll3U(
                            DoublePinyinSettingsScreenKt.`lambda$19732585`, null,
                            Thread_jvmKt.rememberComposableLambda(
                                -1830029461,
                                AboutScreenLambda0(13, onClick), gapComposer
                            ), null, 0.0f,
                            null, null, gapComposer, 390, 250
                        )
                        gapComposer.end(false)
                    } else {
                        gapComposer.startReplaceGroup(1521489122)
                        gapComposer.end(false)
                    }
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            2 -> {
                GuideText.HandwritingTrainingScreen(Updater.updateChangedFlags(49), composer, onClick, compact)
            }
            else -> {
                // Covers classId 3 and any value outside 0 to 2; as in body 2, fixed flags replace
                // the incoming changed value.
                PluginEntries.CustomImageVeilSlider(Updater.updateChangedFlags(7), composer, onClick, compact)
            }
        }
    }
}
