/*
 * Serves two callbacks over one HandwritingInputSession. With classId 0 it registers closing of
 * the session on a DisposableEffectScope. With any other classId it fills accessibility semantics
 * from the session.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription

class HandwritingKeyboardLayoutKtExternalSyntheticLambda14(
    val session: HandwritingInputSession,
    val classId: Int
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        val i = classId
        val session = session
        when (i) {
            // o must be a DisposableEffectScope here; any other value makes the cast throw
            // ClassCastException.
            0 -> {
                // Disposes the handwriting session when the effect leaves the composition
                return (o as DisposableEffectScope).onDispose { session.close() }
            }
            else -> {
                val receiver = o as SemanticsPropertyReceiver
                receiver.contentDescription = "手写区域"
                // The state description follows session.phase, so accessibility services hear the
                // current phase while the content description stays a fixed label.
                receiver.stateDescription = session.phase.description
                return Unit
            }
        }
    }
}
