/*
 * Packs captured values into four untyped slots plus one float and acts as a one-argument function
 * whose argument type depends on the variant. Variant 0 takes a DrawScope. It shifts the feather
 * source's top by the stored offset's y and calls drawUnderTopFeather, passing a nested drawing
 * callback built from the backdrop, color, factor and offset state. Variant 1 takes a frame time
 * and forwards it with the factor to doAnimationFrameWithScale on the scope held in the ref. Both
 * branches return Unit.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.Animation
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.doAnimationFrameWithScale
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.melrorio.xime.ui.theme.GlassTopFeatherSource
import com.melrorio.xime.ui.theme.SharedKeyboardBackdrop
import com.melrorio.xime.ui.theme.drawUnderTopFeather
import kotlin.jvm.internal.Ref

// One class serves two callbacks; the constructor used picks the variant:
// 0 draws under the glass top feather, 1 runs one animation frame.
class CandidateBarExternalSyntheticLambda73 : (Any?) -> Any? {
    /**
     * Fixed by whichever constructor ran; invoke treats any value other than 0 as the animation
     * branch.
     */
    val variant: Int
    /**
     * The four slots hold different types in each variant, so invoke casts them back; a value of
     * the wrong type fails there with ClassCastException.
     */
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?
    val factor: Float

    constructor(
        glassTopFeatherSource: GlassTopFeatherSource?,
        mutableState: MutableState<Offset>,
        sharedKeyboardBackdrop: SharedKeyboardBackdrop,
        color: Color,
        f3: Float
    ) {
        this.variant = 0
        this.first = glassTopFeatherSource
        this.second = mutableState
        this.third = sharedKeyboardBackdrop
        this.fourth = color
        this.factor = f3
    }

    constructor(
        objectRef: Ref.ObjectRef<*>,
        f3: Float,
        animation: Animation<*, *>,
        animationState: AnimationState<*, *>,
        function1: Function1<*, *>
    ) {
        this.variant = 1
        this.first = objectRef
        this.factor = f3
        this.second = animation
        this.third = animationState
        this.fourth = function1
    }

    /**
     * The generic casts below cannot be checked at run time, only the raw class is.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(obj: Any?): Any? {
        return when (this.variant) {
            0 -> {
                val glassTopFeatherSource = this.first as GlassTopFeatherSource?
                val mutableState = this.second as MutableState<Offset>
                val sharedKeyboardBackdrop = this.third as SharedKeyboardBackdrop
                val color = this.fourth as Color
                // In this branch the argument must be a DrawScope.
                val drawScope = obj as DrawScope
                val value: Float? = glassTopFeatherSource?.top?.value
                // Feather top relative to the bar's vertical offset
                val top: Float? = if (value != null) value - mutableState.value.y else null
                // Without a source the feather height falls back to 0.
                drawScope.drawUnderTopFeather(
                    top,
                    glassTopFeatherSource?.heightPx ?: 0.0f,
                    CandidateBarExternalSyntheticLambda129(sharedKeyboardBackdrop, color, this.factor, mutableState, 0)
                )
                Unit
            }
            else -> {
                // The ref's element is read only now, so the scope in effect at frame time is
                // used, not one fixed at construction.
                val objectRef = this.first as Ref.ObjectRef<AnimationScope<Any?, AnimationVector>>
                val f3 = this.factor
                val animation = this.second as Animation<Any?, AnimationVector>
                val animationState = this.third as AnimationState<Any?, AnimationVector>
                val function1 = this.fourth as AnimationScope<Any?, AnimationVector>.() -> Unit
                // In this branch the argument is the frame time as a Long.
                val longValue = obj as Long
                objectRef.element.doAnimationFrameWithScale(longValue, f3, animation, animationState, function1)
                Unit
            }
        }
    }
}
