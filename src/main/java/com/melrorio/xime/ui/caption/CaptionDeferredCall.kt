/*
 * Packs the arguments of one of three composable calls into a single two-argument function, so the
 * call can run later with a composer. Each secondary constructor stores its arguments in the
 * generic fields and sets kind: 0 for Message, 1 for KeyboardPanelReveal and 2 for ExportChoice.
 * invoke casts the fields back and forwards them. The field order differs per kind, so each cast
 * in invoke must match the constructor that built the object.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.runtime.internal.ComposableLambdaImpl

import com.melrorio.xime.ui.keyboard.KeyboardPanelRevealState
import com.melrorio.xime.ui.keyboard.KeyboardPanelReveal
import com.melrorio.xime.ui.settings.ExportChoice

class CaptionDeferredCall private constructor(
    val kind: Int,
    val first: Any?,
    val flag: Boolean,
    val number: Int,
    val second: Any?,
    val third: Any?,
    val fourth: Function<*>
) : (Any?, Any?) -> Any? {
    /**
     * changed is accepted but not stored, and invoke passes updateChangedFlags(1) to Message for
     * this kind.
     */
    constructor(
        turn: Turn,
        flag: Boolean,
        number: Int,
        modifier: Modifier,
        function: (Turn) -> Unit,
        function1: (Turn) -> Unit,
        changed: Int
    ) : this(0, turn, flag, number, modifier, function, function1)

    /**
     * Here number holds the changed flags, which are OR-ed with 1 before being passed to
     * ExportChoice.
     */
    constructor(
        text: String,
        value: String,
        flag: Boolean,
        detail: String,
        onClick: () -> Unit,
        number: Int
    ) : this(2, text, flag, number, value, detail, onClick)

    /**
     * changed is not stored, and number is forwarded as KeyboardPanelReveal's last argument.
     */
    constructor(
        flag: Boolean,
        modifier: Modifier,
        transitionState: MutableTransitionState<Boolean>,
        revealState: KeyboardPanelRevealState,
        content: ComposableLambdaImpl,
        changed: Int,
        number: Int
    ) : this(1, transitionState, flag, number, modifier, revealState, content)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Any?, changed: Any?): Any? {
        composer as Composer
        // Any kind other than 0 or 1 falls through to the ExportChoice branch.
        when (kind) {
            0 -> Message(first as Turn, flag, number, second as Modifier, third as (Turn) -> Unit, fourth as (Turn) -> Unit, composer, updateChangedFlags(1))
            1 -> KeyboardPanelReveal(
                flag,
                second as Modifier,
                first as MutableTransitionState<Boolean>,
                third as KeyboardPanelRevealState,
                fourth as ComposableLambdaImpl,
                composer,
                updateChangedFlags(24577),
                number
            )
            else -> ExportChoice(
                first as String,
                second as String,
                flag,
                third as String,
                fourth as () -> Unit,
                composer,
                updateChangedFlags(number or 1)
            )
        }
        return Unit
    }
}
