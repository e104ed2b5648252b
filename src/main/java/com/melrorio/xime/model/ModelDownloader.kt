package com.melrorio.xime.model

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream

/** Where the file [name] of a model lives inside [dir]; a name may carry a sub path. */
fun modelDownloadFile(dir: File, name: String): File = File(dir, name)

/** The installed or downloaded copy of [version]'s file [name] inside [dir]. */
fun findModelFile(dir: File, version: ModelVersion, name: String): File {
    require(version.files.any { it.name == name }) { "$name 不属于版本 ${version.version}" }
    return modelDownloadFile(dir, name)
}

/** Lowercase hex SHA-256 of [file]. */
fun sha256Of(file: File): String = file.inputStream().use { sha256Of(it) }

fun sha256Of(input: InputStream): String {
    val digest = MessageDigest.getInstance("SHA-256")
    val buf = ByteArray(64 * 1024)
    while (true) {
        val n = input.read(buf)
        if (n < 0) break
        digest.update(buf, 0, n)
    }
    return digest.digest().joinToString("") { "%02x".format(it) }
}

/** Throws an IOException when [file]'s SHA-256 is not [sha256] (compared case-insensitively). */
fun verifyModelDigest(file: File, sha256: String) {
    val actual = sha256Of(file)
    if (!actual.equals(sha256.trim(), ignoreCase = true)) {
        throw IOException("${file.name} 校验失败：期望 ${sha256.lowercase()}，实际 $actual")
    }
}

/** Whether every file of [version] is present in [dir]. */
fun hasDownloadedModelFiles(dir: File, version: ModelVersion): Boolean =
    version.files.isNotEmpty() && version.files.all { modelDownloadFile(dir, it.name).isFile }

/** Checks every file of [version] in [dir]: present, of the declared size, with the declared SHA-256 (where the catalog gives them). */
fun validateDownloadedModel(dir: File, version: ModelVersion) {
    for (entry in version.files) {
        val file = modelDownloadFile(dir, entry.name)
        if (!file.isFile) throw IOException("缺少 ${entry.name}")
        if (entry.sizeBytes > 0 && file.length() != entry.sizeBytes) {
            throw IOException("${entry.name} 大小不符：期望 ${entry.sizeBytes}，实际 ${file.length()}")
        }
        if (entry.sha256.isNotBlank()) verifyModelDigest(file, entry.sha256)
    }
}

/** One tab-separated manifest line as its columns. */
fun splitTsv(line: String): List<String> = line.split('\t')

/** A bundled-manifest row: sha256, byte count, asset path, file name. */
fun List<String>.isManifestRow(): Boolean =
    size == 4 && this[0].matches(Regex("[0-9a-fA-F]{64}")) && this[1].toLongOrNull() != null && this[3].isNotBlank()

/**
 * The source of a bundled install: each file named in [source] (file name to asset path) is copied
 * out of the APK's assets into the cache, where installLocal checks and moves it.
 */
fun installCallback(source: List<Pair<String, String>>, context: Context): (ModelFile) -> File? = { file ->
    source.firstOrNull { it.first == file.name }?.let { (name, asset) ->
        val out = File(File(context.cacheDir, "bundled-models").apply { mkdirs() }, name)
        context.assets.open(asset).use { input -> out.outputStream().use { input.copyTo(it) } }
        out
    }
}

/** Fetches model files and archives over HTTP, trying each mirror in turn. */
object ModelDownloader {
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Downloads [urls] in order into [target] until one succeeds with the SHA-256 [sha256]; a failed
     * or mismatched copy is deleted before the next address is tried.
     */
    fun fetch(urls: List<String>, target: File, sha256: String, onBytes: (Long) -> Unit): File {
        var last: Exception? = null
        target.parentFile?.mkdirs()
        for (url in urls.filter { it.isNotBlank() }) {
            val part = File(target.parentFile, target.name + ".part")
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("下载失败(HTTP ${response.code})：$url")
                    response.body.byteStream().use { input ->
                        part.outputStream().use { out ->
                            val buf = ByteArray(64 * 1024)
                            while (true) {
                                val n = input.read(buf)
                                if (n < 0) break
                                out.write(buf, 0, n)
                                onBytes(n.toLong())
                            }
                        }
                    }
                }
                if (sha256.isNotBlank()) verifyModelDigest(part, sha256)
                target.delete()
                if (!part.renameTo(target)) throw IOException("无法保存 ${target.name}")
                return target
            } catch (e: Exception) {
                part.delete()
                last = e
            }
        }
        throw last ?: IOException("没有下载地址")
    }

    /** Unpacks the files of [version] named in it from a tar.bz2 / tar.gz / zip [archive] into [dir], by leaf name. */
    fun extract(archive: File, dir: File, version: ModelVersion) {
        val wanted = version.files.map { it.name }.toSet()
        fun take(name: String, input: InputStream) {
            val leaf = name.substringAfterLast('/')
            val match = wanted.firstOrNull { it == name || it.substringAfterLast('/') == leaf } ?: return
            val out = modelDownloadFile(dir, match)
            out.parentFile?.mkdirs()
            out.outputStream().use { input.copyTo(it) }
        }
        val zipped = archive.inputStream().use { it.read() == 'P'.code && it.read() == 'K'.code }
        when (zipped) {
            true -> ZipInputStream(archive.inputStream().buffered()).use { zip ->
                while (true) {
                    val e = zip.nextEntry ?: break
                    if (!e.isDirectory) take(e.name, zip)
                }
            }
            false -> tarEntries(archive) { name, input -> take(name, input) }
        }
    }

    /** Unpacks every file of a tar.bz2 [archive] into [dir], keeping paths inside it. */
    fun extractTarBz2(archive: File, dir: File) {
        val root = dir.canonicalPath + File.separator
        tarEntries(archive) { name, input ->
            val out = File(dir, name)
            if (out.canonicalPath.startsWith(root)) {
                out.parentFile?.mkdirs()
                out.outputStream().use { input.copyTo(it) }
            }
        }
    }

    private fun tarEntries(archive: File, each: (String, InputStream) -> Unit) {
        archive.inputStream().buffered(64 * 1024).use { raw ->
            val head = raw.apply { mark(4) }.let { ByteArray(3).also { b -> raw.read(b); raw.reset() } }
            val decoded = when {
                head[0] == 'B'.code.toByte() && head[1] == 'Z'.code.toByte() -> BZip2CompressorInputStream(raw)
                head[0] == 0x1f.toByte() && head[1] == 0x8b.toByte() -> GzipCompressorInputStream(raw)
                else -> raw
            }
            TarArchiveInputStream(decoded).use { tar ->
                while (true) {
                    val e = tar.nextEntry ?: break
                    if (e.isFile) each(e.name, tar)
                }
            }
        }
    }
}
