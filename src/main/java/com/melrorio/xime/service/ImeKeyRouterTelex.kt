/*
 * Rewrites the Vietnamese word before the cursor as telex letters are typed. typeTelexLetter
 * parses the pending word into a syllable and picks a rewrite by the kind of letter: a tone key,
 * z, w, a/e/o or d. It then updates the shared VietnameseTelexState, so the next call can tell
 * whether the editor still shows telex's last output. The editor text is replaced and a new
 * CandidateState published only when the result differs from a plain append; otherwise the call
 * returns null and the caller types the letter.
 */
package com.melrorio.xime.service

import java.util.Collections

/** What telex last showed of the word being typed ([shown]) and the keys typed for it ([raw]). */
class VietnameseTelexState {
    /**
     * Every key typed for the word, kept so that an implausible result can fall back to showing
     * the keys as typed.
     */
    var raw: String = ""
    /**
     * Compared with the pending text on the next letter; a mismatch means the word was changed
     * outside telex.
     */
    var shown: String = ""
}

/**
 * A letter typed in Vietnamese ([RouteKeyPressNext]'s telex step): the word before the cursor is
 * rewritten with the marks and the tone the letter spells. Null when the word takes the letter as
 * it is, which the caller then types. Main thread.
 */
internal fun ImeKeyRouter.typeTelexLetter(current: CandidateState, key: String, isShifted: Boolean): CandidateState? {
    // A shifted key whose uppercase form is longer than one character stays as given; only ch[0]
    // is used below.
    val ch = if (isShifted)
        key.uppercase().takeIf { it.length == 1 } ?: key
    else key.lowercase()
    val pendingText = current.pendingEnglishText
    val telex = vietnameseTelex
    val typed = ch[0]
    // The key history restarts from the editor's word whenever that word no longer matches telex's
    // last output.
    if (pendingText != telex.shown) telex.raw = pendingText
    val candidate = pendingText + typed
    // Telex rewrite of the syllable: text to show, and whether the typed letter is kept literally
    val rewrite: Pair<String, Boolean>? = run {
        // A word that does not parse gets no rewrite.
        val syllable = VietnameseTelex.parse(pendingText) ?: return@run null
        val tone = syllable.tone
        val letters = syllable.letters
        val lower = typed.lowercaseChar()
        if (lower in "sfrxj") {
            if (syllable.hasVowel()) {
                // The letter's position in "sfrxj" is the tone number, from 0 for s to 4 for j; -1
                // below means no tone.
                val toneIndex = "sfrxj".indexOf(lower)
                // Typing the same tone key again removes the tone and keeps the letter
                if (tone == toneIndex) {
                    return@run VietnameseTelex.render(-1, letters) + typed to true
                }
                if (VietnameseTelex.plausible(toneIndex, letters)) {
                    return@run VietnameseTelex.render(toneIndex, letters) to false
                }
            }
        } else if (lower == 'z') {
            // z only clears an existing tone; on a word with no tone it falls through to no
            // rewrite.
            if (tone >= 0 && syllable.hasVowel()) {
                return@run VietnameseTelex.render(-1, letters) to false
            }
        } else if (lower == 'w') {
            val nucleus = VietnameseTelex.nucleus(letters)
            if (nucleus != null) {
                val (start, end) = nucleus
                // An adjacent u/ư then o/ơ pair that is not already ươ gets both letters horned
                // together. If that result is not plausible, no other w rule is tried.
                for (i in start until end - 1) {
                    val first = letters[i].char
                    val second = letters[i + 1].char
                    if (first in "u\u01b0" && second in "o\u01a1" &&
                        (first != '\u01b0' || second != '\u01a1')
                    ) {
                        val changed = ArrayList(letters)
                        changed[i] = letters[i].copy(char = '\u01b0')
                        changed[i + 1] = letters[i + 1].copy(char = '\u01a1')
                        if (VietnameseTelex.plausible(tone, changed)) {
                            return@run VietnameseTelex.render(tone, changed) to false
                        }
                        return@run null
                    }
                }
                // A second 'w' undoes the horn/breve
                if ((start until end).any { letters[it].char in "\u01b0\u01a1\u0103" }) {
                    // The undo map is applied to every letter of the word, not only to those in
                    // the nucleus.
                    val undone = letters.map {
                        it.copy(char = VietnameseTelex.HORN_UNDO[it.char] ?: it.char)
                    }
                    return@run VietnameseTelex.render(tone, undone) + typed to true
                }
                // Otherwise the first of u, o and a found in the nucleus gets the mark, provided
                // the changed nucleus is valid and plausible.
                for ((plain, horned) in listOf('u' to '\u01b0', 'o' to '\u01a1', 'a' to '\u0103')) {
                    val index = (start until end).firstOrNull { letters[it].char == plain } ?: continue
                    val changed = ArrayList(letters)
                    changed[index] = letters[index].copy(char = horned)
                    if (VietnameseTelex.validNucleus(changed) && VietnameseTelex.plausible(tone, changed)) {
                        return@run VietnameseTelex.render(tone, changed) to false
                    }
                }
            }
        } else if (lower == 'a' || lower == 'e' || lower == 'o') {
            val nucleus = VietnameseTelex.nucleus(letters)
            if (nucleus != null) {
                val (start, end) = nucleus
                val hatted = VietnameseTelex.HAT[lower]!!
                // A repeated vowel key removes an existing circumflex
                val hatIndex = (start until end).lastOrNull { letters[it].char == hatted }
                if (hatIndex != null) {
                    val changed = ArrayList(letters)
                    changed[hatIndex] = letters[hatIndex].copy(char = lower)
                    return@run VietnameseTelex.render(tone, changed) + typed to true
                }
                // The circumflex goes on the last plain copy of the vowel; for letters t, o and
                // the key o, it goes on index 1.
                val plainIndex = (start until end).lastOrNull { letters[it].char == lower }
                if (plainIndex != null) {
                    val changed = ArrayList(letters)
                    changed[plainIndex] = letters[plainIndex].copy(char = hatted)
                    if (VietnameseTelex.validNucleus(changed) && VietnameseTelex.plausible(tone, changed)) {
                        return@run VietnameseTelex.render(tone, changed) to false
                    }
                }
            }
            // a, e and o never reach the generic end; with no change they are typed plainly.
            return@run null
        } else if (lower == 'd') {
            // d acts only on a word that is exactly one letter.
            val letter = letters.singleOrNull()
            if (letter != null) {
                if (letter.char == 'd') {
                    return@run VietnameseTelex.render(-1, Collections.singletonList(letter.copy(char = '\u0111'))) to false
                }
                if (letter.char == '\u0111') {
                    return@run VietnameseTelex.render(-1, Collections.singletonList(letter.copy(char = 'd'))) + typed to true
                }
            }
        }
        null
    }
    if (rewrite == null) {
        telex.raw = telex.raw + typed
        var shown = candidate
        // With no rewrite, the appended word is shown. The raw keys are shown instead when the
        // appended word differs from the key history and does not parse as a plausible syllable.
        if (candidate != telex.raw &&
            VietnameseTelex.parse(candidate)?.let { VietnameseTelex.plausible(it.tone, it.letters) } != true
        ) {
            shown = telex.raw
        }
        telex.shown = shown
    } else {
        val (text, literal) = rewrite
        // An undo whose result is implausible yet still carries a tone or a marked letter shows
        // the raw keys rather than a half-undone word.
        val keepRaw = literal &&
            VietnameseTelex.parse(text)?.let { VietnameseTelex.plausible(it.tone, it.letters) } != true &&
            VietnameseTelex.parse(text)?.let { syllable ->
                syllable.tone >= 0 || syllable.letters.any { it.char in "\u0103\u00e2\u00ea\u00f4\u01a1\u01b0\u0111" }
            } == true
        if (keepRaw) {
            telex.raw = telex.raw + typed
            telex.shown = telex.raw
        } else if (literal) {
            // A clean undo makes its literal text the new key history, so later keys build on it.
            telex.raw = text
            telex.shown = text
        } else {
            // A mark or tone was applied: the key joins the history while the marked text is
            // shown.
            telex.raw = telex.raw + typed
            telex.shown = text
        }
    }
    val shown = telex.shown
    // Editor text is replaced only when the result differs from a plain append. If
    // replacing fails, telex state is reset and the letter is committed normally.
    if (shown != pendingText + ch) {
        // On success the pending text follows what the editor now shows, which keeps the match
        // check at the top in step.
        if (service.replaceBeforeCursor(pendingText, shown)) {
            val state = current.copy(pendingEnglishText = shown)
            service.candidateState.value = state
            return state
        }
        // Both fields are cleared so that the next letter restarts the history from the editor's
        // word.
        telex.raw = ""
        telex.shown = ""
    }
    // Null also covers a result equal to a plain append, which the caller then types itself.
    return null
}
