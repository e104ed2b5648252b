/*
 * Collects a one-time memory snapshot of this app. read() keeps the running processes that share
 * the app's uid and whose names begin with the package name, then measures the PSS of each one.
 * PSS comes first from the Pss line of /proc smaps_rollup, through readProc and parsePssKb. If
 * that fails, the current process falls back to Debug.getPss and the other processes fall back to
 * ActivityManager memory info minus swap. Device memory and total APK size are added to the
 * snapshot, and read failures become null or zero rather than exceptions.
 */
package com.melrorio.xime.settings

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import java.io.File
import kotlin.io.readText

/**
* 自报本应用各进程的内存占用（PSS）、设备可用内存与安装包体积。
*
*  1. **按进程 PSS**——优先读 `/proc/<pid>/smaps_rollup` 的 `Pss`，读不到再降级到系统 API。
*     进程全是本应用的，不暴露他处。
*  2. **设备可用内存**——`ActivityManager.MemoryInfo`。
*  3. **安装包体积**——base 与分割包 APK 的文件大小之和。
*/
object MemoryStats {

  data class Snapshot(
    val processes: List<ProcessUse>,
    /** null = 系统未提供或读取失败。 */
    val availBytes: Long?,
    val totalBytes: Long?,
    val lowMemory: Boolean,
    val apkBytes: Long?,
  ) {
    /**
     * Returns null when no :asr process is running.
     */
    val voice: ProcessUse? get() = processes.firstOrNull { it.isVoice }
  }

  data class ProcessUse(
    val processName: String,
    val title: String,
    val pssBytes: Long,
    val isVoice: Boolean,
  )

  /** 采集当前的占用快照。 */
  fun read(context: Context): Snapshot {
    val am = context.getSystemService(ActivityManager::class.java)
    val pkg = context.packageName
    val myUid = android.os.Process.myUid()

    // 本进程组里的进程（键盘主进程 + :asr + :ocr 等）。
    val procs = runCatching { am?.getRunningAppProcesses() }.getOrNull().orEmpty()
      .filter { it.uid == myUid && it.processName.startsWith(pkg) }
      .map { p ->
        val pss =
          if (p.pid == android.os.Process.myPid()) {
            // 自进程优先直读 smaps_rollup，读不到再降级到 Debug.getPss()。
            selfPssKb()
          } else {
            // Another process's smaps_rollup may not be readable, so a null result here moves on
            // to the ActivityManager fallback.
            readProc("${p.pid}", ::parsePssKb)
              ?: runCatching {
                am?.getProcessMemoryInfo(intArrayOf(p.pid))?.firstOrNull()
                  ?.let { info ->
                    // totalPss 减去 summary.total-swap（取不到或为负按 0）。
                    val swapKb = info.getMemoryStat("summary.total-swap")?.toIntOrNull() ?: 0
                    // For example, totalPss 50000 kB with 8000 kB of swap gives 42000 kB. A
                    // missing or non-numeric swap stat counts as 0.
                    info.totalPss.toLong() - swapKb.coerceAtLeast(0)
                  }
                  ?.takeIf { it > 0L }
              }.getOrNull()
          }
        // An unknown process shows the text after its last colon, or its whole name if it has no
        // colon.
        val title = when (val name = p.processName) {
          "$pkg" -> "键盘与设置"
          "$pkg:asr" -> "语音与字幕"
          "$pkg:ocr" -> "文字识别"
          "$pkg:inference" -> "AI 模型"
          else -> name.substringAfterLast(':', name)
        }
        // PSS is in kB, hence the multiplication by 1024. A process whose PSS could not be read is
        // still listed, with 0 bytes.
        ProcessUse(p.processName, title, (pss ?: 0L) * 1024, p.processName == "$pkg:asr")
      }
      .sortedWith(compareBy<ProcessUse> { order(pkg, it.processName) }.thenBy { it.processName })

    val memInfo = runCatching {
      ActivityManager.MemoryInfo().also { am?.getMemoryInfo(it) }
    }.getOrNull()

    // APK 体积（base + 分割包）。
    val apk = runCatching {
      // File.length gives 0 for a missing file, so an all-zero sum becomes null.
      val info = context.applicationInfo
      (listOf(info.sourceDir) + (info.splitSourceDirs ?: emptyArray<String>()))
        .sumOf { File(it).length() }
    }.getOrNull()?.takeIf { it > 0L }

    return Snapshot(
      processes = procs,
      availBytes = memInfo?.availMem?.takeIf { it > 0L },
      totalBytes = memInfo?.totalMem?.takeIf { it > 0L },
      lowMemory = memInfo?.lowMemory ?: false,
      apkBytes = apk,
    )
  }

  // 排序：主进程、:asr、:inference、:ocr，其余在后。
  private fun order(pkg: String, processName: String): Int =
    when (processName.removePrefix(pkg)) {
      "" -> 0
      ":asr" -> 1
      ":inference" -> 2
      ":ocr" -> 3
      else -> 4
    }

  /**
   * pidStem is either a numeric pid or "self". Any exception, or a parsed value of 0 or less,
   * yields null.
   */
  fun readProc(pidStem: String, parse: (String) -> Long?): Long? =
    runCatching { parse(File("/proc/$pidStem/smaps_rollup").readText()) }.getOrNull()
      ?.takeIf { it > 0L }

  fun selfPssKb(): Long? =
    readProc("self", ::parsePssKb)
      ?: runCatching { Debug.getPss() }.getOrNull()?.takeIf { it > 0L }

  /** "Pss:          1234 kB" → 1234；无该行 → null。 */
  fun parsePssKb(smapsRollup: String): Long? =
    smapsRollup.lineSequence()
      .firstOrNull { it.startsWith("Pss:") }
      ?.removePrefix("Pss:")
      ?.trim()
      ?.substringBefore(' ')
      ?.toLongOrNull()

}
