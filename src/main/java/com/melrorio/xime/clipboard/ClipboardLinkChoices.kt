/*
 * Turns clipboard items into a flat list of choices. For each item not marked sensitive, the first
 * link is found and trimmed, tracking query parameters are removed, and a Bilibili BV id is taken
 * from the path. Up to three digit runs outside links and dates are then added. All extracted
 * choices, in item order, come before every original text, and each choice carries the index of
 * its source item.
 */
package com.melrorio.xime.clipboard

/**
 * Extracts links, Bilibili BV ids and numbers from clipboard items as extra
 * choices, placed before the original clipboard texts.
 */
object ClipboardLinkChoices {
    /**
     * source is the index of the item in the list given to expandItems; extracted is false only
     * for an item's own text.
     */
    data class Choice(val source: Int, val text: String, val extracted: Boolean)

    private val linkPattern =
            Regex(
                    "(?:https?://|www\\.|(?<![\\w.])(?:b23\\.tv|bili2233\\.cn)/)[^\\s<>\"'，。、；：！？（）【】「」《》“”‘’]+",
                    RegexOption.IGNORE_CASE
            )
    /**
     * Maps each closing bracket to its opener so normalizeLink can tell whether a trailing bracket
     * belongs to the link.
     */
    private val closers = mapOf(')' to '(', ']' to '[', '}' to '{')
    /**
     * Matches an optional plus, then digits, then any groups of two or more digits each after one
     * space or hyphen. The atomic group stops it backing off to a shorter run. In 3.14 nothing
     * matches: the 3 fails the decimal lookahead, 14 fails the lookbehind, and 4 touches a digit.
     */
    private val numberPattern =
            Regex(
                    "(?<![0-9A-Za-z+])(?<![0-9][.,])(?>\\+?[0-9]+(?:[ \\-][0-9]{2,})*)(?![0-9A-Za-z])(?![.,][0-9])"
            )
    /**
     * Dates are blanked before numbers are searched; otherwise numberPattern would join year,
     * month and day into one digit run through the hyphens.
     */
    private val datePattern =
            Regex(
                    "(?<![0-9])[0-9]{4}\\s*[-/.年]\\s*[0-9]{1,2}\\s*[-/.月]\\s*[0-9]{1,2}(?![0-9])\\s*日?"
            )
    /**
     * Only these query keys survive on Bilibili links that keepParam treats as trackable.
     */
    private val bilibiliKeep = setOf("p", "t")
    /**
     * Compared against the lowercased key in keepParam, so case in the link does not matter.
     */
    private val trackingExact =
            setOf(
                    "fbclid",
                    "gclid",
                    "dclid",
                    "gbraid",
                    "wbraid",
                    "msclkid",
                    "igshid",
                    "igsh",
                    "mc_cid",
                    "mc_eid",
                    "_hsenc",
                    "_hsmi",
                    "yclid",
                    "spm",
                    "spm_id_from",
                    "vd_source",
                    "unique_k",
                    "share_source",
                    "share_medium",
                    "share_plat",
                    "share_session_id",
                    "share_tag",
                    "share_from",
                    "share_id",
                    "sharer_shareid",
                    "sharer_shareinfo",
                    "sharer_shareinfo_first",
                    "xhsshare",
                    "app_platform",
                    "app_version",
                    "ignoreengage",
            )
    private val trackingPrefixes = listOf("utm_")
    /**
     * BV1 plus nine letters or digits, not inside a longer alphanumeric run.
     */
    private val bvPattern = Regex("(?<![0-9A-Za-z])BV1[0-9A-Za-z]{9}(?![0-9A-Za-z])")

    /** Finds the first link and drops trailing punctuation and unbalanced closing brackets. */
    private fun normalizeLink(raw: String): String? {
        val matched = linkPattern.find(raw)
        if (matched != null) {
            var url = matched.value
            var end = url.length
            // Trims from the end one character at a time. For text ending in (b)). the dot goes
            // first. The last ) then has one ( against two ) and goes too. The next ) is balanced
            // at one each, so trimming stops.
            while (end > 0) {
                val ch = url[end - 1]
                val opening = closers[ch]
                val trim =
                        if (opening != null) {
                            url.take(end).count { it == opening } <
                                    url.take(end).count { it == ch }
                        } else {
                            ch in ".,;:!?"
                        }
                if (!trim) break
                end -= 1
            }
            url = url.take(end)
            if (url.length <= 4) return null
            return url
        }
        return null
    }

    /**
     * With no :// the whole string counts as starting at the host. Path, query, fragment, user
     * info before @ and port are cut off, and the result is lowercased.
     */
    fun host(raw: String): String =
            raw.substringAfter("://", raw)
                    .substringBefore('/')
                    .substringBefore('?')
                    .substringBefore('#')
                    .substringAfterLast('@')
                    .substringBefore(':')
                    .lowercase()

    /**
     * Any subdomain of bilibili.com counts, but the two short-link hosts must match exactly.
     */
    fun isBilibili(host: String): Boolean =
            host == "bilibili.com" || host.endsWith(".bilibili.com") ||
                    host == "b23.tv" || host == "bili2233.cn"

    private fun keepParam(
            item: String,
            bilibili: Boolean,
            host: String,
    ): Boolean {
        // A parameter without = is judged by its whole text as the key.
        val key = item.substringBefore('=', item).lowercase()
        // On trackable Bilibili links this is a whitelist, so every key other than p and t is
        // dropped. Elsewhere the rules below act as a blacklist.
        if (bilibili) return key in bilibiliKeep
        if (key in trackingExact || trackingPrefixes.any(key::startsWith)) return false
        // si is dropped only on these hosts and their subdomains; on any other host it is kept.
        if (key == "si" &&
                        listOf("youtube.com", "youtu.be", "spotify.com").any {
                            host == it || host.endsWith(".$it")
                        }
        ) return false
        return true
    }

    fun expandItems(items: List<ClipboardItem>): List<Choice> {
        val extracted =
                items.map { item ->
                    if (item.sensitive) return@map item.text to emptyList<String>()
                    val source = item.text
                    val normalized = normalizeLink(source)
                    val links =
                            if (normalized == null) {
                                emptyList()
                            } else {
                                // The fragment is split off first, so a ? inside it is not read as
                                // the start of a query.
                                val hash = normalized.indexOf('#')
                                val fragment =
                                        if (hash >= 0) normalized.substring(hash) else ""
                                val base =
                                        if (hash >= 0) normalized.substring(0, hash)
                                        else normalized
                                val query = base.indexOf('?')
                                val cleaned =
                                        if (query < 0) normalized
                                        else {
                                            val prefix = base.substring(0, query)
                                            val host = host(prefix)
                                            val isBili = isBilibili(host)
                                            // Short-link hosts always use the Bilibili whitelist.
                                            // bilibili.com and its subdomains use it only for
                                            // video/ and bangumi/play/ paths; other Bilibili pages
                                            // get the general tracking rules.
                                            val bilibiliTrackable =
                                                    when {
                                                        !isBili -> false
                                                        host == "b23.tv" || host == "bili2233.cn" ->
                                                                true
                                                        else -> {
                                                            val afterHost =
                                                                    prefix.substringAfter(
                                                                            "://",
                                                                            prefix
                                                                    )
                                                                            .substringAfter('/', "")
                                                            afterHost.startsWith("video/") ||
                                                                    afterHost.startsWith(
                                                                            "bangumi/play/"
                                                                    )
                                                        }
                                                    }
                                            // Empty segments from && or a trailing & are dropped,
                                            // and kept parameters stay in their order. For
                                            // ?p=2&spm_id_from=x&vd_source=y on a video path only
                                            // p=2 survives.
                                            val kept =
                                                    base.substring(query + 1)
                                                            .split('&')
                                                            .filter { it.isNotEmpty() }
                                                            .filter { param ->
                                                                keepParam(param, bilibiliTrackable, host)
                                                            }
                                            // If every parameter is removed, the ? is dropped as
                                            // well, leaving prefix plus fragment.
                                            prefix +
                                                    (if (kept.isEmpty()) ""
                                                    else "?" + kept.joinToString("&")) +
                                                    fragment
                                        }
                                // The BV id is looked for only in the path, between host and query
                                // or fragment, of the cleaned link.
                                val bv =
                                        if (isBilibili(host(cleaned))) {
                                            bvPattern
                                                    .find(
                                                            cleaned
                                                                    .substringAfter("://", cleaned)
                                                                    .substringAfter('/', "")
                                                                    .substringBefore('?')
                                                                    .substringBefore('#')
                                                    )
                                                    ?.value
                                        } else null
                                // Each candidate is offered only if it differs from the trimmed
                                // clipboard text. So a clipboard holding an already clean Bilibili
                                // video link yields just its BV id.
                                listOf(
                                        cleaned.takeIf { it != source.trim() },
                                        bv?.takeIf { it != cleaned && it != source.trim() }
                                )
                                        .filterNotNull()
                                        .distinct()
                            }
                    // Every link is blanked, not only the first, and then dates, so digits inside
                    // them are never offered as numbers.
                    val textWithoutExtractedParts =
                            datePattern.replace(source.replace(linkPattern, " "), " ")
                    // Spaces and hyphens are stripped before comparing. A clipboard holding only
                    // 12345 gives no number choice. At most three distinct numbers follow the link
                    // choices.
                    val values =
                            links +
                                    numberPattern
                                            .findAll(textWithoutExtractedParts)
                                            .map { it.value.replace(Regex("[ -]"), "") }
                                            .filter { it != source.trim() }
                                            .distinct()
                                            .take(3)
                                            .toList()
                    // This final distinct drops a number that equals the cleaned link or BV id.
                    source to values.distinct()
                }
        // Two passes: items A and B with extracted values a1 and b1 give a1, b1, A, B.
        val ordered = buildList {
            extracted.forEachIndexed { source, (_, values) ->
                values.forEach { add(Choice(source, it, true)) }
            }
            extracted.forEachIndexed { source, (text, _) -> add(Choice(source, text, false)) }
        }
        return ordered
    }

    /**
     * Runs the full expansion just to count, so it costs as much as expandItems.
     */
    fun extractedCount(items: List<ClipboardItem>): Int = expandItems(items).count { it.extracted }
}
