/*
 * Turns exported clipboard text into ImportedClip entries. parse strips a BOM and normalizes line
 * endings only when every newline is CRLF. It then tries JSON for input starting with { or [, a
 * Markdown layout for the known title line, and otherwise splits on the separator. Invalid JSON
 * falls through to the later formats, while valid JSON without items yields an empty list.
 */
package com.melrorio.xime.clipboard

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// 导入文件内容 → 条目列表的解析，不依赖 Android 框架
object ClipboardImport {
    // 旧格式的条目分隔符
    private const val SEPARATOR = "\n\n----------\n\n"
    /**
     * Both suffixes are matched at the end of the header, and the group suffix is removed first,
     * so headers are expected as time, then code, then group.
     */
    private val GROUP_SUFFIX = Regex("（分组 (.+)）$")
    private val CODE_SUFFIX = Regex("（编码 (.+)）$")

    // 解析导入文件内容为条目列表。顺序：剥 BOM → Windows 换行规范化 →
    // 三格式嗅探 → 解析。JSON 解析失败时回退到 Markdown / 分隔符格式。
    fun parse(content: String): List<ImportedClip> {
        var raw = content.removePrefix("\uFEFF")
        // Windows 换行：匹配数 == \n 数才整体归一（防混合误伤）
        val crlf = raw.windowedSequence(2).count { it[0] == '\r' && it[1] == '\n' }
        val lf = raw.count { it == '\n' }
        // For a\r\nb\r\n both counts are 2 and the text is normalized; for a\r\nb\n the counts
        // differ and every \r is kept.
        if (crlf > 0 && crlf == lf) raw = raw.replace("\r\n", "\n")

        val lead = raw.trimStart()
        if (lead.startsWith("{") || lead.startsWith("[")) {
            val fromJson = tryParseJson(lead)
            if (fromJson != null) return fromJson
            // 否则掉下去走 md/分隔符
        }
        if (lead.startsWith("# CyIME 剪贴板")) return parseMarkdown(raw)
        return parseSeparator(raw)
    }

    // JSON 格式：数组，或含 items 数组的对象（无 items 时为空列表）；解析失败返回 null
    private fun tryParseJson(trimmed: String): List<ImportedClip>? {
        val arr = try {
            if (trimmed.startsWith("[")) JSONArray(trimmed)
            else JSONObject(trimmed).optJSONArray("items") ?: return emptyList<ImportedClip>()
        } catch (e: JSONException) {
            return null  // 非 JSON：交回 parse 走 md/分隔符回退
        }
        val res = mutableListOf<ImportedClip>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue  // 非对象（数字/字符串）：跳过
            // Entries whose text is missing, not a string or blank are skipped; a negative or
            // absent timestamp becomes 0.
            val text = o.opt("text") as? String ?: continue
            if (text.isBlank()) continue
            val ts = o.optLong("timestamp", 0L).let { if (it < 0L) 0L else it }
            res.add(ImportedClip(text, o.optBoolean("pinned", false),
                (o.opt("code") as? String).orEmpty().trim(), ts,
                (o.opt("group") as? String)?.trim()?.takeIf { it.isNotEmpty() }))
        }
        return res
    }

    // md 格式解析：按 `## 固定内容` / `## 历史记录` 切段，每条 `### <时间>[（编码 y）][（分组 x）]` + 起止 fence 块
    private fun parseMarkdown(raw: String): List<ImportedClip> {
        val lines = raw.split("\n")
        val res = mutableListOf<ImportedClip>()
        // 进入"固定内容"段起为 true；进入"历史记录"段起为 false
        var isPinned = false
        var i = 0
        while (i < lines.size) {
            val line = lines[i]
            if (line == "## 固定内容") { isPinned = true; i++; continue }
            if (line == "## 历史记录") { isPinned = false; i++; continue }
            if (!line.startsWith("### ")) { i++; continue }
            var header = line.removePrefix("### ").trim()

            // 提取分组、编码后缀
            var group: String? = null
            GROUP_SUFFIX.find(header)?.let { m ->
                group = m.groupValues[1]
                header = header.substring(0, m.range.first)
            }
            var code = ""
            CODE_SUFFIX.find(header)?.let { m ->
                code = m.groupValues[1]
                header = header.substring(0, m.range.first)
            }

            // 跳过空白行，期望紧跟起始 fence
            var j = i + 1
            // If no fence follows the blank lines, only the heading line is skipped and scanning
            // continues on the next line.
            while (j < lines.size && lines[j].isBlank()) j++
            if (j >= lines.size || !FENCE.matches(lines[j])) { i++; continue }
            val fence = lines[j]
            j++
            // fence 内到下一个匹配 fence 为止
            val content = mutableListOf<String>()
            // The closing fence must equal the opening one exactly, so a longer opener keeps
            // shorter fences as content, and an unclosed block runs to the end. Scanning resumes
            // after the closing fence, so ### lines inside the block are never read as headings.
            while (j < lines.size && lines[j] != fence) { content.add(lines[j]); j++ }
            val text = content.joinToString("\n")
            if (text.isNotBlank()) {
                val tsStr = header.trim()
                var ts = 0L
                // 先按默认 Locale、再按 ROOT 解析时间
                for (loc in listOf(Locale.getDefault(), Locale.ROOT)) {
                    try {
                        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", loc)
                        fmt.isLenient = false
                        val d = fmt.parse(tsStr) ?: continue
                        ts = d.time
                        break
                    } catch (e: ParseException) {
                        // 尝试下一个 Locale
                    }
                }
                res.add(ImportedClip(text, isPinned, code.trim(), ts, group?.trim()))
            }
            // 跳过闭合 fence（若有）
            i = if (j < lines.size) j + 1 else j
        }
        return res
    }

    // 旧行分隔格式解析（或未识别格式的兜底降级）
    private fun parseSeparator(raw: String): List<ImportedClip> {
        // Chunks keep their surrounding whitespace and are imported unpinned, with no code, group
        // or timestamp.
        return raw.split(SEPARATOR).filter { it.isNotBlank() }.map { ImportedClip(it, false, "", 0L, null) }
    }

    // Markdown ``` 围栏：≥3 个反引号，fence 后无信息串
    private val FENCE = Regex("^`{3,}$")
}
