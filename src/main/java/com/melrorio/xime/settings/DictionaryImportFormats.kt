/*
 * Converts imported dictionary files into word-tab-code text. toText sniffs the file head: a zip
 * goes through unzipText, a Microsoft Pinyin dctx goes through dctxText, and anything else yields
 * null. Output goes to a temp file in the input's directory, and that file is deleted if
 * conversion throws.
 */
package com.melrorio.xime.settings

import java.io.File
import java.util.zip.ZipInputStream

object DictionaryImportFormats {

    /**
     * Group 1 is the InputString (code) and group 2 the OutputString (word), with optional
     * namespace prefixes and whitespace allowed between them; neither value may contain '<'.
     */
    val dctxEntry = Regex(
        """<(?:\w+:)?InputString>([^<]*)</(?:\w+:)?InputString>\s*""" +
        """<(?:\w+:)?OutputString>([^<]*)</(?:\w+:)?OutputString>"""
    )

    fun dctxText(file: File, out: File) {
        // The whole file is read into memory next, so anything over 32 MiB is rejected first.
        if (file.length() > 32L * 1024 * 1024) {
            throw IllegalArgumentException("微软拼音词库超过 32 MB，请拆分后导入")
        }
        val text = file.readText(Charsets.UTF_8).removePrefix("\uFEFF")
        out.writeText(buildString {
            for (m in dctxEntry.findAll(text)) {
                // &amp; is decoded last so "&amp;lt;" yields "&lt;" rather than "<".
                val word = m.groupValues[2]
                    .replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'")
                    .replace("&amp;", "&")
                    .trim()
                // Digits are stripped, so "Ni3 hao3" becomes "ni hao".
                val code = m.groupValues[1].replace(Regex("[0-9]"), "").trim().lowercase()
                // Entries whose word or code ends up empty are skipped silently.
                if (word.isNotEmpty() && code.isNotEmpty()) {
                    append(word).append('\t').append(code).append('\n')
                }
            }
        }, Charsets.UTF_8)
    }

    /** 认不出的格式返回 null；zip 或微软拼音 dctx 词库转成同目录下的临时文本文件。 */
    fun toText(file: File): File? {
        // An empty file makes read return -1, which is clamped to 0, so head is empty and the
        // result is null.
        val head = file.inputStream().use { stream ->
            ByteArray(4096).let { it.copyOf(stream.read(it).coerceAtLeast(0)) }
        }
        val isZip = head.size >= 4 &&
            head[0] == 'P'.code.toByte() && head[1] == 'K'.code.toByte() &&
            head[2] == 3.toByte() && head[3] == 4.toByte()
        // The dctx marker must appear within the first 4096 bytes.
        val isDctx = !isZip &&
            String(head, Charsets.UTF_8).contains("microsoft.com/ime/dctx")
        if (!isZip && !isDctx) return null
        val out = File.createTempFile(".import-", ".txt", file.parentFile)
        // 转换失败时删掉临时文件再抛出。
        var handedOn = false
        try {
            if (isZip) unzipText(file, out) else dctxText(file, out)
            handedOn = true
            return out
        } finally {
            if (!handedOn) out.delete()
        }
    }

    fun unzipText(file: File, out: File) {
        // This first pass only collects file names; the archive is reopened below because
        // ZipInputStream reads forward only.
        val entries = ZipInputStream(file.inputStream().buffered()).use { zip ->
            generateSequence { zip.nextEntry }
                .filter { !it.isDirectory }
                .map { it.name }
                .toList()
        }
        // Gboard 导出里的文本叫 dictionary.txt；拿不准就退到第一个 .txt 条目。
        val pick = entries.firstOrNull { it.substringAfterLast('/') == "dictionary.txt" }
            ?: entries.firstOrNull { it.endsWith(".txt", ignoreCase = true) }
        if (pick == null) {
            throw IllegalArgumentException("压缩包里没有词库文本（Gboard 导出的应有 dictionary.txt）")
        }
        ZipInputStream(file.inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null && entry.name != pick) entry = zip.nextEntry
            if (entry == null) return
            // 数着解出的字节，超过上限就中止，防压缩炸弹。
            out.outputStream().use { sink ->
                val buf = ByteArray(64 * 1024)
                var total = 0L
                while (true) {
                    val n = zip.read(buf)
                    if (n < 0) break
                    total += n
                    // The limit applies to decompressed bytes written, not to the archive's size
                    // on disk.
                    if (total > 128L * 1024 * 1024) throw IllegalArgumentException("词库超过 128 MB，请拆分后导入")
                    sink.write(buf, 0, n)
                }
            }
        }
    }
}
