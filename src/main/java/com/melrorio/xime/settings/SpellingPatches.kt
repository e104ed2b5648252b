/*
 * Turns the app's stored fuzzy-pinyin, typo, abbreviation and display settings into Rime patch
 * lines and writes them into each schema's `.custom.yaml`, inside one managed begin/end block.
 * `sync` reads every setting once, then walks the full-pinyin, other pinyin, double-pinyin,
 * 14-key/variant, stroke and T9 schema sets, handing each schema id and a part builder to `write`.
 * Each builder gets a lazy reader of the schema text, so the schema file is read only when a part
 * needs its existing algebra. `write` strips the old block, drops parts whose key the user already
 * set, checks the YAML and saves only on change. `apply` then bumps a revision and clears the
 * deployment flag.
 */
package com.melrorio.xime.settings

import android.content.Context
import com.charleskorn.kaml.YamlList
import com.charleskorn.kaml.YamlMap
import com.charleskorn.kaml.YamlNode
import com.charleskorn.kaml.YamlScalar
import java.io.File
import java.util.regex.Pattern

/**
 * 拼写补丁（模糊音 / 错音 / 缩写等）：按当前设置生成 `speller/algebra` 等补丁行，
 * 写进各方案 `.custom.yaml` 中由本应用管理的 `# BEGIN/END CYIME SPELLING` 块。
 * 块外的用户内容原样保留；已由用户自行覆盖的键不再写入。
 */
object SpellingPatches {

    /** A fuzzy-pinyin pair: [penalized] are the Rime algebra rules that let either spelling type the other. */
    enum class Fuzzy(val id: String, val title: String, val example: String, val penalized: List<String>) {
        /**
         * For "zhi" the first rule adds the spelling "zi"; for "zi" the second adds "zhi", and the
         * [^h] keeps it from touching syllables that already start with zh.
         */
        Z("z", "z = zh", "zi / zhi", listOf("derive/^zh/z/", "derive/^z([^h])/zh$1/")),
        C("c", "c = ch", "ci / chi", listOf("derive/^ch/c/", "derive/^c([^h])/ch$1/")),
        S("s", "s = sh", "si / shi", listOf("derive/^sh/s/", "derive/^s([^h])/sh$1/")),
        /**
         * Both directions are plain prefix swaps, so "nan" also gets "lan" and "lan" also gets
         * "nan".
         */
        NL("nl", "n = l", "nan / lan", listOf("derive/^n/l/", "derive/^l/n/")),
        FH("fh", "f = h", "fu / hu", listOf("derive/^f/h/", "derive/^h/f/")),
        RL("rl", "r = l", "ri / li", listOf("derive/^r/l/", "derive/^l/r/")),
        /**
         * "fang" gains "fan" and "fan" gains "fang", while the [^i] stops "tian" from gaining
         * "tiang".
         */
        AN("an", "an = ang", "fan / fang", listOf("derive/ang$/an/", "derive/([^i])an$/$1ang/")),
        EN("en", "en = eng", "gen / geng", listOf("derive/eng$/en/", "derive/en$/eng/")),
        IN("in", "in = ing", "lin / ling", listOf("derive/ing$/in/", "derive/in$/ing/")),
    }

    /** A kind of typing slip the spelling patches forgive, switched by [key] (on unless turned off). */
    enum class Typo(val key: String) {
        /**
         * Each key is read with a default of true, so a typo kind stays on until its preference is
         * stored as false.
         */
        TRANSPOSITION("typo_transposition"),
        EXTRA("typo_extra"),
        OMISSION("typo_omission"),
    }

    /**
     * [key] is the patch path checked against the user's own text, and [lines] are the finished
     * YAML lines; an empty [lines] writes nothing but still counts as a part.
     */
    class Part(val key: String, val lines: List<String>)

    /**
     * A double-pinyin auxiliary code: [id] is stored under "double_pinyin_aux_code", [schemaId] is the
     * schema the radical filter reads. No code scheme is named by this build.
     */
    enum class AuxCode(val id: String, val schemaId: String)

    // ---- 持久化 ----

    private fun p(context: Context) = SettingsPreferences.getPrefsPublic(context)

    /**
     * Result order follows the enum declaration, not the stored set; unknown stored ids are
     * dropped and a missing preference gives an empty set.
     */
    fun fuzzy(context: Context): LinkedHashSet<Fuzzy> {
        val ids = p(context).getStringSet("fuzzy_pinyin", null) ?: emptySet()
        return LinkedHashSet<Fuzzy>().also { s -> Fuzzy.entries.forEach { if (it.id in ids) s.add(it) } }
    }

    /**
     * Rebuilds from fuzzy(), so unknown ids are dropped on any change, and it writes a new set
     * instead of editing the one getStringSet returned.
     */
    fun setFuzzy(context: Context, e: Fuzzy, on: Boolean) {
        val cur = HashSet<String>().also { h -> fuzzy(context).forEach { h.add(it.id) } }
        if (on) cur.add(e.id) else cur.remove(e.id)
        p(context).edit().putStringSet("fuzzy_pinyin", cur).apply()
    }

    /**
     * sync reads this flag with a default of false.
     */
    fun setFuzzyT9Digits(context: Context, on: Boolean) =
        p(context).edit().putBoolean("fuzzy_pinyin_t9_digits", on).apply()

    /**
     * A missing preference counts as on.
     */
    fun typo(context: Context, t: Typo): Boolean = p(context).getBoolean(t.key, true)

    // ---- 写出 ----

    /** 按当前设置，把拼写补丁写进各方案的 .custom.yaml。任一方案文件有改动时返回 true。 */
    @Synchronized
    fun sync(context: Context, rimeDir: File): Boolean {
        // All settings are read once before any file is touched, so every schema in one run gets
        // the same values.
        val fuzzySet = fuzzy(context)
        val neighbor = p(context).getBoolean("double_pinyin_neighbor_correction", false)
        // With double-pinyin fuzzy turned off, double-pinyin schemas get an empty set, which makes
        // fuzzyPart return an empty part and so removes their algebra lines.
        val dpFuzzy = if (p(context).getBoolean("fuzzy_pinyin_double_pinyin", true)) fuzzySet else emptySet()
        val t9Digits = p(context).getBoolean("fuzzy_pinyin_t9_digits", false)
        val abbrev = p(context).getBoolean("double_pinyin_abbreviation", false)
        val rawPreedit = doublePinyinRawPreedit(context)
        val strokeGlyph = strokeGlyphPreedit(context)
        val typoOn = LinkedHashSet<Typo>().also { s -> Typo.entries.forEach { if (typo(context, it)) s.add(it) } }
        val auxCode = auxCode(context)
        val leadId = p(context).getString("typo_lead_strength", null)
        // A missing or unknown stored id falls back to CAREFUL; the digit strength below falls
        // back to STANDARD the same way.
        val vnStrength = TypoStrength.Lead.entries.firstOrNull { it.id == leadId } ?: TypoStrength.Lead.CAREFUL
        val digitId = p(context).getString("typo_t9_strength", null)
        val ztStrength = TypoStrength.Digit.entries.firstOrNull { it.id == digitId } ?: TypoStrength.Digit.STANDARD
        var changed = false
        // 1) 全拼：内置 + 自定义键盘布局
        val fullSchemas = fullPinyinSchemas(context)
        // changed only accumulates and the loop never stops early, so every schema is written even
        // after the first change.
        for (id in fullSchemas) if (write(rimeDir, id, fuzzyPatch(fuzzySet, typoOn, vnStrength))) changed = true
        //    其余中文全拼方案只写模糊音
        for (id in otherFullPinyinSchemas(rimeDir, fullSchemas.toSet())) {
            // These schemas get only the fuzzy part, with no typo rules and no correction switch;
            // ids already written above are passed in as claimed and skipped.
            if (write(rimeDir, id) { schemaText -> fuzzyPart(schemaText, fuzzySet)?.let { listOf(it) } }) changed = true
        }
        // 2) 双拼
        for (id in doublePinyinSchemas(context)) {
            // Each double-pinyin schema gets its builder with the same shared settings and its own
            // id.
            if (write(rimeDir, id, doublePinyinPatch(dpFuzzy, abbrev, id, neighbor, rawPreedit, auxCode))) changed = true
        }
        // 3) 双拼 14 键方案与布局变体
        for (id in doublePinyinK14Schemas(context) + doublePinyinLayoutVariants(rimeDir)) {
            // 14-key schemas and layout variants get only the algebra part, without the neighbor,
            // raw-preedit or auxiliary-code settings.
            if (write(rimeDir, id) { schemaText -> doublePinyinPart(schemaText, dpFuzzy, abbrev, id)?.let { listOf(it) } }) changed = true
        }
        // 4) 笔画
        if (write(rimeDir, "stroke", strokePatch(strokeGlyph))) changed = true
        // 5) 中文 9 键方案：全拼用模糊音设置，双拼用双拼模糊音设置
        for (variantFile in (rimeDir.listFiles() ?: emptyArray())) {
            // Every schema file in the directory is classified, so T9 variants are found without a
            // fixed list.
            if (!variantFile.isFile || !variantFile.name.endsWith(".schema.yaml")) continue
            val variantId = variantFile.name.removeSuffix(".schema.yaml")
            val profile = InputProfiles.describe(variantId, null, null)
            // Non-Chinese or non-T9 schemas are skipped here, and the `when` below skips any
            // scheme other than pinyin or double pinyin.
            if (profile.language != InputLanguage.CHINESE || profile.layout.kind != LayoutKind.T9) continue
            val scheme = when (profile.scheme) {
                InputScheme.PINYIN -> fuzzySet
                InputScheme.DOUBLE_PINYIN -> dpFuzzy
                else -> continue
            }
            val doublePinyinScheme = if (profile.scheme == InputScheme.DOUBLE_PINYIN) {
                // A double-pinyin T9 variant whose scheme cannot be found is skipped, leaving its
                // custom file untouched.
                DoublePinyinSchemes.find(variantId) ?: continue
            } else null
            if (write(rimeDir, variantId, t9Patch(scheme, doublePinyinScheme, t9Digits, ztStrength))) changed = true
        }
        return changed
    }

    /** 同步拼写补丁；有改动时标记需要重新部署，并递增补丁版本号。 */
    @Synchronized
    fun apply(context: Context) {
        // When nothing changed, the deployment flag and revision stay as they were.
        if (!sync(context, SchemaManager.getRimeDir(context))) return
        SettingsPreferences.setDeploymentDone(context, false)
        val prefs = p(context)
        // The revision starts at 0, so the first change stores 1.
        prefs.edit().putLong("spelling_patches_revision", prefs.getLong("spelling_patches_revision", 0L) + 1L).apply()
    }

    private const val BEGIN = "# BEGIN CYIME SPELLING"
    private const val END = "# END CYIME SPELLING"
    /**
     * Matches from a BEGIN line (leading spaces or tabs allowed) lazily up to the first END line,
     * including END's line break or the end of text; `(?m)` lets `^` match at each line start.
     */
    val managed = Regex(
        """(?m)^[ \t]*${Pattern.quote(BEGIN)}\r?\n[\s\S]*?^[ \t]*${Pattern.quote(END)}(?:\r?\n|$)""",
    )

    /** 文本中是否已有该键（取路径最后一段）且带非空值。 */
    fun hasKey(content: String, key: String): Boolean {
        // "speller/algebra" becomes "algebra", and a key with no slash is used whole.
        val yamlKey = key.substringAfterLast('/', key)
        // Only a non-space on the same line after the colon counts, so "algebra:" followed by list
        // items on later lines gives false.
        val line = Pattern.compile("(?m)^\\s*${Pattern.quote(yamlKey)}:[ \\t]*\\S")
        return line.matcher(content).find()
    }

    /** 写入单个方案的受管块；方案不存在、标记不成对或结果不是合法 YAML 时不写入并返回 false。 */
    private fun write(
        rimeDir: File,
        schemaId: String,
        buildParts: (() -> String) -> List<Part>?,
    ): Boolean {
        // A missing schema file returns false without touching the custom file.
        val schema = File(rimeDir, "$schemaId.schema.yaml")
        if (!schema.isFile) return false
        val custom = File(rimeDir, "$schemaId.custom.yaml")
        val previous = if (custom.isFile) custom.readText(Charsets.UTF_8) else ""
        // Only the text outside the managed block counts as the user's own.
        val userContent = managed.replace(previous, "")
        // A null part list means the schema's algebra could not be read, and the file is left
        // unchanged.
        val parts = buildParts { schema.readText(Charsets.UTF_8) } ?: return false
        // A part is dropped if its key text appears anywhere in the user's content, even inside a
        // comment; empty parts pass but add no lines.
        val appended = parts
            .filter { part -> part.lines.isEmpty() || part.key !in userContent }
            .flatMap { it.lines }
        val beginCount = previous.lines().count { it.trim() == BEGIN }
        val endCount = previous.lines().count { it.trim() == END }
        // Unbalanced markers or more than one block stop the write, so a file with edited markers
        // is left as it is.
        if (beginCount != endCount || beginCount > 1) return false
        val stripped = managed.replace(previous, "")
        // With nothing to add, the result is the file without its block, which removes stale
        // patches.
        val updated = if (appended.isEmpty()) stripped else {
            // CRLF is kept when the existing file already uses it.
            val newline = if ("\r\n" in previous) "\r\n" else "\n"
            // Finds a top-level "patch:" line, which may carry a trailing comment.
            val patchMatch = Regex("(?m)^patch:[ \\t]*(?:#[^\\r\\n]*)?(?:\\r?\\n|$)").find(stripped)
            // Indentation is copied from the first space-indented line after "patch:", so entries
            // with four spaces give a four-space block; with none found it is two spaces.
            val indent = patchMatch?.let { match ->
                val remaining = stripped.substring(match.range.last + 1)
                Regex("(?m)^([ ]+)\\S").find(remaining)?.groupValues?.get(1)
            } ?: "  "
            val body = appended
                .joinToString("") { "$indent$it$newline" }
            val managedBlock = buildString {
                append(indent).append(BEGIN).append(newline)
                append(body)
                append(indent).append(END).append(newline)
            }
            // With no patch key, a new one is appended at the end, after a trailing "..."
            // document-end marker is removed so the block does not land after it.
            if (patchMatch == null) {
                val safe = stripped.trimEnd().removeSuffix("...").trimEnd()
                buildString {
                    if (safe.isNotEmpty()) append(safe).append(newline)
                    append("patch:").append(newline)
                    append(managedBlock)
                }
            } else {
                // The block goes right after the "patch:" line, ahead of the user's entries; head
                // gets a line break if "patch:" ended the text.
                val insertionAt = patchMatch.range.last + 1
                val head = stripped.substring(0, insertionAt).let {
                    if (it.endsWith("\n")) it else it + newline
                }
                val tail = stripped.substring(insertionAt)
                "$head$managedBlock$tail"
            }.also {
                // If the result does not parse as YAML, nothing is written.
                if (runCatching { SchemaManager.yaml.parseToYamlNode(it) }.isFailure) return false
            }
        }
        // An unchanged result is not rewritten and does not count as a change.
        if (updated == previous) return false
        // Marker lines are comments, so a file holding only comments, blank lines and a bare
        // "patch:" has no action.
        val hasAction = updated.lines().any { line ->
            line.isNotBlank() && !line.trimStart().startsWith('#') && line.trim() != "patch:"
        }
        // Such a file is deleted, and the result of the delete is returned as the change flag.
        return if (!hasAction) custom.delete() else {
            // Otherwise the new text is written and reported as a change.
            CellDictionaryStore.writeAtomic(custom, updated)
            true
        }
    }

    // ---- YAML 辅助 ----

    /** 把一组 algebra 规则写成 `"speller/algebra":` 列表行。 */
    fun algebraLines(rules: List<String>): List<String> =
        listOf("\"speller/algebra\":") + rules.map { "  - ".plus(quote(it)) }

    /** 把一组值写成 `"key":` 列表行。 */
    fun listLines(key: String, values: List<String>): List<String> =
        listOf("\"$key\":") + values.map { "  - ".plus(quote(it)) }

    /** YAML 双引号字符串。 */
    fun quote(value: String): String =
        "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

    /** 在映射中按键名取子节点。 */
    fun node(map: YamlMap, key: String): YamlNode? =
        map.entries.entries.firstOrNull { it.key.content == key }?.value

    /** 方案文本中的 `speller/algebra` 规则；解析失败或含非标量项时为 null。 */
    internal fun algebraOf(schemaText: String): List<String>? {
        // A parse failure or a root that is not a map gives null.
        val root = runCatching { SchemaManager.yaml.parseToYamlNode(schemaText) }.getOrNull() as? YamlMap
            ?: return null
        val speller = node(root, "speller") as? YamlMap
        // A missing speller or algebra list also gives null, which makes the callers skip the
        // schema.
        val algebra = speller?.let { node(it, "algebra") } as? YamlList ?: return null
        // The inner `return null` leaves algebraOf itself, so one non-scalar rule nulls the whole
        // list.
        return algebra.items.map { (it as? YamlScalar)?.content ?: return null }
    }

    /** 按键路径取字符串列表；路径不存在、解析失败或含非标量项时为 null。 */
    internal fun stringListAt(text: String, vararg path: String): List<String>? {
        // Parsing failure gives null before any key is walked.
        var current: YamlNode = runCatching { SchemaManager.yaml.parseToYamlNode(text) }.getOrNull() ?: return null
        for (key in path) {
            val map = current as? YamlMap ?: return null
            // Each path step must land on a map that has the key; otherwise null.
            current = node(map, key) ?: return null
        }
        val list = current as? YamlList ?: return null
        // Same non-local return: one non-scalar item makes the whole result null.
        return list.items.map { (it as? YamlScalar)?.content ?: return null }
    }

    // ---- 方案集合 ----

    /** 内置全拼 id。 */
    private val builtinFullPinyinSchemas = listOf("rime_ice", "pinyin_14jian") + BuiltinLetterLayouts.ids

    /** 可用全拼 id = 内置 + 自定义键盘布局，去重保序。 */
    internal fun fullPinyinSchemas(context: Context): List<String> =
        (builtinFullPinyinSchemas + runCatching { CustomKeyboardLayouts.load(context).map { it.id } }
            .getOrDefault(emptyList())).distinct()

    /** rime 目录下其余中文全拼（非 9 键）方案：排除已处理的方案和依赖方案，按 id 排序。 */
    internal fun otherFullPinyinSchemas(rimeDir: File, claimed: Set<String>): List<String> =
        (rimeDir.listFiles() ?: emptyArray()).mapNotNull { f ->
            if (!f.isFile || !f.name.endsWith(".schema.yaml")) return@mapNotNull null
            // Keeps only Chinese pinyin, non-T9 schemas that are neither already claimed nor
            // listed as dependencies.
            f.name.removeSuffix(".schema.yaml").takeIf {
                it !in claimed && it !in CyimeInputDefaults.dependencies &&
                    InputProfiles.describe(it, null, null).let { p ->
                        p.language == InputLanguage.CHINESE && p.scheme == InputScheme.PINYIN &&
                            p.layout.kind != LayoutKind.T9
                    }
            }
        }.sorted()

    /** 可用双拼 id = 内置 + 已加载方案，去重保序。 */
    internal fun doublePinyinSchemas(context: Context): List<String> =
        (DoublePinyinScheme.ALL_BUILTINS.map { it.id } +
            runCatching { DoublePinyinSchemes.load(context).map { it.id } }.getOrDefault(emptyList())).distinct()

    /** 无自带布局的双拼方案对应的 14 键方案 id。 */
    internal fun doublePinyinK14Schemas(context: Context): List<String> =
        doublePinyinSchemas(context)
            .filter { DoublePinyinSchemes.find(it)?.ownLayout == null }
            .map { it + "_14jian" }

    /** rime 目录下可拆出布局变体的方案 id，按 id 排序。 */
    internal fun doublePinyinLayoutVariants(rimeDir: File): List<String> =
        (rimeDir.listFiles() ?: emptyArray()).mapNotNull { f ->
            if (!f.isFile || !f.name.endsWith(".schema.yaml")) return@mapNotNull null
            val id = f.name.removeSuffix(".schema.yaml")
            // Only ids that splitLayoutVariant can split are kept.
            id.takeIf { ImportManager.splitLayoutVariant(it) != null }
        }.sorted()

    // ---- 补丁段 ----

    /** 模糊音段：选中的模糊规则在前，方案原有 algebra 在后；未选模糊音时为空段。 */
    fun fuzzyPart(schemaText: () -> String, fuzzySet: Set<Fuzzy>): Part? {
        // An empty selection returns an empty part without reading the schema, so write clears the
        // algebra lines.
        if (fuzzySet.isEmpty()) return Part("speller/algebra", emptyList())
        val base = algebraOf(schemaText()) ?: return null
        // Selected rules come first in enum order, then the schema's rules; for {Z, NL} that is
        // four derive lines followed by the base list.
        return Part("speller/algebra", algebraLines(fuzzySet.flatMap { it.penalized } + base))
    }

    /** 双拼段：开启缩写时在模糊规则后追加首字母缩写（含 zh/ch/sh 的双拼键），再接原有 algebra，最后去掉缩写标记。 */
    fun doublePinyinPart(
        schemaText: () -> String,
        fuzzySet: Set<Fuzzy>,
        abbreviation: Boolean,
        schemaId: String,
    ): Part? {
        // Without abbreviation this is exactly the fuzzy part.
        if (!abbreviation) return fuzzyPart(schemaText, fuzzySet)
        val base = algebraOf(schemaText()) ?: return null
        // With no scheme found, only the generic first-letter rule is added.
        val scheme = DoublePinyinSchemes.find(schemaId)
        // "zhang" becomes "z#"; if the scheme maps zh to key k, a second rule also gives "k#".
        val abbrevRules = listOf("abbrev/^([a-z]).*\$/\$1#/") +
            listOf("zh", "ch", "sh").mapNotNull { initial ->
                scheme?.initials?.get(initial)?.let { key -> "abbrev/^$initial.+\$/$key#/" }
            }
        // The final xform strips the trailing "#", and it runs after the base rules.
        val lines = algebraLines(fuzzySet.flatMap { it.penalized } + abbrevRules + base + listOf("xform/#\$//"))
        return Part("speller/algebra", lines)
    }

    /** 打错规则（fuzz：容错拼写排在正确拼写之后）。 */
    private fun typoRules(typo: Typo): List<String> = when (typo) {
        // 两个字母按反：ang→agn、ao→oa、iao→aio
        Typo.TRANSPOSITION -> listOf(
            "fuzz/([aeiu])ng$/$1gn/", "fuzz/ao$/oa/", "fuzz/([iu])a(o|ng?)$/a$1$2/",
        )
        // 多按一个：ai→aai、ang→aang
        Typo.EXTRA -> listOf("fuzz/^([aoe])([ioun])$/$1$1$2/", "fuzz/^([aoe])(ng)?$/$1$1$2/")
        // 少按一个：ong→on、dou→do
        Typo.OMISSION -> listOf("fuzz/ong$/on/", "fuzz/([dtngkhrzcs])o(u|ng)$/$1o/")
    }

    /** 音节起首按到旁边的键：交给 Rime 的近键纠错。 */
    private fun leadLines(lead: TypoStrength.Lead): List<String> = when (lead) {
        // Turns on Rime's translator correction with a single patch line.
        TypoStrength.Lead.CAREFUL -> listOf("\"translator/enable_correction\": true")
    }

    /** 全拼补丁：模糊音、打错规则在前，方案原有 algebra 在后；另开近键纠错。 */
    fun fuzzyPatch(
        fuzzySet: Set<Fuzzy>,
        typos: Set<Typo>,
        lead: TypoStrength.Lead,
    ): (() -> String) -> List<Part>? = { schemaText ->
        val rules = fuzzySet.flatMap { it.penalized } + typos.flatMap { typoRules(it) }
        val algebra = if (rules.isEmpty()) Part("speller/algebra", emptyList()) else {
            // If the schema's algebra cannot be read, the whole patch becomes null and the schema
            // is skipped.
            algebraOf(schemaText())?.let { Part("speller/algebra", algebraLines(rules + it)) }
        }
        algebra?.let { listOf(it, Part("translator/enable_correction", leadLines(lead))) }
    }

    /** 双拼补丁。 */
    fun doublePinyinPatch(
        fuzzySet: Set<Fuzzy>,
        abbreviation: Boolean,
        schemaId: String,
        neighborCorrection: Boolean,
        rawPreedit: Boolean,
        auxCode: AuxCode?,
    ): (() -> String) -> List<Part>? =
        DoublePinyinPatchBuilder(fuzzySet, abbreviation, schemaId, neighborCorrection, rawPreedit, auxCode)

    /** 笔画补丁：开启笔形显示时清空编码的 preedit 格式，注释只留去掉 `~` 的笔形。 */
    fun strokePatch(strokeGlyph: Boolean): (() -> String) -> List<Part>? = {
        listOf(
            Part(
                "translator/preedit_format",
                if (strokeGlyph) listOf("\"translator/preedit_format\":", "  - " + quote("")) else emptyList(),
            ),
            Part(
                "translator/comment_format",
                if (strokeGlyph) {
                    // The comment format list first removes every "~"; with glyphs off, both parts
                    // are empty and write clears them.
                    listOf("\"translator/comment_format\":", "  - " + quote("xform/~//"), "  - " + quote(""))
                } else emptyList(),
            ),
        )
    }

    /**
     * 九宫方案补丁：开启“九宫也用模糊音”时，模糊规则排在方案原有 algebra（含转数字的 xlit）之前。
     * [doublePinyinScheme] 与 [strength] 只决定效果表里的哪一行，不另写规则。
     */
    @Suppress("UNUSED_PARAMETER")
    fun t9Patch(
        fuzzySet: Set<Fuzzy>,
        doublePinyinScheme: DoublePinyinScheme?,
        t9Digits: Boolean,
        strength: TypoStrength.Digit,
    ): (() -> String) -> List<Part>? = { schemaText ->
        fuzzyPart(schemaText, if (t9Digits) fuzzySet else emptySet())?.let { listOf(it) }
    }

    /**
     * Defaults to off.
     */
    fun strokeGlyphPreedit(context: Context): Boolean =
        p(context).getBoolean("stroke_glyph_preedit", false)

    /**
     * An unknown or missing id gives null.
     */
    fun auxCode(context: Context): AuxCode? {
        val id = p(context).getString("double_pinyin_aux_code", null)
        return AuxCode.entries.firstOrNull { it.id == id }
    }

    /**
     * Defaults to on.
     */
    fun doublePinyinRawPreedit(context: Context): Boolean =
        p(context).getBoolean("double_pinyin_raw_preedit", true)
}
