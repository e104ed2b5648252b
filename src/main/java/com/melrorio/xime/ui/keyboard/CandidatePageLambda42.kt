/*
 * When invoked with a composer, it calls FlexRow again with the stored modifier, gaps and content
 * and ignores changedArg.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

/** Recomposes a FlexRow with the captured arguments. */
class CandidatePageLambda42(
    val modifier: Modifier,
    val horizontalGap: Float,
    val verticalGap: Float,
    val content: ComposableLambdaImpl,
    changed: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        // The flags come from a fixed value run through updateChangedFlags, not from anything
        // passed in.
        val updateChangedFlags = Updater.updateChangedFlags(3511)
        CandidatePageKt.FlexRow_djqs_MU(modifier, horizontalGap, verticalGap, content, composer, updateChangedFlags)
        return Unit
    }
}
