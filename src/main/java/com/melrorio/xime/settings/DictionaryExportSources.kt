/*
 * Exports the Rime user dictionary as DictEntry values. It prepares the engine, waits for a
 * session with a 10_000 limit, has the engine write its user database to a cache file, then parses
 * that file line by line with DictionaryExport.fromUserdb.
 */
package com.melrorio.xime.settings

import android.content.Context

import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeEngine

import java.io.File

object DictionaryExportSources {

    internal suspend fun userWords(context: Context): List<DictEntry> {
        if (!RimeConfigHelper.prepareEngine(context)) {
            error("词库还没准备好")
        }
        val engine = RimeEngine.instance
        // Both readiness failures throw IllegalStateException through error() with the same
        // message, so callers cannot tell which step failed.
        if (!engine.ensureSession(10_000)) {
            error("词库还没准备好")
        }
        val out = File(context.cacheDir, "dict_export_userdb.txt")
        try {
            if (!engine.exportUserDict(out.path)) {
                throw IllegalStateException("读不到用户词库")
            }
            return out.bufferedReader().useLines { DictionaryExport.fromUserdb(it) }
        } finally {
            // 导出文件只活这一次调用，无论成败都删掉。
            out.delete()
        }
    }
}
