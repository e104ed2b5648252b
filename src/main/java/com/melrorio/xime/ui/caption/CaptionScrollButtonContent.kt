package com.melrorio.xime.ui.caption

import androidx.camera.camera2.pipe.RequestsKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.vector.ImageVector
import kotlin.math.MathKt

class CaptionScrollButtonContent(
    val state: MutableIntState,
    val kind: Int
) : (Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        val flags = changed as Int
        val composer1 = composer as GapComposer
        if (composer1.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
            // Kind 0 shows a down arrow, and any other kind a right arrow.
            val imageVector: ImageVector = when (kind) {
                0 -> MathKt.getKeyboardArrowDown()
                else -> RequestsKt.getKeyboardArrowRight()
            }
            // The click handler is made once for this slot and reused, so recomposition passes the
            // button the same instance.
            var onClick = composer1.rememberedValue()
            if (onClick == Composer.Empty) {
                // Each click adds one to state.
                onClick = CaptionCounterIncrement(state, if (kind == 0) 0 else 1)
                composer1.updateRememberedValue(onClick)
            }
            CaptionFloat.CaptionButton_Jte45do(
                "回到最新", null, imageVector, 2, 0.0f,
                0L, 0, false, onClick as () -> Unit, composer1, 100666374, 242
            )
        } else {
            composer1.skipToGroupEnd()
        }
        return Unit
    }
}
