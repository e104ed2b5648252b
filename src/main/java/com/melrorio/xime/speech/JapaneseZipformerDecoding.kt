/*
 * Holds one decoded result: the text, plus its token and timestamp lists.
 */
package com.melrorio.xime.speech

internal object JapaneseZipformerDecoding {
    data class Output(val text: String, val tokens: List<String>, val timestamps: List<Double>)
}
