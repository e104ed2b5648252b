/*
 * Orders syllable options by digitLength, largest first, so the longest spelling leads; equal
 * lengths compare as 0.
 */
package com.melrorio.xime.rime

class SyllableOptionDigitLengthDescending<T> : java.util.Comparator<T9InputController.SyllableOption> {
    override fun compare(a: T9InputController.SyllableOption, b: T9InputController.SyllableOption): Int =
            b.digitLength.compareTo(a.digitLength)
}
