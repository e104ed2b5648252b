package com.melrorio.xime.rime

/** The 14-key layout: letters paired on shared keys, each key typed as its first letter. */
val merged14Groups: List<String> =
    listOf("qw", "er", "ty", "ui", "op", "as", "df", "gh", "jk", "l", "zx", "cv", "bn", "m")

private fun merged14GroupOf(ch: Char): String? = merged14Groups.firstOrNull { ch.lowercaseChar() in it }

/** The code key Rime gets for a tap on the group key [key]. */
fun merged14TapKey(key: String): String =
    key.firstOrNull()?.let { merged14GroupOf(it)?.first()?.toString() } ?: key

/** What the editor shows for a tap on the group key [key]: the group's first letter. */
fun merged14TapDisplay(key: String): String = merged14TapKey(key)

/**
 * The code keys that type [text] on the 14-key layout (separators kept); null when a letter has
 * no key or the keys are not those of [input].
 */
fun merged14KeysOf(text: String, input: String): String? {
    val keys = StringBuilder()
    for (ch in text) {
        keys.append(if (ch == ' ' || ch == '\'') ch else merged14GroupOf(ch)?.first() ?: return null)
    }
    val typed = keys.toString()
    return typed.takeIf { it.filter(Char::isLetter) == input.filter(Char::isLetter) }
}

/** Taps on letter keys of a merged (14-key) layout. */
object MergedLetterInput {
    /** Whether [key] is a letter group key (of a merged layout). */
    fun isGroup(key: String, merged: Boolean): Boolean =
        merged && key.length == 1 && merged14GroupOf(key[0]) != null

    /**
     * What a tap on [key] types: on a merged layout its group's code key, else [commitValue];
     * upper case when [upper].
     */
    fun tapValue(key: String, commitValue: String, merged: Boolean, upper: Boolean): String {
        val value = if (isGroup(key, merged)) merged14TapKey(key) else commitValue
        return if (upper) value.uppercase() else value
    }
}
