/*
 * Tests GlideDecoder on a QWERTY grid of key centres. A path through a word's keys must decode to
 * that word first, taken from the lexicon, and a zero-length tap must decode to nothing. With an
 * empty lexicon, the syllable list must supply the word, marked as not from the lexicon.
 */
package com.melrorio.xime.glide

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GlideDecoderTest {
    // A QWERTY keyboard with 100-pixel keys.
    private val keyboard = GlideKeyboard(
        100f,
        listOf("qwertyuiop", "asdfghjkl", "zxcvbnm").withIndex().flatMap { (row, keys) ->
            keys.mapIndexed { i, c -> c to ((i + 0.5f + row * 0.5f) * 100f to (row + 0.5f) * 100f) }
        }.toMap(),
    )

    /**
     * Turns a word into the x and y arrays of its key centres. The first test passes "helo"
     * because gliding over a double letter gives only one point.
     */
    private fun path(word: String): Pair<FloatArray, FloatArray> {
        val points = word.map { keyboard.centers.getValue(it) }
        return FloatArray(points.size) { points[it].first } to FloatArray(points.size) { points[it].second }
    }

    @Test
    fun aGestureThroughAWordsKeysDecodesToThatWordFirst() {
        val decoder = GlideDecoder(keyboard, listOf("the", "hello", "help", "world"), 1.5f, null, 0.5f)
        val (xs, ys) = path("helo")
        val words = decoder.decode(xs, ys, 3)
        assertEquals("hello", words.first().word)
        assertTrue(words.first().fromLexicon)
        // A tap (no length) is no glide.
        assertEquals(emptyList<GlideCandidate>(), decoder.decode(floatArrayOf(50f, 50f), floatArrayOf(50f, 50f), 3))
    }

    @Test
    fun syllableReadsFillInWordsTheLexiconLacks() {
        val decoder = GlideDecoder(keyboard, emptyList(), 1.5f, listOf("ni", "hao", "nihao"), 0.5f)
        val (xs, ys) = path("nihao")
        val words = decoder.decode(xs, ys, 3)
        assertEquals(words.toString(), "nihao", words.first().word)
        assertEquals(false, words.first().fromLexicon)
    }
}
