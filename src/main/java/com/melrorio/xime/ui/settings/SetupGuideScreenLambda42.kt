/*
 * Turns one new value from a setup control into a fresh SetupMoreChoices and reports it through
 * onChange. invoke casts its untyped argument to the type its classId expects, rebuilds choices
 * through the eleven-argument copy with just that position replaced, and calls onChange once with
 * the result. The stored choices is never changed, so every call starts from the snapshot given at
 * construction rather than from what onChange last received. No branch replaces the fourth
 * position.
 */
package com.melrorio.xime.ui.settings

import com.melrorio.xime.model.FeedbackChoice
import com.melrorio.xime.model.SetupMoreChoices
import com.melrorio.xime.ui.keyboard.CornerInputChoice
import com.melrorio.xime.ui.keyboard.SpaceHoldAction

/**
 * Updates one property of [choices] and hands the copy to [onChange]; [classId] selects the property.
 * Every other property keeps its current value.
 */
public final class SetupGuideScreenLambda42 : Function1<Any?, Unit> {
    /**
     * Values 0 to 8 pick a branch; every other value, negative ones included, falls to the else
     * branch, which sets the sixth position.
     */
    val classId: Int
    val onChange: Function1<SetupMoreChoices, Unit>
    val choices: SetupMoreChoices

    constructor(onChange: Function1<SetupMoreChoices, Unit>, choices: SetupMoreChoices, classId: Int) {
        this.classId = classId
        this.onChange = onChange
        this.choices = choices
    }

    /**
     * A null or wrongly typed argument makes the cast throw before onChange is called, so the
     * listener never sees a partial update.
     */
    override fun invoke(o: Any?) {
        when (classId) {
            0 -> {
                // Replaces position 10 with the new GlideChoice.
                val choice = o as com.melrorio.xime.model.GlideChoice
                // Arguments are passed by position, so reordering the properties of
                // SetupMoreChoices would move each update onto a different property without any
                // compile error.
                onChange.invoke(
                    choices.copy(
                        choices.component1(), choices.component2(), choices.component3(), choices.component4(),
                        choices.component5(), choices.component6(), choices.component7(), choices.component8(),
                        choices.component9(), choice, choices.component11()
                    )
                )
            }
            1 -> {
                // Replaces position 7.
                val booleanValue = o as Boolean
                // For example, invoke(true) with classId 1 yields a copy equal to choices except
                // that its seventh component is true.
                onChange.invoke(
                    choices.copy(
                        choices.component1(), choices.component2(), choices.component3(), choices.component4(),
                        choices.component5(), choices.component6(), booleanValue, choices.component8(),
                        choices.component9(), choices.component10(), choices.component11()
                    )
                )
            }
            2 -> {
                // Replaces position 8 with the corner input choice.
                val choice = o as CornerInputChoice
                onChange.invoke(
                    choices.copy(
                        choices.component1(), choices.component2(), choices.component3(), choices.component4(),
                        choices.component5(), choices.component6(), choices.component7(), choice,
                        choices.component9(), choices.component10(), choices.component11()
                    )
                )
            }
            3 -> {
                // Replaces position 9.
                val booleanValue = o as Boolean
                onChange.invoke(
                    choices.copy(
                        choices.component1(), choices.component2(), choices.component3(), choices.component4(),
                        choices.component5(), choices.component6(), choices.component7(), choices.component8(),
                        booleanValue, choices.component10(), choices.component11()
                    )
                )
            }
            4 -> {
                // Replaces position 11, the last argument of copy.
                val booleanValue = o as Boolean
                onChange.invoke(
                    choices.copy(
                        choices.component1(), choices.component2(), choices.component3(), choices.component4(),
                        choices.component5(), choices.component6(), choices.component7(), choices.component8(),
                        choices.component9(), choices.component10(), booleanValue
                    )
                )
            }
            5 -> {
                // Replaces position 1; here the new value is passed in place of component1().
                val action = o as SpaceHoldAction
                onChange.invoke(
                    choices.copy(
                        action, choices.component2(), choices.component3(), choices.component4(),
                        choices.component5(), choices.component6(), choices.component7(), choices.component8(),
                        choices.component9(), choices.component10(), choices.component11()
                    )
                )
            }
            6 -> {
                // Replaces position 2.
                val booleanValue = o as Boolean
                onChange.invoke(
                    choices.copy(
                        choices.component1(), booleanValue, choices.component3(), choices.component4(),
                        choices.component5(), choices.component6(), choices.component7(), choices.component8(),
                        choices.component9(), choices.component10(), choices.component11()
                    )
                )
            }
            7 -> {
                // Replaces position 3.
                val booleanValue = o as Boolean
                onChange.invoke(
                    choices.copy(
                        choices.component1(), choices.component2(), booleanValue, choices.component4(),
                        choices.component5(), choices.component6(), choices.component7(), choices.component8(),
                        choices.component9(), choices.component10(), choices.component11()
                    )
                )
            }
            8 -> {
                // Replaces position 5 with the feedback choice.
                val choice = o as FeedbackChoice
                onChange.invoke(
                    choices.copy(
                        choices.component1(), choices.component2(), choices.component3(), choices.component4(),
                        choice, choices.component6(), choices.component7(), choices.component8(),
                        choices.component9(), choices.component10(), choices.component11()
                    )
                )
            }
            else -> {
                // Replaces position 6; also taken for any classId above 8 or below 0.
                val booleanValue = o as Boolean
                onChange.invoke(
                    choices.copy(
                        choices.component1(), choices.component2(), choices.component3(), choices.component4(),
                        choices.component5(), booleanValue, choices.component7(), choices.component8(),
                        choices.component9(), choices.component10(), choices.component11()
                    )
                )
            }
        }
    }
}
