/*
 * Restarts PluginEmojiButton with the item, click action, height, colours and modifier it was
 * first called with. The stored $$changed is combined with the force bit 1 and run through
 * updateChangedFlags, so the restarted button always recomposes.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.plugin.core.api.PluginResultItem

class PluginEmojiButtonRecompose(
    val `$item`: PluginResultItem,
    val `$onClick`: () -> Unit,
    val `$height`: Int,
    val `$backgroundColor`: Color,
    val `$textColor`: Color,
    val `$modifier`: Modifier,
    val `$$changed`: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        // Setting bit 1 forces execution of the restarted call even when its arguments report
        // unchanged.
        val tmp0 = updateChangedFlags(`$$changed` or 1)
        PluginEmojiButton(
            item = `$item`,
            onClick = `$onClick`,
            height = `$height`,
            backgroundColor = `$backgroundColor`,
            textColor = `$textColor`,
            modifier = `$modifier`,
            composer = p1,
            changedFlags = tmp0,
        )
    }
}
