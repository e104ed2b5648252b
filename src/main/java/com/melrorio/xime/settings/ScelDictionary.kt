/*
 * Turns the bytes of a .scel file into its title and a list of words, each with pinyin and
 * frequency. Callers read the stream with readBounded, may test it with isScel, then call parse,
 * which requires isScel to hold. parse reads at fixed offsets: the title, then the pinyin table
 * into a map from index to syllable, then word groups from WORDS to the end, where every word in a
 * group shares that group's pinyin. Truncated data ends parsing early with the words read so far,
 * rather than failing.
 */
package com.melrorio.xime.settings

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Reader of Sogou cell dictionaries (.scel): the title and the words with their pinyin. */
object ScelDictionary {
    data class Word(val word: String, val pinyin: List<String>, val frequency: Int)

    data class Parsed(val title: String, val words: List<Word>)

    private val MAGIC = byteArrayOf(0x40, 0x15, 0, 0, 0x44, 0x43, 0x53, 0x01)
    private const val TITLE = 0x130
    private const val TYPE = 0x338
    private const val PINYIN_TABLE = 0x1540
    private const val WORDS = 0x2628

    /** Reads [input] whole, failing when it holds more than [maxBytes]. */
    fun readBounded(maxBytes: Int, input: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(64 * 1024)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            out.write(buffer, 0, read)
            // The size is checked after each write, so a stream of exactly maxBytes passes and one
            // more byte fails.
            if (out.size() > maxBytes) throw IOException("文件超过 ${maxBytes / 1024 / 1024} MiB")
        }
        return out.toByteArray()
    }

    /**
     * More than WORDS bytes keeps every fixed offset that parse reads inside the array.
     */
    fun isScel(bytes: ByteArray): Boolean =
        bytes.size > WORDS && MAGIC.indices.all { bytes[it] == MAGIC[it] }

    fun parse(bytes: ByteArray): Parsed {
        require(isScel(bytes)) { "不是搜狗细胞词库文件" }
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        // Cuts at the first NUL, so the padding of fixed-size fields is dropped.
        fun text(from: Int, length: Int): String =
            String(bytes, from, length, Charsets.UTF_16LE).substringBefore('\u0000').trim()
        val title = text(TITLE, TYPE - TITLE)
        // Pinyin table: a count, then index, length and the UTF-16 syllable for each.
        val syllables = HashMap<Int, String>()
        var count = buffer.getInt(PINYIN_TABLE)
        buffer.position(PINYIN_TABLE + 4)
        // Stops at the stated count or at WORDS, so a wrong count cannot run into the word area.
        while (count-- > 0 && buffer.position() < WORDS) {
            // Masking reads each short as unsigned, 0..65535, so 0xFFFF is 65535 rather than -1.
            val index = buffer.short.toInt() and 0xffff
            val length = buffer.short.toInt() and 0xffff
            if (buffer.position() + length > WORDS) break
            syllables[index] = text(buffer.position(), length)
            buffer.position(buffer.position() + length)
        }
        // Word groups: homophone count and pinyin indices, then each word with its extension
        // (whose first two bytes are the frequency).
        val words = ArrayList<Word>()
        buffer.position(WORDS)
        while (buffer.remaining() >= 4) {
            val same = buffer.short.toInt() and 0xffff
            val pinyinBytes = buffer.short.toInt() and 0xffff
            if (buffer.remaining() < pinyinBytes) break
            // pinyinBytes counts bytes at two per index, so 6 gives 3 syllables; an index missing
            // from the table becomes an empty string.
            val pinyin = (0 until pinyinBytes / 2).map { syllables[buffer.short.toInt() and 0xffff].orEmpty() }
            repeat(same) {
                // Returning here ends the whole parse with the words gathered so far.
                if (buffer.remaining() < 2) return Parsed(title, words)
                val wordBytes = buffer.short.toInt() and 0xffff
                if (buffer.remaining() < wordBytes + 2) return Parsed(title, words)
                val word = text(buffer.position(), wordBytes)
                buffer.position(buffer.position() + wordBytes)
                val extension = buffer.short.toInt() and 0xffff
                if (buffer.remaining() < extension) return Parsed(title, words)
                // The absolute get leaves the position alone for the skip that follows; an
                // extension under 2 bytes gives frequency 0.
                val frequency = if (extension >= 2) buffer.getShort(buffer.position()).toInt() and 0xffff else 0
                buffer.position(buffer.position() + extension)
                words.add(Word(word, pinyin, frequency))
            }
        }
        return Parsed(title, words)
    }
}
