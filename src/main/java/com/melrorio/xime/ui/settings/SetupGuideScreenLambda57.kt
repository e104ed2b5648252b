/*
 * Turns one new value from a setup question into a fresh SetupAnswers and reports it through
 * onChange. invoke casts its untyped argument to the type its classId expects, then calls the
 * eleven-argument copy with components of the stored answers everywhere except one position.
 * answers itself is never modified, so each call builds on the value captured at construction. No
 * branch replaces positions 6, 10 or 11.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.model.KeyboardWay
import com.melrorio.xime.model.SetupAnswers
import com.melrorio.xime.model.TypingWay
import com.melrorio.xime.model.VoiceUse

/**
 * Updates one property of [answers] and hands the copy to [onChange]; [classId] selects the property.
 * Every other property keeps its current value.
 */
public final class SetupGuideScreenLambda57 : Function1<Any?, Unit> {
    /**
     * Values 0 to 6 pick a branch; any other value falls to the else branch, which replaces
     * position 3.
     */
    val classId: Int
    val onChange: Function1<SetupAnswers, Unit>
    val answers: SetupAnswers

    constructor(onChange: Function1<SetupAnswers, Unit>, answers: SetupAnswers, classId: Int) {
        this.classId = classId
        this.onChange = onChange
        this.answers = answers
    }

    /**
     * A null or mistyped argument makes the cast throw before onChange runs.
     */
    override fun invoke(o: Any?) {
        when (classId) {
            0 -> {
                // Replaces position 4 with the typing way.
                val way = o as TypingWay
                // For example, with classId 0 and a TypingWay argument, the result equals answers
                // except in its fourth component.
                onChange.invoke(
                    answers.copy(
                        answers.component1(), answers.component2(), answers.component3(), way,
                        answers.component5(), answers.component6(), answers.component7(), answers.component8(),
                        answers.component9(), answers.component10(), answers.component11()
                    )
                )
            }
            1 -> {
                // Replaces position 8.
                val booleanValue = o as Boolean
                onChange.invoke(
                    answers.copy(
                        answers.component1(), answers.component2(), answers.component3(), answers.component4(),
                        answers.component5(), answers.component6(), answers.component7(), booleanValue,
                        answers.component9(), answers.component10(), answers.component11()
                    )
                )
            }
            2 -> {
                // The string is stored as given, without trimming or validation, and replaces
                // position 9.
                val s = o as String
                onChange.invoke(
                    answers.copy(
                        answers.component1(), answers.component2(), answers.component3(), answers.component4(),
                        answers.component5(), answers.component6(), answers.component7(), answers.component8(),
                        s, answers.component10(), answers.component11()
                    )
                )
            }
            3 -> {
                // Same handling as the previous branch, but the string replaces position 5.
                val s = o as String
                onChange.invoke(
                    answers.copy(
                        answers.component1(), answers.component2(), answers.component3(), answers.component4(),
                        s, answers.component6(), answers.component7(), answers.component8(),
                        answers.component9(), answers.component10(), answers.component11()
                    )
                )
            }
            4 -> {
                // Replaces position 7 with the keyboard way.
                val way = o as KeyboardWay
                onChange.invoke(
                    answers.copy(
                        answers.component1(), answers.component2(), answers.component3(), answers.component4(),
                        answers.component5(), answers.component6(), way, answers.component8(),
                        answers.component9(), answers.component10(), answers.component11()
                    )
                )
            }
            5 -> {
                // Replaces position 2.
                val booleanValue = o as Boolean
                onChange.invoke(
                    answers.copy(
                        answers.component1(), booleanValue, answers.component3(), answers.component4(),
                        answers.component5(), answers.component6(), answers.component7(), answers.component8(),
                        answers.component9(), answers.component10(), answers.component11()
                    )
                )
            }
            6 -> {
                // Replaces position 1; the new value is passed in place of component1().
                val use = o as VoiceUse
                onChange.invoke(
                    answers.copy(
                        use, answers.component2(), answers.component3(), answers.component4(),
                        answers.component5(), answers.component6(), answers.component7(), answers.component8(),
                        answers.component9(), answers.component10(), answers.component11()
                    )
                )
            }
            else -> {
                // Replaces position 3; also reached for classId 7 or any value outside 0 to 6.
                val booleanValue = o as Boolean
                onChange.invoke(
                    answers.copy(
                        answers.component1(), answers.component2(), booleanValue, answers.component4(),
                        answers.component5(), answers.component6(), answers.component7(), answers.component8(),
                        answers.component9(), answers.component10(), answers.component11()
                    )
                )
            }
        }
    }
}
