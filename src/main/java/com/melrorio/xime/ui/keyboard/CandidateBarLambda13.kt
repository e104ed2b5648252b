/*
 * Six small callbacks are built around one captured Int and chosen by classId: an IntOffset with x
 * set to the value, speaker-id equality tests (branches 1 to 3 are identical), value ± delta as a
 * sequence, or the value applied as a text colour.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.unit.IntOffset
import com.melrorio.xime.ui.caption.SpeakerUi
import com.melrorio.xime.ui.settings.TypingTrialTextTarget

class CandidateBarLambda13(
    @JvmField val value: Int,
    @JvmField val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> IntOffset(value, 0)
            1 -> (p1 as SpeakerUi).id == value
            2 -> (p1 as SpeakerUi).id == value
            3 -> (p1 as SpeakerUi).id == value
            4 -> {
                val delta = p1 as Int
                // A value of 5 and a delta of 2 yield the sequence 7, 3.
                arrayOf(value + delta, value - delta).asSequence()
            }
            else -> {
                (p1 as TypingTrialTextTarget).setTextColor(value)
                Unit
            }
        }
    }
}
