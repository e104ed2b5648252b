/*
 * Re-runs EmojiContent with the same arguments it was first called with, so the composition can
 * restart that call on its own. The stored $$changed flags are combined with the force bit 1 and
 * passed through updateChangedFlags. The composer is used as given and the second int argument is
 * not read.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color

class EmojiContentRecompose(
    val `$onEmojiSelect`: (String) -> Unit,
    val `$onImageEmojiSelect`: ((String) -> Unit)?,
    val `$backgroundColor`: Color,
    val `$textColor`: Color,
    val `$accentColor`: Color,
    val `$onHapticFeedback`: (() -> Unit)?,
    val `$content`: ComposableLambdaImpl,
    val `$$changed`: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        // OR-ing in 1 sets the force bit, so the restarted EmojiContent runs its body even if
        // every argument reports unchanged.
        val tmp0 = updateChangedFlags(`$$changed` or 1)
        EmojiContent(
            onEmojiSelect = `$onEmojiSelect`,
            onImageEmojiSelect = `$onImageEmojiSelect`,
            backgroundColor = `$backgroundColor`,
            textColor = `$textColor`,
            accentColor = `$accentColor`,
            onHapticFeedback = `$onHapticFeedback`,
            content = `$content`,
            composer = p1,
            changedFlags = tmp0,
        )
    }
}
