/*
 * Wraps one of two composables behind a single (Composer, Int) type, with kind choosing which one
 * runs. The public constructors store their arguments in shared, loosely typed fields, and invoke
 * casts them back. Each field's meaning therefore depends on which constructor built the object:
 * primary and secondary hold a label and click handler for kind 0, but a profile list and
 * SchemaInfo for kind 1.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.ui.settings.GuideText
import java.io.Serializable

// kind 0 draws a number symbol key, kind 1 the input profile selectors
class NumberSymbolKeyOrGuideContent private constructor(
    private val kind: Int,
    private val primary: Serializable?,
    private val secondary: Any?,
    private val keyColor: Long,
    private val textColor: Long,
    private val modifier: Modifier,
    private val callback: Function<*>?,
    private val fontSize: Long
) : Function2<Composer, Int, Unit> {

    /**
     * Builds kind 0, with the label in primary, the click handler in secondary and the long-press
     * handler in callback.
     */
    constructor(
        label: String,
        onClick: Function0<*>?,
        keyColor: Long,
        textColor: Long,
        modifier: Modifier,
        onLongPress: Function0<*>?,
        fontSize: Long,
        changed: Int
    ) : this(0, label, onClick, keyColor, textColor, modifier, onLongPress, fontSize)

    /**
     * Builds kind 1. Its parameter order differs from the private constructor, with modifier
     * third, so the arguments are reordered when forwarded.
     */
    constructor(
        profiles: ArrayList<*>?,
        info: SchemaInfo?,
        modifier: Modifier,
        keyColor: Long,
        textColor: Long,
        fontSize: Long,
        onSelect: Function1<*, *>?,
        changed: Int
    ) : this(1, profiles, info, keyColor, textColor, modifier, onSelect, fontSize)

    override fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            0 -> {
                // The casts mirror exactly what the first public constructor stored.
                val label = primary as String?
                val onClick = secondary as Function0<*>?
                val onLongPress = callback as Function0<*>?
                NumberKeyboardLayoutKt.NumberSymbolKey_EKKmcho(label, onClick, keyColor, textColor, modifier, onLongPress, fontSize, composer, Updater.updateChangedFlags(1))
            }
            else -> {
                // The fields here hold what the second constructor stored, and the fixed changed
                // value differs from the one kind 0 passes.
                val profiles = primary as ArrayList<*>?
                val info = secondary as SchemaInfo?
                val onSelect = callback as Function1<*, *>?
                GuideText.InputProfileSelectors_EMNEwkI(profiles, info, modifier, keyColor, textColor, fontSize, onSelect, composer, Updater.updateChangedFlags(449))
            }
        }
    }
}
