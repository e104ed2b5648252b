/*
 * Walks a tree and applies a regroup callback to each non-skipped directory and each non-link
 * file, summing the positive byte counts the callback returns.
 */
package com.melrorio.xime.settings

import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes

internal class StorageHousekeepingRegroupVisitor(private val skipped: Set<Path>, private val regroupOne: (Path) -> Long): SimpleFileVisitor<Path>() {
    var total = 0L
        private set
    /**
     * Exceptions, -1 and 0 add nothing, because the elvis return leaves total unchanged.
     */
    private fun sub(p: Path) { total += runCatching { regroupOne(p) }.getOrNull()?.takeIf { it > 0L } ?: return }
    /**
     * A skipped directory is not passed to the callback, and nothing under it is visited.
     */
    override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes) =
        if (dir in skipped) FileVisitResult.SKIP_SUBTREE
        else { sub(dir); FileVisitResult.CONTINUE }

    override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
        if (!attrs.isSymbolicLink) sub(file)
        return FileVisitResult.CONTINUE
    }

    // 无法访问的条目直接跳过，不中止遍历。
    override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult = FileVisitResult.CONTINUE
}
