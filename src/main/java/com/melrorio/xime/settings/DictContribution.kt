/*
 * Collects the words a user could contribute from the Rime engine's user dictionary. load prepares
 * the engine, builds a set of words the user already has, exports the user dictionary to a cache
 * file and streams its lines through DictContributionRules.select. It returns the selection
 * together with the current schema. Separately, the lazy client is built from BuildConfig values,
 * and a per-device contributor id is kept in shared preferences.
 */
package com.melrorio.xime.settings

import android.content.Context
import com.melrorio.xime.BuildConfig
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeEngine
import java.io.File

object DictContribution {

    /** 贡献接口的客户端，首次用到时才创建。 */
    internal val client by lazy {
        DictContributionClient(
            BuildConfig.CONTRIBUTION_API_BASE,
            BuildConfig.CONTRIBUTION_API_TOKEN,
        )
    }

    /** 这台设备的匿名贡献者标识——首次用到时生成并存好，后续同一台就是同一个。 */
    @JvmStatic
    fun contributorId(context: Context): String {
        val prefs = context.getSharedPreferences("dict_contribute", Context.MODE_PRIVATE)
        // A stored id is returned unchanged, so the id stays the same until the app's preferences
        // are cleared.
        prefs.getString("contributor", null)?.let { return it }
        // A UUID without dashes is 32 hex characters, and the first 16 are kept.
        val fresh = java.util.UUID.randomUUID().toString().replace("-", "").take(16)
        // apply writes in the background, and the new value is returned right away.
        prefs.edit().putString("contributor", fresh).apply()
        return fresh
    }

    internal data class Loaded(val schema: String, val selection: DictContributionRules.Selection)

    /**
     * 先确保引擎就绪，再把引擎导出的用户词库拉到缓存、读当前方案的已有词，交给规则选词。
     * 引擎没起来、导不出词库时抛 IllegalStateException。
     */
    internal suspend fun load(context: Context): Loaded {
        if (!RimeConfigHelper.prepareEngine(context)) error("词库还没准备好")
        val engine = RimeEngine.instance
        /**
         * Without an active session, getCurrentSchema and the export below cannot run, so loading
         * stops here.
         */
        if (!engine.ensureSession(10000)) error("词库还没准备好")
        val schema = engine.getCurrentSchema()

        // 已有词 = 自定义短语（跨方案 + 当前方案）∪ 当前方案个人词库，用来过滤已收录的词。
        val owned = mutableSetOf<String>()
        owned += PersonalDictManager.loadCustomPhrases(context).map { it.word }
        /**
         * With an empty schema, owned holds only the cross-schema custom phrases, and no personal
         * dictionary is read.
         */
        if (schema.isNotEmpty()) {
            owned += PersonalDictManager.loadCustomPhrases(context, schema).map { it.word }
            // 当前方案个人词库的导出目标
            val rimeDir = SchemaManager.getRimeDir(context)
            val packs = PersonalDictManager.readSchemaPacks(rimeDir, schema)
            // The export target is resolved in order: the schema's first pack, then names found in
            // schema.custom.yaml, then names derived from the schema itself.
            val exportFile = if (packs.isNotEmpty()) {
                File(rimeDir, "${packs.first()}.dict.yaml")
            } else {
                val customYaml = File(rimeDir, "$schema.custom.yaml")
                // In the custom yaml, the first translator/packs entry starting with user_ wins;
                // otherwise translator/dictionary is used. A name ending in _merged is looked up
                // in its own dict file, where the first indented "- user_x" line gives user_x; if
                // there is none, the merged name is kept.
                val existingDict = customYaml.takeIf { it.exists() }?.readText()?.let { yaml ->
                    Regex("\"?translator/packs\"?\\s*:\\s*\\[(.+?)]", RegexOption.DOT_MATCHES_ALL)
                        .find(yaml)?.groupValues?.get(1)
                        ?.split(",")?.firstOrNull { it.trim().removeSurrounding("\"").startsWith("user_") }
                        ?.trim()?.removeSurrounding("\"")
                        ?: Regex("\"?translator/dictionary\"?\\s*:\\s*\"?(\\w+)\"?").find(yaml)
                            ?.groupValues?.get(1)
                            ?.let { dictName ->
                                if (dictName.endsWith("_merged")) {
                                    val dictFile = File(rimeDir, "$dictName.dict.yaml")
                                    if (dictFile.exists()) {
                                        Regex("^[ \\t]+-\\s+(user_\\S+)", RegexOption.MULTILINE)
                                            .findAll(dictFile.readText())
                                            .map { it.groupValues[1] }
                                            .firstOrNull() ?: dictName
                                    } else dictName
                                } else dictName
                            }
                }
                // 自定义配置里找不到时：方案的 packs，否则按方案词典名推出 user_ 词库
                val userDictName = existingDict ?: run {
                    val schemaPacks = PersonalDictManager.readSchemaPacks(rimeDir, schema)
                    if (schemaPacks.isNotEmpty()) {
                        schemaPacks.first()
                    } else {
                        val schemaYaml = File(rimeDir, "$schema.schema.yaml")
                        val dictionary = if (schemaYaml.exists()) {
                            // For example, "dictionary: luna_pinyin" under translator yields
                            // user_luna_pinyin. A missing file or match falls back to
                            // user_<schema>.
                            Regex("translator:.*?dictionary:\\s*(\\S+)", RegexOption.DOT_MATCHES_ALL)
                                .find(schemaYaml.readText())?.groupValues?.get(1) ?: schema
                        } else {
                            schema
                        }
                        "user_$dictionary"
                    }
                }
                File(rimeDir, "$userDictName.dict.yaml")
            }
            val rawFallback = when (schema) {
                "pinyin_simp", "t9_pinyin", "pinyin_14jian", "pinyin_17jian", "pinyin_18jian" -> "user_simp_pinyin"
                "wubi86", "wubi86_pinyin" -> "user_simp_wubi"
                else -> null
            }
            // The fallback is used only for the listed schemas, and only when its file exists.
            val fallback = rawFallback?.let { File(rimeDir, "$it.dict.yaml").takeIf { f -> f.exists() } }
            // A parse failure yields no personal words instead of aborting the load.
            val personal = if (exportFile.exists()) {
                try {
                    PersonalDictManager.parsePersonalDictEntries(exportFile.readText())
                } catch (_: Exception) {
                    emptyList()
                }
            } else if (fallback != null) {
                try {
                    PersonalDictManager.parsePersonalDictEntries(fallback.readText())
                } catch (_: Exception) {
                    emptyList()
                }
            } else {
                emptyList()
            }
            owned += personal.map { it.word }
        }

        // 流式读入、规则边读边筛；临时文件用完即删。
        val export = File(context.cacheDir, "dict_contribute_userdb.txt")
        return try {
            if (!engine.exportUserDict(export.path)) error("读不到用户词库")
            // A lookup of a common word probes whether lookup works. If it returns nothing, the
            // predicate passed to select returns false for every word.
            val hasLookup = engine.lookupText("我们").isNotEmpty()
            // useLines closes the reader when the block ends, so select must finish consuming the
            // lines inside it.
            export.inputStream().bufferedReader().useLines { lines ->
                Loaded(
                    schema,
                    DictContributionRules.select(lines, owned) { (if (hasLookup) engine.lookupText(it) else "").isNotEmpty() },
                )
            }
        } finally {
            // Runs on success and on failure, so the exported copy never outlives the call.
            export.delete()
        }
    }

}
