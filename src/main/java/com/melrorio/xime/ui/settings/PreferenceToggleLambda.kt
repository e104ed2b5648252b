/*
 * Turns one switch's new Boolean value into a saved preference change. The classId chosen at
 * construction picks which field of the captured KeyboardInputPreferences is replaced in a copy,
 * and that copy is saved with the captured Context. Ids 0 to 16 each name one field, and any other
 * id falls through to associationEnabled. Every call starts from the preferences held at
 * construction, so an instance does not pick up values saved by its own earlier calls.
 */
package com.melrorio.xime.ui.settings

import android.content.Context

import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.save

// 设置页开关：只改写一个布尔选项并保存
class PreferenceToggleLambda(
    private val preferences: KeyboardInputPreferences,
    private val context: Context,
    private val classId: Int
) : Function1<Any?, Unit> {

    /**
     * The argument must be a Boolean; a null or other value makes the cast throw before copy or
     * save runs, so nothing is written.
     */
    override fun invoke(p1: Any?) {
        when (classId) {
            0 -> {
                val enabled = p1 as Boolean

                // Only fuzzyNL is passed to copy, so the copy takes the rest of its fields from
                // the captured preferences.
                val newPreferences = preferences.copy(fuzzyNL = enabled)
                newPreferences.save(context)
            }

            1 -> {
                val enabled = p1 as Boolean

                // Example: with classId 1 and the switch turned on, the saved copy has
                // traditionalChinese true, and the fuzzy options are as captured.
                val newPreferences = preferences.copy(traditionalChinese = enabled)
                newPreferences.save(context)
            }

            2 -> {
                val enabled = p1 as Boolean

                val newPreferences = preferences.copy(fuzzyZZh = enabled)
                newPreferences.save(context)
            }

            3 -> {
                val enabled = p1 as Boolean

                val newPreferences = preferences.copy(fuzzyCCh = enabled)
                newPreferences.save(context)
            }

            4 -> {
                val enabled = p1 as Boolean

                val newPreferences = preferences.copy(fuzzySSh = enabled)
                newPreferences.save(context)
            }

            5 -> {
                val enabled = p1 as Boolean

                // The fuzzy options are split across ids 0, 2 to 5 and 12 to 14, so the position
                // of a switch on the page does not give its id.
                val newPreferences = preferences.copy(fuzzyEnEng = enabled)
                newPreferences.save(context)
            }

            6 -> {
                val enabled = p1 as Boolean

                val newPreferences = preferences.copy(englishAutoSpace = enabled)
                newPreferences.save(context)
            }

            7 -> {
                val enabled = p1 as Boolean

                val newPreferences = preferences.copy(englishAutoCapitalize = enabled)
                newPreferences.save(context)
            }

            8 -> {
                val enabled = p1 as Boolean

                val newPreferences = preferences.copy(englishAutoCorrect = enabled)
                newPreferences.save(context)
            }

            9 -> {
                val enabled = p1 as Boolean

                val newPreferences = preferences.copy(englishPrediction = enabled)
                newPreferences.save(context)
            }

            10 -> {
                val enabled = p1 as Boolean

                val newPreferences = preferences.copy(englishDoubleSpacePeriod = enabled)
                newPreferences.save(context)
            }

            11 -> {
                val enabled = p1 as Boolean

                val newPreferences = preferences.copy(englishLearnWords = enabled)
                newPreferences.save(context)
            }

            12 -> {
                val enabled = p1 as Boolean

                val newPreferences = preferences.copy(fuzzyFH = enabled)
                newPreferences.save(context)
            }

            13 -> {
                val enabled = p1 as Boolean

                val newPreferences = preferences.copy(fuzzyRL = enabled)
                newPreferences.save(context)
            }

            14 -> {
                val enabled = p1 as Boolean

                val newPreferences = preferences.copy(fuzzyAnAng = enabled)
                newPreferences.save(context)
            }

            15 -> {
                // Ids 15 and 16 follow the same copy-and-save pattern for the key popup and the
                // number row.
                val flag = p1 as Boolean
                val newPrefs = preferences.copy(
                    showKeyPopup = flag
                )
                newPrefs.save(context)
            }

            16 -> {
                val flag = p1 as Boolean
                val newPrefs = preferences.copy(
                    showNumberRow = flag
                )
                newPrefs.save(context)
            }

            else -> {
                // Reached for 17 and for any larger or negative id, so an id outside 0 to 16
                // changes associationEnabled.
                val enabled = p1 as Boolean

                val newPreferences = preferences.copy(associationEnabled = enabled)
                newPreferences.save(context)
            }
        }
    }

}
