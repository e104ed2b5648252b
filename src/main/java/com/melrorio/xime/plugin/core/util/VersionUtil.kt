package com.melrorio.xime.plugin.core.util

/** Plugin version strings compared part by part as numbers: "1.10" is after "1.9", and "1.2" equals "1.2.0". */
object VersionUtil {
    fun compare(first: String, second: String): Int {
        val a = parts(first)
        val b = parts(second)
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0L }.compareTo(b.getOrElse(i) { 0L })
            if (diff != 0) return diff
        }
        return 0
    }

    /** The numeric parts of "v1.4.2-rc": [1, 4, 2]; a part without digits counts as 0. */
    private fun parts(version: String): List<Long> =
        version.trim().removePrefix("v").substringBefore('-').split('.')
            .map { part -> part.takeWhile(Char::isDigit).toLongOrNull() ?: 0L }
}
