/*
 * One function object holding many small single-argument callbacks, with the branch chosen by
 * jvmClass. Each branch casts p1 to its own expected type, so a mismatched argument throws
 * ClassCastException. The branches cover line parsing and formatting for tab- and space-separated
 * text, field extraction, handwriting-candidate filters and building glide prompts. Branch 16
 * writes into T9GlideMemory.choices; the others only return values.
 */
package com.melrorio.xime.glide

import com.melrorio.xime.clipboard.sync.WindowsDevices
import com.melrorio.xime.clipboard.sync.WindowsPeer
import com.melrorio.xime.handwriting.HandwritingCandidate
import com.melrorio.xime.handwriting.training.ContributePromptDeck
import kotlinx.coroutines.launch

class T9GlideLambda2(private val jvmClass: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (jvmClass) {
            0 -> {
                val value = p1 as T9Glide.LineReading
                value.pinyin
            }
            1 -> {
                p1 as WindowsPeer
                WindowsDevices.scope.launch { }
                Unit
            }
            2 -> {
                val it = p1 as WindowsPeer
                it.name
            }
            3 -> {
                // Masking with 0xFF gives two lowercase hex digits for negative bytes too: -1
                // becomes "ff".
                val it = p1 as Byte
                "%02x".format(it.toInt() and 0xFF)
            }
            4 -> {
                val uri = p1 as String
                // Throws on an empty string.
                uri.first().toString()
            }
            5 -> {
                val line = p1 as String
                // Blank lines and lines starting with '#' are skipped. "好 12" becomes ("好", 12). A
                // non-integer second field or a double space gives null.
                if (line.isBlank() || line.startsWith("#")) null else {
                    val fields = line.trim().split(' ')
                    val count = fields.getOrNull(1)?.toIntOrNull()
                    count?.let { fields[0] to it }
                }
            }
            6 -> {
                val line = p1 as String
                val tab = line.indexOf('\t')
                // A tab at the start or end gives null, so key and value are both non-empty; the
                // value may contain more tabs.
                if (tab <= 0 || tab >= line.length - 1) null else line.substring(0, tab) to line.substring(tab + 1)
            }
            7 -> {
                // Joins an entry back into the key-tab-value form that branch 6 reads.
                val (key, value) = p1 as Map.Entry<String, String>
                "$key\t$value"
            }
            8 -> {
                val local = p1 as String
                local.trim()
            }
            9 -> {
                val local = p1 as String
                local.isNotEmpty()
            }
            10 -> {
                p1 as String
                GlideLexicon
                null
            }
            11 -> {
                val local = p1 as String
                local.trim()
            }
            12 -> {
                val readings = p1 as List<String>
                readings.size == 1
            }
            13 -> {
                val readings = p1 as List<String>
                readings[0]
            }
            14 -> {
                val (_, candidate) = p1 as Pair<String, String>
                candidate
            }
            15 -> {
                val (code, word) = p1 as Map.Entry<String, String>
                "$code\t$word\n"
            }
            16 -> {
                val line = p1 as String
                val split = line.indexOf('\t')
                if (split > 0 && split < line.length - 1) {
                    // Same tab rule as branch 6; any earlier set for that key is replaced by a
                    // one-element set.
                    T9GlideMemory.choices[line.substring(0, split)] = linkedSetOf(line.substring(split + 1))
                }
                Unit
            }
            17 -> {
                val it = p1 as HandwritingCandidate
                val score = it.score
                val char = it.char
                // Exactly one code point, which handles surrogate pairs, and it must be
                // ideographic; a NaN or negative score fails.
                char.isNotEmpty() && char.codePointCount(0, char.length) == 1 &&
                    Character.isIdeographic(char.codePointAt(0)) && score.isFinite() && score >= 0f
            }
            18 -> {
                val it = p1 as HandwritingCandidate
                it.char
            }
            19 -> {
                val (answer, _) = p1 as Pair<String, Float>
                answer
            }
            20 -> {
                val char = (p1 as HandwritingCandidate).char
                // Accepts a single ASCII letter or digit only.
                char.length == 1 && (char[0] in 'a'..'z' || char[0] in 'A'..'Z' || char[0] in '0'..'9')
            }
            21 -> {
                val score = (p1 as HandwritingCandidate).score
                score.isFinite() && score >= 0f
            }
            22 -> {
                val char = (p1 as HandwritingCandidate).char
                char
            }
            23 -> {
                val (length, score) = p1 as Pair<Int, Float>
                // Unlike branches 17 and 21, a score of zero is rejected.
                score > 0f && score.isFinite() && length >= 0
            }
            24 -> {
                val fields = p1 as List<String>
                fields[0] == "word"
            }
            25 -> {
                val fields = p1 as List<String>
                fields.size >= 2 && fields[1].isNotBlank()
            }
            26 -> {
                val fields = p1 as List<String>
                // The third field, with spaces removed, must match PINYIN_LETTERS; otherwise no
                // prompt is made, and the trimmed second field becomes the prompt text.
                val literal = fields.getOrNull(2)?.replace(" ", "")?.takeIf { it.matches(ContributePromptDeck.PINYIN_LETTERS) }
                literal?.let { ContributePromptDeck.GlidePrompt(it, fields[1].trim()) }
            }
            27 -> {
                val prompt = p1 as ContributePromptDeck.GlidePrompt
                prompt.letters
            }
            28 -> {
                val local = p1 as String
                local.trim()
            }
            else -> {
                val answer = p1 as String
                // Kept only when the whole word matches ENGLISH_WORD, contains a HAS_VOWEL match
                // and is not in ENGLISH_BLOCK.
                ContributePromptDeck.ENGLISH_WORD.matches(answer) && ContributePromptDeck.HAS_VOWEL.containsMatchIn(answer) && answer !in ContributePromptDeck.ENGLISH_BLOCK
            }
        }
    }
}
