/*
 * Maps opening brackets and curly quotes to their closers and detects an empty pair around the
 * caret. Also holds a shared counter and a 300 ms main-thread deferral.
 */
package com.melrorio.xime.service

import android.os.Handler
import android.os.Looper

object PairedSymbols {

    val pairs: Map<String, String> = mapOf(
        "“" to "”",
        "‘" to "’",
        "（" to "）",
        "(" to ")",
        "《" to "》",
        "〈" to "〉",
        "「" to "」",
        "『" to "』",
        "【" to "】",
        "〔" to "〕",
        "〖" to "〗",
        "［" to "］",
        "[" to "]",
        "｛" to "｝",
        "{" to "}"
    )


    val closings: Set<String> = pairs.values.toSet()

    fun isEmptyPairAround(before: CharSequence?, after: CharSequence?): Boolean {
        val b = before?.lastOrNull()?.toString() ?: return false
        // Returns true only when the character before the caret opens a known pair and the text
        // after starts with its closer. For example, before "a（" with after "）b" gives true; null,
        // empty or unpaired input gives false.
        val a = after?.startsWith(pairs[b] ?: return false) ?: return false
        return a
    }

    @Volatile
    var commitGeneration: Long = 0L

    val deferCaretCheck: (() -> Unit) -> Unit =
        { block -> Handler(Looper.getMainLooper()).postDelayed({ block() }, 300L) }
}
