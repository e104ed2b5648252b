/*
 * Describes one double pinyin layout and turns it into Rime configuration text. It holds the keys
 * for special initials, finals, whole-syllable codes and remapped one-letter initials. code()
 * encodes one syllable into its two keys. algebra(), schema(), pauseSchema(), cnEnTable(),
 * collisions(), keyLabels() and umlautInitials() are all built on code(). schema() edits a
 * flypy-based schema text into this scheme's schema, and pauseSchema() builds a separate pause
 * schema. Both require problems() to be empty first; pauseSchema() also accepts FLYPY itself. The
 * companion holds the syllable and final tables, the built-in schemes, and FLYPY_DECODE, which is
 * derived from FLYPY.code().
 */
package com.melrorio.xime.settings

import java.util.Locale
import java.util.regex.Matcher
import org.json.JSONObject

/**
 * 双拼方案：声母、韵母、零声母与单字母声母的键位数据，
 * 以及据此生成 Rime 方案文本的逻辑。
 */
data class DoublePinyinScheme(
    val id: String,
    val name: String,
    val initials: Map<String, Char>,
    val finals: Map<String, Char>,
    /** 整音节直接映射，如 `"" to "aa"`。键为 Rime 拼音音节。 */
    val zero: Map<String, String>,
    /** 单字母声母的键位替换（字母 → 按键）。*/
    val plainInitials: Map<Char, Char> = emptyMap(),
    /** 方案自带的键盘布局名，没有则为 null。*/
    val ownLayout: String? = null,
) {
    /**
     * True when any final is assigned ';'. This flag extends the Rime alphabet, the xlit targets,
     * the key class, the T9 digit-5 group and keyLabels() with the semicolon.
     */
    val usesSemicolon: Boolean get() = ';' in finals.values

    /** 拼写运算（speller/algebra）规则列表。*/
    fun algebra(): List<String> = buildList {
        // Placed before every other rule, so the spelling xx is removed before any transform can
        // produce or consume it.
        add("erase/^xx$/")
        // Only added when umlautInitials() returns at least one letter.
        umlautInitials().takeIf { it.isNotEmpty() }?.let { add("derive/^([" + it + "") }
        for (syllable in ZERO_SYLLABLES) {
            // Keys are written as upper circled letters so later rules that match plain Latin
            // letters leave them alone; the final xlit maps UPPER_CIRCLED back to a–z. getValue
            // throws if zero lacks any ZERO_SYLLABLES entry.
            val code = zero.getValue(syllable).map { ImportManager.upperCircled(it) }.joinToString("")
            add("xform/^${syllable}$/$code/")
        }
        // One rule per final keeps the captured initial ($1) and appends the circled final key;
        // every FINALS entry must be in finals or getValue throws.
        for (final_ in FINALS) {
            add("" + final_ + "$/$1" + ImportManager.upperCircled(finals.getValue(final_)) + "/")
        }
        // Special initials are rewritten only at the start of the spelling, and initials must
        // contain each of them.
        for (initial in SPECIAL_INITIALS) {
            add("xform/^$initial/${ImportManager.upperCircled(initials.getValue(initial))}/")
        }
        // Sorting by source letter makes the rule order stable; for lxsq17 the order is c, k, p,
        // r, s, z. Targets are circled, so no remap rewrites another remap's output.
        for ((source, target) in plainInitials.toSortedMap()) {
            add("xform/^$source/${ImportManager.upperCircled(target)}/")
        }
        // Both sides must have equal length: 26 circled letters map to a–z, and when a semicolon
        // is used, U+24EA is appended and maps to ';', giving 27 and 27.
        add("xlit/" + UPPER_CIRCLED + if (usesSemicolon) "\u24ea/abcdefghijklmnopqrstuvwxyz;/" else "/abcdefghijklmnopqrstuvwxyz/")
    }

    /** 某个拼音音节的双拼码，无法编码时为 null。*/
    fun code(spelling: String): String? {
        // A whole-syllable code takes precedence over splitting the spelling into initial and
        // final.
        val zeroCode = zero[spelling]
        if (zeroCode != null) return zeroCode
        // A two-letter special initial is tried first; otherwise the first letter is used if it
        // passes the character check; otherwise the syllable cannot be encoded.
        val initial = SPECIAL_INITIALS.firstOrNull(spelling::startsWith)
            ?: spelling.take(1).takeIf { it.isNotEmpty() && it[0] in "" }
            ?: return null
        val final = spelling.substring(initial.length)
        val finalKey = finals[final] ?: return null
        // Special initials use their assigned key. One-letter initials use the plainInitials remap
        // or the letter itself; for lxsq17 a syllable starting with p puts h in the first
        // position.
        val initialKey = if (initial.length == 2) initials[initial] ?: return null else plainInitials[initial[0]] ?: initial[0]
        return "$initialKey$finalKey"
    }

    /**
     * Converts a cn_en table written in flypy codes to this scheme's codes;
     * entries whose code cannot be converted are dropped.
     */
    fun cnEnTable(source: String): String {
        val lines = ArrayList<String>()
        // CRLF is normalised so the "\t" and prefix checks see plain LF lines; the result is
        // joined with LF only.
        for (line in source.replace("\r\n", "\n").lines()) {
            var kept: String? = line
            // The database name header is rewritten to a name built from this scheme's id with a
            // .txt ending.
            if (line.startsWith("#@/db_name")) {
                kept = "" + ("" + id) + ".txt"
            } else if (!line.startsWith("#") && '\t' in line) {
                // limit = 2 keeps everything after the first split point in the code part.
                val (text, fullCode) = line.split(*charArrayOf(), limit = 2)
                val converted = StringBuilder()
                var index = 0
                var codeIndex = 0
                // The line is dropped unless the loop reaches the end of the text with the whole
                // code consumed.
                kept = null
                while (true) {
                    if (index >= text.length) {
                        // Leftover code letters also drop the entry: text "ab" with code "abc"
                        // stops with codeIndex 2, not 3.
                        if (codeIndex == fullCode.length) kept = "$text\t$converted"
                        break
                    }
                    val letter = text[index]
                    // A Latin letter must match the next code character ignoring case, and the
                    // code column's own case is kept; a mismatch drops the entry.
                    if (letter in 'a'..'z' || letter in 'A'..'Z') {
                        // Latin letters are copied from the code column as they are
                        if (codeIndex < fullCode.length && fullCode[codeIndex].equals(letter, ignoreCase = true)) {
                            converted.append(fullCode[codeIndex])
                            codeIndex++
                            index++
                            continue
                        }
                        break
                    }
                    // Characters of this set are optional in the code column: they are copied only
                    // when the code repeats them, and skipped otherwise.
                    if (letter in "") {
                        if (codeIndex < fullCode.length && fullCode[codeIndex] == letter) {
                            converted.append(letter)
                            codeIndex++
                        }
                        index++
                        continue
                    }
                    // Every other character takes two flypy keys, re-encoded for this scheme
                    val end = codeIndex + 2
                    // minOf keeps substring inside the code, so a one-character tail yields a
                    // short pair rather than an exception.
                    val pair = fullCode.substring(codeIndex, minOf(end, fullCode.length))
                    // The flypy pair is decoded to a syllable and re-encoded with this scheme's
                    // code(); failure at either step drops the entry.
                    var mapped = FLYPY_DECODE[pair.lowercase(Locale.ROOT)]?.let { code(it) } ?: break
                    // An uppercase first flypy key carries over as an uppercase first key in the
                    // converted code.
                    if (pair[0].isUpperCase() && mapped.isNotEmpty()) {
                        mapped = mapped[0].uppercaseChar() + mapped.substring(1)
                    }
                    converted.append(mapped)
                    // If the pair was short, end passes the code length, so the check at the end
                    // of the text fails and the entry is dropped.
                    codeIndex = end
                    index++
                }
            }
            kept?.let(lines::add)
        }
        return lines.joinToString("\n")
    }

    /** Codes shared by more than one syllable, with those syllables. */
    fun collisions(): Map<String, List<String>> =
        SYLLABLES.groupBy { code(it) }
            .filterKeys { it != null }
            .filterValues { it.size > 1 }
            .mapKeys { it.key as String }

    /**
     * For each key a–z, plus ';' when used, pairs the first special initial on that key (null if
     * none) with every final on that key, in FINALS order.
     */
    fun keyLabels(): Map<Char, Pair<String?, List<String>>> {
        val keys = ('a'..'z') + listOfNotNull(if (usesSemicolon) ';' else null)
        return keys.associateWith { key ->
            SPECIAL_INITIALS.firstOrNull { initials[it] == key } to FINALS.filter { finals[it] == key }
        }
    }

    /** Rime schema text for the pause schema built from this scheme's algebra. */
    fun pauseSchema(): String {
        // FLYPY is exempt because its id double_pinyin_flypy does not match ID_PATTERN; any other
        // invalid scheme throws IllegalArgumentException.
        require(this == FLYPY || valid())
        val rimeId = "cyime_pause_$id"
        // The pause algebra is this scheme's algebra, then the separator rules, then the five fuzz
        // rules, each written as a YAML list item under algebra.
        val algebraText = (algebra() + separatorRules() + PAUSE_RULES).joinToString("") { "  - $it\n" }
        return buildString {
            append("").append(rimeId).append("\nschema:\n  schema_id: ").append(rimeId).append("")
            append(rimeId)
            // The speller allows space and apostrophe as delimiters and turns on correction,
            // without a user dictionary.
            append("\n  enable_user_dict: false\n  enable_correction: true\nspeller:\n  alphabet: zyxwvutsrqponmlkjihgfedcba\n  delimiter: \" '\"\n  algebra:\n")
            append(algebraText)
        }
    }

    /**
     * Encodes "shuang" and "pin" joined by an apostrophe, using "?" for a syllable that cannot be
     * encoded.
     */
    fun preview(): String = listOf("shuang", "pin").joinToString("'") { code(it) ?: "?" }

    /** True when [problems] finds nothing. */
    fun valid(): Boolean = problems().isEmpty()

    /** 面向用户的方案问题列表，为空表示方案可用。*/
    fun problems(): List<String> {
        val problems = mutableListOf<String>()
        // isBlank rejects empty and whitespace-only names, and length counts UTF-16 units.
        if (name.isBlank() || name.length > 32) problems += "方案名称需要 1 至 32 个字"
        // matches requires the whole id to fit ID_PATTERN, not just a substring.
        if (!ID_PATTERN.matches(id)) problems += "方案编号无效"
        for (initial in SPECIAL_INITIALS) {
            val key = initials[initial]
            // A missing or non a–z key is reported, and the conflict check for that initial is
            // skipped.
            if (key == null || key !in 'a'..'z') {
                problems += initial + ""
                continue
            }
            // Reports a clash when a one-letter initial, after any remap, lands on this special
            // initial's key.
            if ("".any { (plainInitials[it] ?: it) == key }) {
                problems += initial + "" + key.uppercaseChar() + "" + key.uppercaseChar() + ""
            }
        }
        val initialKeys = SPECIAL_INITIALS.mapNotNull { initials[it] }
        // mapNotNull drops missing keys, so a missing key also shrinks the set and adds this
        // problem. Keys v, v, u give size 2, which is less than 3.
        if (initialKeys.toSet().size < SPECIAL_INITIALS.size) problems += ""
        val missingFinals = FINALS.filter { final_ ->
            finals[final_]?.let { it in 'a'..'z' || it == ';' } != true
        }.takeIf { it.isNotEmpty() }
        missingFinals?.let { problems += "这些韵母还没有按键：${it.joinToString("")}" }
        val missingZeros = ZERO_SYLLABLES.filter { syllable ->
            zero[syllable]?.matches(Regex("")) != true
        }.takeIf { it.isNotEmpty() }
        missingZeros?.let { problems += "这些零声母音节需要两个字母的编码：${it.joinToString("")}" }
        return problems
    }

    /** Render the user-facing Rime schema. */
    fun schema(oldText: String): String {
        // Throws IllegalArgumentException unless problems() is empty.
        require(valid())
        val text = oldText.replace("\r\n", "\n")
        // (?ms) lets . cross lines, and the lazy match stops before the next unindented line. A
        // schema section with no later top-level key finds nothing and throws.
        val schemaRange = Regex("(?ms)^schema:\\n.*?(?=^\\S)").find(text)?.range
            ?: error("小鹤双拼方案缺少 schema 段")
        var schema = text.substring(schemaRange)
        // Besides the id, this inserts the language and input_scheme lines right after schema_id.
        schema = schema.replaceFirst(Regex("(?m)^  schema_id: .*$"), "  schema_id: $id\n  language: zh\n  input_scheme: double_pinyin")
        // The name is JSON-quoted for YAML, and quoteReplacement stops '$' or '\\' in it being
        // read as group references.
        schema = schema.replaceFirst(Regex("(?m)^  name: .*$"), Matcher.quoteReplacement("  name: ${JSONObject.quote(name)}"))
        // The whole indented description block is replaced; the wording depends on whether the
        // scheme has its own layout.
        schema = schema.replaceFirst(
            Regex("(?m)^  description: \\|\\n(?:    .*\\n)*"),
            if (ownLayout == null)
                "  description: |\n    CyIME 双拼方案（由键位表生成），词库、符号与按键排列和小鹤双拼相同。\n"
            else "  description: |\n    CyIME 双拼方案（由键位表生成），自带键盘；词库、符号和小鹤双拼相同。\n",
        )
        // Confirms the schema_id replacement happened; otherwise the template had no schema_id
        // line.
        if ("  schema_id: $id\n" !in schema) error("小鹤双拼方案缺少 schema_id")
        var edited = buildString(text.length) {
            append(text, 0, schemaRange.first)
            append(schema)
            // IntRange.last is inclusive, so copying resumes at last + 1.
            append(text, schemaRange.last + 1, text.length)
        }

        // The speller algebra list is replaced with this scheme's rules plus the separator rules.
        edited = replaceList(edited, "speller", "algebra", algebra() + separatorRules())
        if (usesSemicolon) {
            // Groups 2 and 4 capture optional quotes, so `  alphabet: "zyx"` becomes `  alphabet:
            // "zyx;"`. If ';' is already present, nothing changes.
            val alphabet = Regex("(?m)^(  alphabet: )(\"?)([^\\s#\"]+)(\"?)").find(edited)
                ?: error("小鹤双拼方案缺少 alphabet")
            if (';' !in alphabet.groupValues[3]) {
                edited = edited.replaceRange(alphabet.range, buildString {
                    append(alphabet.groupValues[1])
                    append(alphabet.groupValues[2])
                    append(alphabet.groupValues[3])
                    append(';')
                    append(alphabet.groupValues[4])
                })
            }
        }

        val keyClass = if (usesSemicolon) "" else ""
        val rules = buildList {
            // Inserts a space after every two keys that are followed by another key, so a long key
            // run is shown in pairs.
            add("xform/($keyClass{2})(?=$keyClass)/$1 /")
            for (syllable in ZERO_SYLLABLES) {
                // A whole-syllable code bounded by start, space or apostrophe is replaced by its
                // circled syllable.
                add("xform/(^|[ '])${zero.getValue(syllable)}(?=$|[ '])/$1${ImportManager.lowerCircled(syllable)}/")
            }
            val grouped = linkedMapOf<Pair<Char, Char>, String>()
            for (spelling in SYLLABLES) {
                if (spelling in zero) continue
                val spellingCode = code(spelling) ?: continue
                val initial = SPECIAL_INITIALS.firstOrNull(spelling::startsWith) ?: spelling.take(1)
                // putIfAbsent keeps the first syllable in SYLLABLES order for each code pair and
                // stores only its residual final.
                grouped.putIfAbsent(spellingCode[0] to spellingCode[1], spelling.substring(initial.length))
            }
            if (plainInitials.isEmpty()) {
                // Without remaps, codes with the same final key and residual share one rule whose
                // character class lists their initial keys sorted.
                grouped.entries.groupBy({ it.key.second to it.value }) { it.key.first }
                    .forEach { (finalCode, initialKeys) ->
                        val (finalKey, residual) = finalCode
                        add("xform/(^|[ '])([${initialKeys.sorted().joinToString("")}])$finalKey(?=$|[ '])/$1$2${ImportManager.lowerCircled(residual)}/")
                    }
            } else {
                // With remaps the first key is not the spelled letter, so each code gets its own
                // rule, again keeping the first syllable per code.
                val plainByCode = linkedMapOf<String, String>()
                for (spelling in SYLLABLES) {
                    if (spelling in zero) continue
                    plainByCode.putIfAbsent(code(spelling) ?: continue, spelling)
                }
                for ((code, spelling) in plainByCode) {
                    val initial = SPECIAL_INITIALS.firstOrNull(spelling::startsWith)
                    // A special-initial syllable keeps its raw first key here; the special initial
                    // rule below turns that key into the circled initial.
                    add("xform/(^|[ '])$code(?=$|[ '])/$1${if (initial == null) ImportManager.lowerCircled(spelling) else code[0] + ImportManager.lowerCircled(spelling.substring(initial.length))}/")
                }
            }
            umlautInitials().takeIf { it.isNotEmpty() }?.let { add("xform/(^|[ '])([$it])${finals.getValue("")}(?=$|[ '])/$1$2${ImportManager.lowerCircled("")}/") }
            // Runs after the syllable rules: it only rewrites a special initial key not followed
            // by another key. Keys already turned into circled letters no longer count.
            for (initial in SPECIAL_INITIALS) add("xform/(^|[ '])${initials.getValue(initial)}(?!$keyClass)/$1${ImportManager.lowerCircled(initial)}/")
            add("xlit/$LOWER_CIRCLED/abcdefghijklmnopqrstuvwxyz/")
            // Removes whitespace between two uppercase letters, joining capitals that the pairing
            // rule split apart.
            add("xform/(?<=[A-Z])\\s(?=[A-Z])//")
        }
        // The preedit_format list under translator is replaced.
        val replacedEdited = replaceList(edited, "translator", "preedit_format", rules)
        val prism = Regex("(?m)^  prism: double_pinyin_flypy\\b.*$")
        if (!prism.containsMatchIn(replacedEdited)) error("小鹤双拼方案缺少 prism")
        // The chained replace calls bind tighter than +, so they apply only to replacedEdited and
        // not to the id prefix. They retarget the prism, user dictionary and pause schema ids.
        return "" + id + "\n" + replacedEdited
            .replace(prism, "  prism: $id")
            .replace("user_dict: en_dicts/cn_en_flypy", "user_dict: en_dicts/" + ("" + id))
            .replace("cyime_pause_${FLYPY.id}", "cyime_pause_$id")
    }

    fun separatorRules(): List<String> {
        val syllables = listOf("", "", "")
        return buildList {
            // Each of the three whole-syllable codes also derives its syllable followed by an
            // apostrophe.
            for (syllable in syllables) add("derive/^${zero.getValue(syllable)}$/$syllable'/")
            // Any spelling of two or more characters gets an abbreviation of its first character
            // plus an apostrophe, so "ab" also yields "a'".
            add("abbrev/^(.).+$/$1'/")
        }
    }

    internal fun t9Digits(): List<Pair<String, Int>> =
        if (usesSemicolon) {
            // A used semicolon joins the digit 5 group; all other groups are unchanged.
            T9_DIGITS.map { (letters, digit) -> (if (digit == 5) "$letters;" else letters) to digit }
        } else {
            T9_DIGITS
        }

    /**
     * Initials whose code with this final key is not taken by any syllable;
     * empty when the two finals share a key.
     */
    fun umlautInitials(): String {
        // Returns empty when that final has no key.
        val umlaut = finals[""] ?: return ""
        if (finals[""] == umlaut) return ""
        // Collects every code produced by the syllable table, so a candidate letter is kept only
        // when its code with the umlaut key is unused.
        val used = SYLLABLES.mapNotNull { code(it) }.toHashSet()
        return "".filter { "$it$umlaut" !in used }
    }

    override fun toString() = "DoublePinyinScheme(id=$id, name=$name, initials=$initials, finals=$finals, zero=$zero, plainInitials=$plainInitials, ownLayout=$ownLayout)"

    companion object {
        /**
         * The alternation lists the built-in ids except double_pinyin_flypy. Custom ids need
         * exactly 32 lowercase hex digits after custom_shuangpin_.
         */
        val ID_PATTERN = Regex(
            "double_pinyin_shoudao|double_pinyin_ziranma|double_pinyin_znabc|double_pinyin_jiajia|double_pinyin_microsoft|double_pinyin_lxsq17|custom_shuangpin_[a-f0-9]{32}",
        )

        /**
         * Order matters because code() and schema() take the first special initial that prefixes
         * the spelling.
         */
        val SPECIAL_INITIALS = listOf("", "", "")
        val FINALS = listOf(
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
        )
        val ZERO_SYLLABLES =
            listOf("", "", "", "", "", "", "", "", "", "", "", "")

        // Circled Latin letters U+24B6.. and U+24D0..
        val UPPER_CIRCLED = String(CharArray(26) { (it + 9398).toChar() })
        /**
         * Each string has 26 characters in a–z order, so xlit maps them position by position.
         */
        val LOWER_CIRCLED = String(CharArray(26) { (it + 9424).toChar() })

        /**
         * Five fuzz rules for every two-letter code: "ab" also matches "a", "b", "aab", "abb" and
         * "ba".
         */
        val PAUSE_RULES = ArrayList(
            buildList { for (t in listOf("$1", "$2", "$1$1$2", "$1$2$2", "$2$1")) add("fuzz/^([a-z])([a-z])$/$t/") }
        )

        /**
         * Group 1 takes everything before the last _custom_pinyin_ suffix, and group 2 takes that
         * suffix with its 32 hex digits.
         */
        val LAYOUT_VARIANT = Regex("(.+)_(custom_pinyin_[a-f0-9]{32})")

        val K14_GROUPS = listOf(
            "" to 'Q', "" to 'E', "" to 'T', "" to 'U', "" to 'O', "" to 'A',
            "" to 'D', "" to 'G', "" to 'J', "" to 'Z', "" to 'C', "" to 'B',
        )

        /**
         * Digit groups of a phone keypad.
         */
        val T9_DIGITS = listOf(
            "" to 2, "" to 3, "" to 4, "" to 5,
            "" to 6, "pqrs" to 7, "" to 8, "wxyz" to 9,
        )

        val SYLLABLES = "".split(*charArrayOf())

        /**
         * This is the template scheme: schema() looks for its prism and pause schema id and
         * replaces them with this scheme's.
         */
        val FLYPY = DoublePinyinScheme(
            "double_pinyin_flypy", "",
            mapOf("" to 'v', "" to 'i', "" to 'u'),
            mapOf(
                "" to 'a', "" to 'o', "" to 'e', "" to 'i', "" to 'u', "" to 'v', "" to 'd', "" to 'w',
                "" to 'v', "" to 'c', "" to 'z', "" to 'q', "" to 'p', "" to 't', "" to 't', "" to 'j',
                "" to 'f', "" to 'b', "" to 'y', "" to 'h', "" to 'g', "" to 'k', "" to 's', "" to 'x',
                "" to 'x', "" to 'o', "" to 'n', "" to 'm', "" to 'r',
                "iang" to 'l', "uang" to 'l', "iong" to 's', "" to 'k',
            ),
            mapOf(
                "" to "aa", "" to "oo", "" to "ee", "" to "", "" to "", "" to "",
                "" to "", "" to "", "" to "", "" to "", "" to "", "" to "",
            ),
        )

        /**
         * In this list, only microsoft assigns ';' to a final, so it is the only one here where
         * usesSemicolon is true.
         */
        val BUILTINS = listOf(
            FLYPY,
            DoublePinyinScheme(
                "double_pinyin_shoudao", "",
                mapOf("" to 'v', "" to 'i', "" to 'e'),
                mapOf(
                    "" to 'a', "" to 'o', "" to 'e', "" to 'i', "" to 'u', "" to 'v', "" to 'l', "" to 'm',
                    "" to 'v', "" to 'd', "" to 's', "" to 'q', "" to 'r', "" to 'l', "" to 'b', "" to 'j',
                    "" to 'k', "" to 'c', "" to 'z', "" to 'y', "" to 'f', "" to 'g', "" to 'h', "" to 'k',
                    "" to 'w', "" to 'o', "" to 'p', "" to 'n', "" to 't',
                    "iang" to 'x', "uang" to 'x', "iong" to 'h', "" to 'g',
                ),
                mapOf(
                    "" to "aa", "" to "oo", "" to "", "" to "", "" to "", "" to "",
                    "" to "", "" to "", "" to "", "" to "", "" to "", "" to "",
                ),
            ),
            DoublePinyinScheme(
                "double_pinyin_ziranma", "",
                mapOf("" to 'v', "" to 'i', "" to 'u'),
                mapOf(
                    "" to 'a', "" to 'o', "" to 'e', "" to 'i', "" to 'u', "" to 'v', "" to 'l', "" to 'z',
                    "" to 'v', "" to 'k', "" to 'b', "" to 'q', "" to 'x', "" to 't', "" to 't', "" to 'j',
                    "" to 'f', "" to 'n', "" to 'p', "" to 'h', "" to 'g', "" to 'y', "" to 's', "" to 'w',
                    "" to 'w', "" to 'o', "" to 'c', "" to 'm', "" to 'r',
                    "iang" to 'd', "uang" to 'd', "iong" to 's', "" to 'y',
                ),
                mapOf(
                    "" to "aa", "" to "oo", "" to "ee", "" to "", "" to "", "" to "",
                    "" to "", "" to "", "" to "", "" to "", "" to "", "" to "",
                ),
            ),
            DoublePinyinScheme(
                "double_pinyin_znabc", "",
                mapOf("" to 'a', "" to 'e', "" to 'v'),
                mapOf(
                    "" to 'a', "" to 'o', "" to 'e', "" to 'i', "" to 'u', "" to 'v', "" to 'l', "" to 'q',
                    "" to 'm', "" to 'k', "" to 'b', "" to 'r', "" to 'x', "" to 'm', "" to 'm', "" to 'j',
                    "" to 'f', "" to 'c', "" to 'n', "" to 'h', "" to 'g', "" to 'y', "" to 's', "" to 'd',
                    "" to 'd', "" to 'o', "" to 'z', "" to 'w', "" to 'p',
                    "iang" to 't', "uang" to 't', "iong" to 's', "" to 'c',
                ),
                mapOf(
                    "" to "", "" to "oo", "" to "", "" to "", "" to "", "" to "",
                    "" to "", "" to "", "" to "", "" to "", "" to "", "" to "",
                ),
            ),
            DoublePinyinScheme(
                "double_pinyin_jiajia", "",
                mapOf("" to 'v', "" to 'u', "" to 'i'),
                mapOf(
                    "" to 'a', "" to 'o', "" to 'e', "" to 'i', "" to 'u', "" to 'v', "" to 's', "" to 'w',
                    "" to 'v', "" to 'd', "" to 'p', "" to 'n', "" to 'm', "" to 'x', "" to 'x', "" to 'f',
                    "" to 'r', "" to 'l', "" to 'z', "" to 'g', "" to 't', "" to 'q', "" to 'y', "" to 'b',
                    "" to 'b', "" to 'o', "" to 'k', "" to 'j', "" to 'c',
                    "iang" to 'h', "uang" to 'h', "iong" to 'y', "" to 'x',
                ),
                mapOf(
                    "" to "aa", "" to "oo", "" to "ee", "" to "", "" to "", "" to "",
                    "" to "", "" to "", "" to "", "" to "", "" to "", "" to "",
                ),
            ),
            DoublePinyinScheme(
                "double_pinyin_microsoft", "",
                mapOf("" to 'v', "" to 'i', "" to 'u'),
                mapOf(
                    "" to 'a', "" to 'o', "" to 'e', "" to 'i', "" to 'u', "" to 'y', "" to 'l', "" to 'z',
                    "" to 'v', "" to 'k', "" to 'b', "" to 'q', "" to 'x', "" to 't', "" to 't', "" to 'j',
                    "" to 'f', "" to 'n', "" to 'p', "" to 'h', "" to 'g', "" to ';', "" to 's', "" to 'w',
                    "" to 'w', "" to 'o', "" to 'c', "" to 'm', "" to 'r',
                    "iang" to 'd', "uang" to 'd', "iong" to 's', "" to 'y',
                ),
                mapOf(
                    "" to "", "" to "oo", "" to "", "" to "", "" to "", "" to "",
                    "" to "", "" to "", "" to "", "" to "", "" to "", "" to "",
                ),
            ),
        )

        /**
         * lxsq17 is the only scheme with plainInitials, so schema() takes the per-code branch for
         * it. Its ownLayout also selects the second description text.
         */
        val ALL_BUILTINS = BUILTINS + listOf(
            DoublePinyinScheme(
                "double_pinyin_lxsq17", "",
                mapOf("" to 'z', "" to 'c', "" to 's'),
                mapOf(
                    "" to 'h', "" to 'x', "" to 'w', "" to 'j', "" to 'd', "" to 'x', "" to 'l', "" to 'g',
                    "" to 'c', "" to 'b', "" to 'f', "" to 'f', "" to 'm', "" to 'l', "" to 'l', "" to 'n',
                    "" to 's', "" to 's', "" to 'g', "" to 'z', "" to 'y', "" to 'y', "" to 't', "" to 'h',
                    "" to 'h', "" to 'm', "" to 'z', "" to 'q', "" to 'x',
                    "iang" to 'c', "uang" to 'q', "iong" to 'b', "" to 'x',
                ),
                mapOf(
                    "" to "", "" to "", "" to "", "" to "", "" to "", "" to "",
                    "" to "", "" to "", "" to "", "" to "", "" to "", "" to "",
                ),
                plainInitials = mapOf('p' to 'h', 'k' to 'j', 'r' to 'n', 'z' to 'w', 'c' to 'f', 's' to 'm'),
                ownLayout = "qwerty_lxsq17",
            ),
        )

        // Flypy code → syllable; when codes collide the syllable sorted last wins
        val FLYPY_DECODE = hashMapOf<String, String>().also { reverse ->
            for (syllable in SYLLABLES.sortedBy { it.length }) reverse[FLYPY.code(syllable) ?: continue] = syllable
        }

        /**
         * Replaces the first key list inside the first matching section with four-space-indented
         * items, keeping the rest of the section. A missing section or key throws
         * IllegalArgumentException with a message naming it.
         */
        fun replaceList(text: String, section: String, key: String, entries: List<String>): String {
            val sectionMatch = requireNotNull(Regex("" + section + "").find(text)) { "小鹤双拼方案缺少 " + section + "" }
            val listMatch = requireNotNull(Regex("" + key + "").find(sectionMatch.value)) { "小鹤双拼方案缺少 $key" }
            val list = "  " + key + ":\n" + entries.joinToString("") { "    - $it\n" }
            return text.replaceRange(sectionMatch.range, sectionMatch.value.replaceRange(listMatch.range, list))
        }
    }
}
