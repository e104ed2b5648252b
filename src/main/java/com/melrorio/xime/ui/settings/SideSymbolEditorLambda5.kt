/*
 * Replays one of four composable calls chosen by variant; each constructor maps its own argument
 * order onto primary and secondary. Variant 0 builds its label text itself behind its own skip
 * check. Variants 1 and 2 forward to SimpleLayoutKt.SelectionHandleIcon and
 * GuideText.ExternalGlideChoice with number used as flags, and the last forwards to
 * PluginEntries.NineGridSketch with number as a plain argument.
 */
package com.melrorio.xime.ui.settings

import ai.onnxruntime.`MapInfo$$ExternalSyntheticOutline0`

import androidx.compose.foundation.text.selection.SimpleLayoutKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.keyboard.SideSymbolTarget

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

class SideSymbolEditorLambda5 private constructor(
    val variant: Int,
    val primary: Any?,
    val secondary: Any?,
    val flag: Boolean,
    val number: Int,
) : Function2<Composer, Int, Unit> {

    constructor(modifier: Modifier, action: Function0<Unit>, flag: Boolean, number: Int) :
        this(1, modifier, action, flag, number)

    /**
     * content is stored in primary and target in secondary, as the last branch of invoke casts
     * them; flags is not kept.
     */
    constructor(target: SideSymbolTarget, number: Int, flag: Boolean, content: ComposableLambdaImpl, flags: Int) :
        this(3, content, target, flag, number)

    constructor(text: String, flag: Boolean, action: Function0<Unit>, number: Int) :
        this(2, text, action, flag, number)

    constructor(flag: Boolean, list: List<*>, target: SideSymbolTarget, number: Int) :
        this(0, list, target, flag, number)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        when (variant) {
            0 -> {
                val list = primary as List<*>
                val target = secondary as SideSymbolTarget
                // Skips only when the low two bits equal 2, e.g. changed 2; changed 0 or 3 gives
                // shouldRun true.
                val shouldRun = (changed and 3) != 2
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(changed and 1, shouldRun)) {
                    // With flag set the text is fixed; with more than one list element,
                    // target.label precedes the numbered text; otherwise number + 1 goes to the
                    // MapInfo$$ExternalSyntheticOutline0.m helper. In the label branch, index 0
                    // shows as 1.
                    UiTextKt.Text__4IGK_g(
                        if (flag) "\u52a0\u4e00\u683c"
                        else if (list.size > 1) target.label + "\u7b2c " + (number + 1) + " \u683c"
                        else `MapInfo$$ExternalSyntheticOutline0`.m(number + 1, "\u7b2c ", " \u683c"),
                        null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        gapComposer, 0, 0, 131070
                    )
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            1 -> {
                val modifier = primary as Modifier
                val action = secondary as Function0<Unit>
                // number serves as the changed flags here, with bit 0 forced on.
                SimpleLayoutKt.SelectionHandleIcon(
                    modifier,
                    action,
                    flag,
                    composer,
                    Updater.updateChangedFlags(number or 1)
                )
            }
            2 -> {
                val text = primary as String
                val action = secondary as Function0<Unit>
                GuideText.ExternalGlideChoice(text, flag, action, composer, Updater.updateChangedFlags(number or 1))
            }
            else -> {
                val target = secondary as SideSymbolTarget
                val content = primary as ComposableLambdaImpl
                // number goes in as an ordinary argument, and the flags are the fixed 3073.
                val updateChangedFlags = Updater.updateChangedFlags(3073)
                PluginEntries.NineGridSketch(target, number, flag, content, composer, updateChangedFlags)
            }
        }
    }
}
