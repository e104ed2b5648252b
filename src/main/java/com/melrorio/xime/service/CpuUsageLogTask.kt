/*
 * Runs one background job picked by step. Steps 0 and 3 close the shown or hidden CPU interval and
 * open the other. Step 1 starts a one-thread pool that runs step 2 to write the profile, 4 and 5
 * sync contacts, and any other value loads the key config.
 */
package com.melrorio.xime.service

import android.content.Context
import androidx.profileinstaller.ProfileInstaller
import com.melrorio.xime.contacts.ContactSuggestions
import com.melrorio.xime.settings.KeysConfigHelper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** 后台任务：按 step 执行显示/隐藏边沿的 CPU 采样、profile 写入、联系人同步或按键配置加载。 */
class CpuUsageLogTask(
    private val context: Context,
    private val step: Int
) : Runnable {
    override fun run() {
        when (step) {
            // The report must read the stored start before it is cleared; if snapshot or report
            // throws, the failure is swallowed and the swap is skipped.
            0 -> runCatching {
                val now = CpuUsageLog.snapshot(context)
                CpuUsageLog.shownSince?.let { CpuUsageLog.report("shown", it, now) }
                CpuUsageLog.shownSince = null
                CpuUsageLog.hiddenSince = now
            }
            1 -> {
                // Zero core threads and no keep-alive, so its single thread ends once the profile
                // write finishes.
                ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())
                    .execute(CpuUsageLogTask(context, 2))
            }
            2 -> ProfileInstaller.writeProfile(context)
            3 -> runCatching {
                val now = CpuUsageLog.snapshot(context)
                CpuUsageLog.hiddenSince?.let { CpuUsageLog.report("hidden", it, now) }
                CpuUsageLog.hiddenSince = null
                CpuUsageLog.shownSince = now
            }
            4 -> ContactSuggestions.sync(context)
            5 -> ContactSuggestions.sync(context)
            else -> runCatching { KeysConfigHelper.loadConfig(context) }
        }
    }
}
