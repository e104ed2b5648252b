/*
 * Offers email-domain completions: text typed after an ASCII or full-width at sign selects known
 * domains by prefix, and isSuggestionList recognizes a candidate list made only of them.
 */
package com.melrorio.xime.service

internal object EmailSuffixes {
    val DOMAINS = listOf(
        "qq.com", "163.com", "gmail.com", "126.com", "outlook.com",
        "foxmail.com", "icloud.com", "hotmail.com", "sina.com", "yahoo.com",
    )
    val pattern = Regex("[A-Za-z0-9._%+-]+([@＠])([A-Za-z0-9.-]*)$")
    val DOTS = setOf(".", "。", "．")

    /**
     * For "bob@gm" this returns "gm"; with no at sign before the cursor it returns null.
     */
    fun typedDomain(beforeCursor: CharSequence?): String? =
        beforeCursor?.let(pattern::find)?.groupValues?.get(2)

    fun matching(prefix: String): ArrayList<String> =
        DOMAINS.filterTo(ArrayList()) { it.length > prefix.length && it.startsWith(prefix, true) }

    fun isSuggestionList(candidates: List<String>): Boolean =
        candidates.isNotEmpty() && candidates.all { it in DOMAINS }
}
