/*
 * Checks whether a file on disk matches an expected digest and size, and installs a model
 * version's files from a source directory into a target directory by hard link or copy.
 * installCandidateModel stages every file under a random hidden name and verifies it before any
 * target name is changed, so a digest failure leaves the target as it was. Existing target files
 * are either relinked to the source or, if onConflict agrees, replaced. CandidateModelAssets
 * filters candidate-category models and stores a per-model disabled flag in shared preferences.
 */
package com.melrorio.xime.model

import android.content.Context
import java.io.File
import java.io.IOException
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID

/**
 * 早先打进安装包的候选模型文件：文件名 → (sha256, 字节数) 列表。
 */
val EARLIER_BUNDLED_FILES = mapOf(
    "t9_ngram.lm" to listOf("eaa084e142bdeed0b82fb15969992d7a726a6631f24cc594c81d0b773c91a5da" to 109_685_746L),
)

/** 清单每行为制表符分隔的四列：sha256、字节数、第三列、文件名 */
fun isBundledCopy(file: File, snapshotText: String, fileName: String): Boolean {
    // Only the first line with exactly four tab-separated columns whose fourth column equals
    // fileName counts, and no match gives false. For example, a line with columns abc, 123, x and
    // fileName yields digest abc and size 123.
    val (digest, bytes) = snapshotText.lineSequence()
        .map { it.split('\t') }
        .firstOrNull { it.size == 4 && it[3] == fileName }
        ?.let { it[0] to it[1].toLongOrNull() }
        ?: return false
    // The cheap length comparison runs before hashing. An unparsable size column or any exception
    // from verifyModelDigest gives false.
    if (!file.isFile ||
        bytes == null ||
        file.length() != bytes ||
        runCatching { verifyModelDigest(file, digest) }.isFailure
    ) return false
    return true
}

/**
 * 若 [file] 与 [target] 不是同一个文件，就把 [target] 换成指向 [file] 的硬链接。
 * 不支持硬链接（跨存储）等失败情况下保持原样。
 */
fun relinkSameContent(file: File, target: File) {
    // If the comparison throws, for instance because target is missing, it counts as the same file
    // and nothing changes.
    val sameInode = runCatching { Files.isSameFile(file.toPath(), target.toPath()) }.getOrDefault(true)
    if (sameInode) return
    val staging = File(target.parentFile, ".${target.name}.${UUID.randomUUID()}.installing")
    try {
        Files.createLink(staging.toPath(), file.toPath())
        // The link is made under a unique hidden name and then atomically moved over target, so
        // target names either the old content or the new content. The finally removes the staging
        // name if the move did not consume it.
        Files.move(staging.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    } catch (_: Exception) {
    } finally {
        staging.delete()
    }
}

/**
 * 从 [sourceDir] 装入 [version] 的文件到 [targetDir]。返回是否装入了文件。
 * 两个目录中的文件已全是同一批时直接返回 false。
 * 整批先在临时文件中从源文件硬链接并逐个校验，全部通过后再换名到目标名字。
 *
 * 目标名已有内容时：校验通过就只把它重链到源文件上；校验不过先询问——[onConflict]
 * 返回 true 则先删旧文件再替换，返回 false 则抛错。
 *
 * 优先硬链接，不支持硬链接时退回复制。
 */
fun installCandidateModel(
    sourceDir: File,
    targetDir: File,
    version: ModelVersion,
    onConflict: (fileName: String, existing: File) -> Boolean,
): Boolean {
    val wanted = version.files
    // The all-same shortcut runs only when the source holds the version's files. A missing target
    // file makes isSameFile throw, which counts as not identical.
    if (hasDownloadedModelFiles(sourceDir, version)) {
        val identical = wanted.all { entry ->
            runCatching {
                Files.isSameFile(
                    modelDownloadFile(sourceDir, entry.name).toPath(),
                    modelDownloadFile(targetDir, entry.name).toPath(),
                )
            }.getOrDefault(false)
        }
        if (identical) return false
    }
    validateDownloadedModel(sourceDir, version)
    val keepUnverifiedExisting = mutableSetOf<String>()
    val toInstall =
        wanted.filter { entry ->
            val existing = modelDownloadFile(targetDir, entry.name)
            if (!existing.exists()) return@filter true
            try {
                // An IOException from the digest check is treated as a different version and sent
                // to onConflict.
                verifyModelDigest(existing, entry.sha256)
                // 已存在且确认是当前版本：与源文件共用存储。
                relinkSameContent(findModelFile(sourceDir, version, entry.name), existing)
                false
            } catch (e: IOException) {
                if (!onConflict(entry.name, existing)) {
                    throw IOException("保留已有不同版本的 ${entry.name}，未覆盖；请先移走该文件后重试", e)
                }
                // 用户同意替换：换名前先删掉旧文件。
                keepUnverifiedExisting += entry.name
                true
            }
        }
    if (toInstall.isEmpty()) return false
    targetDir.mkdirs()
    val staged = mutableListOf<Pair<File, File>>()
    try {
        // 非 .onnx 文件排在前面先校验
        for (entry in toInstall.sortedBy { it.name.endsWith(".onnx") }) {
            val source = findModelFile(sourceDir, version, entry.name)
            val destination = modelDownloadFile(targetDir, entry.name)
            val temp =
                File(
                    destination.parentFile,
                    ".${destination.name}.${UUID.randomUUID()}.installing",
                )
            staged += temp to destination
            try {
                Files.createLink(temp.toPath(), source.toPath())
            } catch (e: Exception) {
                source.copyTo(temp)
            }
            verifyModelDigest(temp, entry.sha256)
        }
        for ((temp, destination) in staged) {
            if (destination.name in keepUnverifiedExisting && destination.exists()) {
                if (!destination.delete()) throw IOException("无法替换旧的 ${destination.name}")
            }
            try {
                // FileAlreadyExistsException is a subclass of IOException, so it is caught first
                // and rethrown instead of falling into the move fallback.
                Files.createLink(destination.toPath(), temp.toPath())
            } catch (e: FileAlreadyExistsException) {
                throw e
            } catch (_: UnsupportedOperationException) {
                Files.move(temp.toPath(), destination.toPath())
            } catch (e: IOException) {
                // 硬链接失败且目标已存在时不覆盖
                if (destination.exists()) throw e
                Files.move(temp.toPath(), destination.toPath())
            }
        }
    } finally {
        // A temp that was linked is only an extra name, so deleting it keeps the destination.
        // After a failure, this also removes every staged file.
        for ((temp, _) in staged) temp.delete()
    }
    return true
}

/** The candidate models, and the user's choice to turn one off. */
object CandidateModelAssets {
    fun catalog(): List<ModelInfo> = ModelManager.allModels().filter { it.category == ModelCategory.CANDIDATE }

    fun disabledKey(modelId: String): String = "candidate_model_disabled_$modelId"

    fun setDisabled(context: Context, modelId: String, disabled: Boolean) {
        context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit().putBoolean(disabledKey(modelId), disabled).apply()
    }
}
