/*
 * Holds the swipe-up and swipe-down symbol tables for each QWERTY key and stores per-language,
 * per-corner-variant overrides in shared preferences. up() and down() pick a base table from a
 * CornerVariant, load() reads the stored overrides, follows() decides which slots switch between
 * full and half width, and apply() merges these into one key's KeyGestureConfig. save() writes
 * overrides and then reloads the key configuration. writeVersions() encodes named layout versions
 * into one preference string, and versions() parses them back. Three one-time migrations, each
 * guarded by its own boolean flag, move existing overrides into versions or copy them across
 * variants.
 */
package com.melrorio.xime.settings

import android.content.Context
import com.melrorio.xime.keyboard.GestureAction
import java.util.Collections

/**
 * QWERTY 键盘滑动符号管理模块。
 *
 * 管理各按键上滑/下滑符号的预设、读写与布局版本。
 */
object QwertySwipeSymbols {

    /**
     * Preference key for the encoded layout versions of the Chinese keyboard; versions() reads it
     * and writeVersions() writes it.
     */
    const val PREFS_VERSIONS_ZH = "qwerty_symbol_versions"
    /**
     * Same as the Chinese key above, but for the English keyboard's layout versions.
     */
    const val PREFS_VERSIONS_EN = "qwerty_symbol_versions_en"
    /**
     * Flag for adoptFixedPreset: once true, that method returns at once, and it sets the flag in
     * the same commit as its other changes.
     */
    const val PREFS_FIXED_PRESET = "qwerty_symbol_fixed_preset_adopted"
    /**
     * Flag for adoptVariants, checked and set the same way, so variants are copied only once.
     */
    const val PREFS_VARIANTS = "qwerty_symbol_variants_adopted"
    /**
     * Flag for preserveLegacyLayout, checked and set the same way.
     */
    const val PREFS_LEGACY_VERSIONS = "qwerty_symbol_versions_legacy_saved"

    /**
     * Each character of these strings is one key id. preset, firstRow and lowerRows zip their
     * arguments against these characters, so the pairing stops at the shorter side and extra
     * symbols are dropped.
     */
    val rows = listOf("", "", "")
    /**
     * The order of keys sets the order of getSlotIds, and so the position of each value inside an
     * encoded version entry.
     */
    val keys = rows.joinToString("")

    // ---- 上滑/下滑符号 ----

    /** 中文键盘上滑符号 */
    val up = preset(
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", ""
    )

    /** 中文键盘下滑符号 */
    val down = preset(
        "!", "@", "#", "\$", "%", "^", "&", "*", "(", ")", "`", "~", ".", "_", "'",
        "\"", "[", "]", "|", "-", "=", ":", ";", "<", ">", "/"
    )

    /** 英文键盘上滑符号 */
    val englishUp = preset(
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "`", "~", "",
        "-", "(", ")", "[", "]", "|", "!", "?", ":", ";", "<", ">", "\\"
    )

    /** 英文键盘下滑符号 */
    val englishDown = preset(
        "!", "@", "#", "\$", "%", "^", "&", "*", "(", ")", "", "+", "_",
        "'", "=", "|", "{", "}", "/", "\"", "`", "", "", "", "", ""
    )

    // ---- 第一行与单层符号 ----

    /** 所有在第一行的键 */
    val firstRowKeys = rows[0].map { it.toString() }.toSet()

    /** 中文键盘第一行的数字行上滑符号 */
    val numberRowUp = firstRow("", "", "", "", "", "+", "\\", "{", "}", "?")

    /** 英文键盘第一行的数字行上滑符号 */
    val numberRowEnglishUp = firstRow("", "", "", "", "", "", "", "", "", "")

    /** 第一行的数字 */
    val digits = firstRow("1", "2", "3", "4", "5", "6", "7", "8", "9", "0")

    /** 单层第二行和第三行 */
    val singleLower = lowerRows(
        "@", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", ""
    )
    /**
     * English counterpart of singleLower; single() uses it when english is true.
     */
    val singleEnglishLower = lowerRows(
        "@", "~", "", "-", "(", ")", "[", "]", "\"", "!", "?", ":", ";", "<", ">",
        "/"
    )

    /** 中文单层数字行第一行符号 */
    val singleNumberRowFirst = firstRow("", "", "", "", "", "", "#", "%", "&", "*")
    /** 中文单层数字行的下方补充符号 */
    val singleNumberRowLower: Map<String, String> = mapOf("" to "-")
    /** 英文单层数字行第一行符号 */
    val singleNumberRowEnglishFirst = firstRow("'", "#", "\$", "%", "&", "*", "+", "=", "\\", "_")

    /** 旧版第一行符号：迁移时用于识别未改动过的旧值 */
    val oldNumberRowUp = listOf(
        firstRow("", "", "", "", "", "", "", "", "", "?"),
        firstRow("", "", "", "", "", "", "", "", "", ""),
        firstRow("", "", "", "", "", "", "", "", "", "?")
    )
    /**
     * adoptVariants treats a saved Chinese first-row value outside the up direction as an
     * untouched old default if it equals this key's value in any of these rows, and does not copy
     * it to number-row variants.
     */
    val oldNumberRowDown = listOf(
        firstRow("+", "", "", "", "", "", "", "\\", "{", "}"),
        firstRow("+", "", "", "", "", "", "", "|", "{", "}"),
        firstRow("+", "", "", "", "", "", "", "\\", "{", "}")
    )
    /**
     * Used for the same match as oldNumberRowDown, but for the English keyboard.
     */
    val oldNumberRowEnglishDown = listOf(
        firstRow("", "", "", "", "", "", "", "", "", "")
    )

    // ---- 全角/半角互转 ----

    /** 全角符号 → 半角符号 */
    val toHalf = mapOf(
        "" to ",", "" to ".", "" to "!", "" to "?",
        "" to ":", "" to ";", "" to "(", "" to ")",
        "" to "[", "" to "]", "" to "<", "" to ">",
        "" to "/", "" to "~", "" to "`", "" to "|",
        "" to "_", "" to "\"", "" to "\"", "" to "'", "" to "'",
        "" to "\$", "" to "{", "" to "}"
    )
    /** 半角符号 → 全角符号 */
    val toFull = mapOf(
        "," to "", "." to "", "!" to "", "?" to "",
        ":" to "", ";" to "", "(" to "", ")" to "",
        "[" to "", "]" to "", "<" to "", ">" to "",
        "/" to "", "\\" to "", "~" to "", "`" to "",
        "|" to "", "_" to "", "\"" to "", "'" to "",
        "\$" to "", "{" to "", "}" to "", "^" to ""
    )

    // ---- 10-12 布局 ----

    /** 10-12 布局上滑 */
    val v1012Up = preset(
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "`", "=", "", "", "",
        "", "[", "]", "\\", "'", "\"", ":", ";", "<", ">", "?"
    )
    /** 10-12 布局下滑 */
    val v1012Down = preset(
        "!", "@", "#", "\$", "%", "^", "&", "*", "(", ")", "~", "", "", "_", "",
        "", "{", "}", "|", "+", "-", "", "", ",", ".", "/"
    )

    // ---- 旧布局（保存原布局用）----

    /** 旧布局上滑 */
    val legacyUp = keys.map { it.toString() }
        .zip(
            listOf(
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "@", "-", "*", "_", "[",
                "]", "(", ")", "\\", "'", "\"", ":", ";", "!", "?", "/"
            )
        )
        .toMap()

    /** 旧布局下滑 */
    val legacyDown = keys.map { it.toString() }
        .zip(
            listOf(
                "!", "@", "#", "\$", "%", "^", "&", "*", "(", ")", "`", "~", "",
                "", "", "", "{", "}", "|", "=", "+", "-", "", "", "<", ">"
            )
        )
        .toMap()

    // ==================== 读写 ====================

    /** 存储键前缀：按中英与角标变体区分 */
    fun prefix(english: Boolean, variant: CornerVariant): String =
        "qwerty_symbols_${if (english) "" else ""}_${if (variant.id.isEmpty()) "" else "${variant.id}:"}"

    /** 所有槽位 id：方向 + "." + 键 */
    fun getSlotIds(): List<String> =
        listOf("", "down").flatMap { d -> keys.map { k -> "$d.$k" } }

    /** 读取已保存的布局版本：版本名 → 槽位值 */
    fun versions(context: Context, english: Boolean): LinkedHashMap<String, Map<String, String>> {
        // The slot list fixes the field count: a stored entry must hold one name plus one value
        // per slot.
        val slotIds = getSlotIds()
        // A missing preference is read as an empty string rather than null.
        val raw = SettingsPreferences.getPrefsPublic(context)
            .getString(if (english) PREFS_VERSIONS_EN else PREFS_VERSIONS_ZH, null) ?: ""
        // Parsed into a LinkedHashMap so callers see versions in stored order. If a name appears
        // twice, the later entry's values replace the earlier ones.
        return raw.split(*charArrayOf()).mapNotNull { entry ->
            val parts = entry.split(*charArrayOf())
            // An entry with the wrong field count or an empty name is skipped, so one malformed
            // entry drops only itself and does not fail the whole read.
            if (parts.size != slotIds.size + 1 || parts[0].isEmpty()) return@mapNotNull null
            // The first field is the version name; the remaining fields pair with slotIds by
            // position.
            parts[0] to slotIds.zip(parts.drop(1)).toMap()
        }.toMap(linkedMapOf())
    }

    /** 单层符号：第一行用数字或数字行符号，其余两行用单层符号 */
    fun single(english: Boolean, numberRow: Boolean): Map<String, String> =
        (if (numberRow) { if (english) singleNumberRowEnglishFirst else singleNumberRowFirst }
        else digits)
            .plus(if (english) singleEnglishLower else singleLower)
            .plus(if (numberRow && !english) singleNumberRowLower else emptyMap())

    /** 按角标配置挑选上滑槽位：只显示上滑时用单层符号，否则用上滑符号（数字行时叠加数字行符号） */
    fun up(english: Boolean, variant: CornerVariant): Map<String, String> {
        // nr decides whether number-row symbols are laid over the first row.
        val nr = variant.numberRow
        // A variant that shows only the up direction gets the single-layer map in its up slots
        // instead of the two-layer up table.
        if (variant.showsUp && !variant.showsDown) return single(english, nr)
        // With plus, entries on the right win, so number-row symbols replace the base map's
        // entries for first-row keys only.
        return (if (english) englishUp else up).plus(if (nr) { if (english) numberRowEnglishUp else numberRowUp } else emptyMap())
    }

    /** 按角标配置挑选下滑槽位：只显示下滑时用单层符号，否则用下滑符号 */
    fun down(english: Boolean, variant: CornerVariant): Map<String, String> {
        // Mirrors up(): a down-only variant gets the single-layer map; otherwise the down table is
        // used, with no number-row overlay.
        if (variant.showsDown && !variant.showsUp) return single(english, variant.numberRow)
        return if (english) englishDown else down
    }

    /** 去掉版本名中的分隔控制字符并去除首尾空白 */
    fun versionName(raw: String): String =
        raw.filterNot { it == '\u001e' || it == '\u001f' }.trim()

    /**
     * Inverse of versions(): each version becomes its name followed by one value per slot in
     * getSlotIds order. A slot missing from a version is written as an empty field, so the field
     * count always matches what versions() expects.
     */
    fun writeVersions(context: Context, versionMap: Map<String, Map<String, String>>, english: Boolean) {
        val slotIds = getSlotIds()
        val encoded = versionMap.entries.joinToString("") { (name, values) ->
            (listOf(name) + slotIds.map { slot -> values[slot] ?: "" }).joinToString("")
        }
        val key = if (english) PREFS_VERSIONS_EN else PREFS_VERSIONS_ZH
        // commit() writes synchronously; require turns a failed write into an
        // IllegalArgumentException with this message, so callers do not lose the write silently.
        require(SettingsPreferences.getPrefsPublic(context).edit().putString(key, encoded).commit()) { "无法保存布局版本" }
    }

    /** 读取已保存的槽位值，未保存的槽位不出现在结果中 */
    fun load(context: Context, english: Boolean, variant: CornerVariant): Map<String, String> {
        // Only slots that have a stored key appear in the result, so an absent slot means "use
        // default". A stored empty value is kept, and apply() turns it into a NONE gesture.
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val p = prefix(english, variant)
        // Ids are built key by key here; save() and getSlotIds use the same "$d.$k" form, so
        // lookups line up.
        return (keys.flatMap { k -> listOf("", "down").map { d -> "$d.$k" } })
            .filter { prefs.contains(p + it) }
            .associateWith { prefs.getString(p + it, "").orEmpty() }
    }

    /** 读取保存的宽度跟随开关：槽位 id → 是否开启 */
    fun loadFollows(context: Context, english: Boolean, variant: CornerVariant): Map<String, Boolean> =
        (SettingsPreferences.getPrefsPublic(context).getStringSet(followKey(english, variant), null) ?: emptySet())
            .mapNotNull { item -> item.split(*charArrayOf()).takeIf { it.size == 2 }?.let { it[0] to (it[1] == "1") } }
            .toMap()

    /** 实际生效的宽度跟随槽位：默认集合去掉保存为关闭的，再加上保存为开启的。英文键盘不跟随。 */
    fun follows(english: Boolean, variant: CornerVariant, saved: Map<String, Boolean>): Set<String> {
        // Defaults are non-empty only for a Chinese variant that shows exactly one direction.
        val defaults: Set<String> = when {
            // This return leaves follows() itself, so saved switches are ignored for English.
            english -> return emptySet()
            // showsUp != showsDown is true exactly when one direction is shown.
            variant.showsUp != variant.showsDown -> {
                val dir = if (variant.showsUp) "" else "down"
                // The defaults are the single-layer symbols outside the first row whose symbol has
                // a width pair, prefixed with the shown direction.
                single(false, variant.numberRow)
                    .filterKeys { it !in firstRowKeys }
                    .filterValues { hasWidthPair(it) }
                    .keys.map { "$dir.$it" }
                    .toSet()
            }
            else -> emptySet()
        }
        // minus and plus apply left to right: (defaults - saved-off) + saved-on. Example: defaults
        // {a, b} with saved {a=false, c=true} gives {b, c}.
        return defaults - saved.filterValues { !it }.keys + saved.filterValues { it }.keys
    }

    /** 保存符号设置，并立即重载配置 */
    fun save(
        context: Context,
        english: Boolean,
        values: Map<String, String>,
        letterSwipes: Map<String, String>? = null,
        variant: CornerVariant,
        followMap: Map<String, Boolean>? = null
    ) {
        // All writes go into one editor and are committed together.
        val editor = SettingsPreferences.getPrefsPublic(context).edit()
        val p = prefix(english, variant)
        keys.forEach { k ->
            listOf("", "down").forEach { d ->
                val id = "$d.$k"
                val v = values[id]
                val storeKey = p + id
                // Every slot is either written or removed, so any slot left out of values goes
                // back to its default on the next load.
                if (v == null) editor.remove(storeKey) else editor.putString(storeKey, v)
            }
        }
        // When letterSwipes is null, the stored letter swipes are left untouched; otherwise the
        // whole set is replaced, one "direction<TAB>value" string per entry.
        if (letterSwipes != null) {
            val dirs = LetterSwipeBindings.directions
            editor.putStringSet(if (english) "letter_swipes_en" else "letter_swipes_zh",
                letterSwipes.map { (d, v) -> "$d\t$v" }.toSet())
        }
        // Same rule for the width-follow switches: null keeps them, non-null replaces the set with
        // "slot=1" or "slot=0" entries.
        if (followMap != null) {
            editor.putStringSet(followKey(english, variant), followMap.map { (k, v) -> "$k=${if (v) 1 else 0}" }.toSet())
        }
        // The commit must succeed before the reload, or an exception stops the method here.
        require(editor.commit()) { "无法保存符号设置" }
        // The reload comes after the commit so the configuration picks up the values just written.
        KeysConfigHelper.loadConfig(context)
    }

    /** 宽度互转：映射表中没有的符号原样返回 */
    fun width(char: String, full: Boolean): String =
        (if (full) toFull else toHalf)[char] ?: char

    /** 宽度跟随开关的存储键：按中英与角标变体区分 */
    fun followKey(english: Boolean, variant: CornerVariant): String =
        "qwerty_symbol_follow_${if (english) "" else ""}_${variant.id}"

    /** 该符号是否有全角/半角对应（toHalf 或 toFull 至少命中其一） */
    fun hasWidthPair(char: String): Boolean = char in toHalf || char in toFull

    /** 按键顺序把给定符号依次对应到所有键 */
    fun preset(vararg values: String): Map<String, String> =
        keys.map { it.toString() }.zip(values.toList()).toMap()

    /** 把给定符号依次对应到第一行的键 */
    fun firstRow(vararg values: String): Map<String, String> =
        rows[0].map { it.toString() }.zip(values.toList()).toMap()

    /** 把给定符号依次对应到第二行和第三行的键 */
    fun lowerRows(vararg values: String): Map<String, String> =
        (rows[1] + rows[2]).map { it.toString() }.zip(values.toList()).toMap()

    // ==================== 方案预设 ====================

    /** 把旧布局保存为一个布局版本，并清除中文键盘的槽位覆盖。只执行一次。 */
    fun preserveLegacyLayout(context: Context, keyConfigs: Map<String, KeyGestureConfig?>) {
        val sp = SettingsPreferences.getPrefsPublic(context)
        // The flag makes this a one-time migration.
        if (sp.getBoolean(PREFS_LEGACY_VERSIONS, false)) return
        // Starts from the Chinese overrides saved under the BOTH variant.
        val propertyMap = load(context, english = false, variant = CornerVariant.BOTH)
        val finalMap = buildMap<String, String> {
            for (c in keys.map { it.toString() }) {
                val upSlot = "" + c
                val downSlot = "down.$c"
                // Precedence per slot: saved override first, then the key config's swipe (its
                // label when the value is empty), then legacyUp. getValue throws if the key is
                // missing from the table.
                val up = propertyMap[upSlot]
                    ?: keyConfigs[c]?.swipeUp?.let { it.value.ifEmpty { it.label } } ?: legacyUp.getValue(c)
                put(upSlot, up)
                val down = propertyMap[downSlot]
                    ?: keyConfigs[c]?.swipeDown?.let { it.value.ifEmpty { it.label } } ?: legacyDown.getValue(c)
                put(downSlot, down)
            }
        }
        // 尚无该版本时才写入
        val variants = versions(context, english = false)
        // A version with this name is added only if none exists, so an existing one is never
        // overwritten.
        if (!variants.containsKey("")) {
            val name = versionName("")
            // singletonMap is used only when there is nothing to keep; otherwise a LinkedHashMap
            // copy keeps the existing order and appends the new version last.
            val newVersionMap = if (variants.isEmpty()) Collections.singletonMap(name, finalMap)
            else LinkedHashMap(variants).apply { put(name, finalMap) }
            writeVersions(context, newVersionMap, english = false)
        }
        // Clears the Chinese BOTH overrides, so the preserved values now live only in the saved
        // version.
        val e = sp.edit()
        getSlotIds().forEach { s ->
            e.remove(prefix(false, CornerVariant.BOTH) + s)
        }
        // The flag is set in the same commit as the removals.
        require(e.putBoolean(PREFS_LEGACY_VERSIONS, true).commit()) { "无法保存旧布局" }
    }

    /** 把当前生效的符号保存为 10-12 布局版本，并清除中英键盘的槽位覆盖。只执行一次。 */
    fun adoptFixedPreset(context: Context, keyConfigs: Map<String, KeyGestureConfig?>) {
        val sp = SettingsPreferences.getPrefsPublic(context)
        if (sp.getBoolean(PREFS_FIXED_PRESET, false)) return
        // Follows preserveLegacyLayout, but falls back to the 10-12 tables. It reads only Chinese
        // overrides, while both languages' BOTH overrides are cleared below.
        val existing = load(context, english = false, variant = CornerVariant.BOTH)
        val finalMap = buildMap<String, String> {
            for (c in keys.map { it.toString() }) {
                val upSlot = "" + c
                val downSlot = "down.$c"
                val up = existing[upSlot]
                    ?: keyConfigs[c]?.swipeUp?.let { it.value.ifEmpty { it.label } } ?: v1012Up.getValue(c)
                put(upSlot, up)
                val down = existing[downSlot]
                    ?: keyConfigs[c]?.swipeDown?.let { it.value.ifEmpty { it.label } } ?: v1012Down.getValue(c)
                put(downSlot, down)
            }
        }
        // 尚无该版本时才写入
        val variants = versions(context, english = false)
        // Adds the 10-12 version only if no version with this name exists.
        if (!variants.containsKey("")) {
            val nv = if (variants.isEmpty()) Collections.singletonMap(versionName(""), finalMap) else
                LinkedHashMap(variants).apply { put(versionName(""), finalMap) }
            writeVersions(context, nv, english = false)
        }
        val e2 = sp.edit()
        getSlotIds().forEach { s ->
            e2.remove(prefix(false, CornerVariant.BOTH) + s)
            // English BOTH overrides are removed too, not only the Chinese ones.
            e2.remove(prefix(true, CornerVariant.BOTH) + s)
        }
        // The flag commits together with the removals.
        require(e2.putBoolean(PREFS_FIXED_PRESET, true).commit()) { "无法保存10-12布局" }
    }

    /** 把 BOTH 角标下保存的符号复制到其他各套角标。
     *  数字行变体不复制第一行中与默认值或旧版数字行符号相同的槽位；
     *  只显示单一方向的变体只复制对应前缀的槽位。只执行一次。 */
    fun adoptVariants(context: Context) {
        val sp = SettingsPreferences.getPrefsPublic(context)
        if (sp.getBoolean(PREFS_VARIANTS, false)) return
        val e = sp.edit()
        // Runs once for each language, and all of its puts share one editor.
        for (en in listOf(false, true)) {
            val existing = load(context, english = en, variant = CornerVariant.BOTH)
            // cleaned drops a first-row slot whose value equals the BOTH default for its direction
            // or matches an old number-row row. Example: if a first-row key's saved down value
            // equals down(en, BOTH) for that key, number-row variants do not receive it and keep
            // their own number-row defaults.
            val cleaned = existing.filterNot { (str, prop) ->
                val direction = str.substringBefore('.', str)
                val key = str.substringAfter('.', str)
                key in firstRowKeys && (prop == (if (direction == "") up(en, CornerVariant.BOTH) else down(en, CornerVariant.BOTH))[key] ||
                    prop != null && (if (direction == "") oldNumberRowUp else if (en) oldNumberRowEnglishDown else oldNumberRowDown).any { row -> row[key] == prop })
            }

            // Copies to every variant except BOTH itself.
            CornerVariant.entries.filter { it != CornerVariant.BOTH }.forEach { variant ->
                val numberRow = variant.numberRow
                val showsUp = variant.showsUp
                // Number-row variants receive the cleaned map; all others receive every saved
                // override.
                cleaned.let { if (numberRow) it else existing }
                    .let { values ->
                        if (showsUp && variant.showsDown) values
                        else values.filterKeys { it.startsWith(if (showsUp) "down." else "") }
                    }
                    .forEach { (k, v) -> e.putString("${prefix(en, variant)}$k", v) }
            }
        }
        // All copies for both languages commit together with the flag.
        require(e.putBoolean(PREFS_VARIANTS, true).commit()) { "无法分开保存各套角标" }
    }

    /** 把上滑/下滑符号套用到按键配置；不在符号键表中的键原样返回 */
    fun apply(
        symbolKey: String,
        config: KeyGestureConfig?,
        values: Map<String, String>,
        preset: KeyGestureConfig?,
        english: Boolean,
        variant: CornerVariant,
        followWidth: Set<String> = emptySet(),
        assigned: Boolean? = null
    ): KeyGestureConfig? {
        /** 单槽位生效：没有保存值且有预设手势时用预设手势，否则用保存值或默认符号，
         *  跟随宽度时按 [assigned] 转为全角或半角；空符号不输出。 */
        fun gesture(dir: String, baseChar: String, presetGesture: GestureDef?): GestureDef {
            // The saved value is looked up by slot id, in the form "direction.key".
            val override = values["$dir.$symbolKey"]
            // With no saved value, the preset gesture is used whole, and no width conversion is
            // applied to it.
            if (override == null && presetGesture != null) return presetGesture
            var char = override ?: baseChar
            // assigned null turns conversion off; true converts to full width and false to half
            // width. A symbol found in neither table comes back unchanged.
            if (assigned != null && "$dir.$symbolKey" in followWidth) char = width(char, assigned)
            // An empty symbol gets the NONE action, so the slot commits nothing.
            return GestureDef(
                value = char,
                action = if (char.isEmpty()) GestureAction.NONE else GestureAction.COMMIT,
                label = char,
                display = if (dir == "") config?.swipeUp?.display ?: DisplayMode.BOTH else DisplayMode.BOTH
            )
        }
        // This checks against the Chinese up table, so a key missing from it returns config as is,
        // even when config is null.
        if (symbolKey !in up) return config
        // A null config becomes an all-null KeyGestureConfig, so only the two swipes are set.
        // getValue throws if the chosen variant map lacks symbolKey.
        return (config ?: KeyGestureConfig(null, null, null, null)).copy(
            swipeUp = gesture("", up(english, variant).getValue(symbolKey), preset?.swipeUp),
            swipeDown = gesture("down", down(english, variant).getValue(symbolKey), preset?.swipeDown)
        )
    }
}
