/*
 * Holds the arguments of one composable call in untyped fields and replays that call when Compose
 * invokes it with a Composer. classId chooses the target: 0 is StatusRow_sW7UJKQ, 1 is
 * ModalBottomSheetDialog_sW7UJKQ, and any other value is ReorderableToolbar_8V94_ZQ. Each branch
 * casts arg0, arg2 and arg3 back to the types its target expects, while arg1 and content pass
 * through unchanged.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.animation.core.Animatable
import androidx.compose.material3.CardKt
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import com.melrorio.xime.ui.keyboard.MenuBarKt

class CaptionScreenLambda156(
    val arg0: Any?,
    val arg1: Long,
    val arg2: Any?,
    val arg3: Any?,
    val content: ComposableLambdaImpl,
    val flags: Int,
    val classId: Int,
) : Function2<Composer, Int, Unit> {
    
    /**
     * Reorders the dialog's arguments into the slots branch 1 reads: shape goes to arg0, dim to
     * arg1, scale to arg2 and captured to arg3, with classId fixed at 1.
     */
    constructor(captured: () -> Unit, dim: Long, shape: ModalBottomSheetProperties, scale: Animatable<Float, *>, content: ComposableLambdaImpl, flags: Int) : this(shape, dim, scale, captured, content, flags, 1)
    
    // classId picks which composable the captured arguments are forwarded to
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        // Each target receives the stored flags with the low bit set, passed through
        // updateChangedFlags, as its changed mask.
        val capturedChanged = updateChangedFlags(flags or 1)
        when (classId) {
            0 -> {
                StatusRow_sW7UJKQ(arg0 as String, arg1, arg2 as String, arg3 as () -> Unit, content, composer, capturedChanged)
            }
            1 -> {
                CardKt.ModalBottomSheetDialog_sW7UJKQ(
                    arg3 as () -> Unit, arg1, arg0 as ModalBottomSheetProperties,
                    arg2 as Animatable<Float, *>, content, composer, capturedChanged
                )
            }
            else -> {
                MenuBarKt.ReorderableToolbar_8V94_ZQ(arg0 as List<*>,
                    arg1, arg2 as (Any?) -> Unit, arg3 as Modifier, content, composer, capturedChanged)
            }
        }
    }
}
