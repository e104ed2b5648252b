/*
 * Runnable that shows the 无痕-mode notice for classId 0, or purges expired sensitive entries for
 * any other classId.
 */
package com.melrorio.xime.clipboard

import android.widget.Toast

internal class ClipboardNoticeTask(
    private val manager: ClipboardManager,
    private val classId: Int,
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> {
                // Any Throwable from building or showing the toast is swallowed, so the notice
                // cannot crash its runner.
                try {
                    Toast.makeText(
                        manager.context,
                        "无痕模式开着：复制的内容不记进键盘剪贴板，粘贴照常能用。在键盘菜单点「无痕」可以关掉",
                        Toast.LENGTH_LONG,
                    ).show()
                } catch (_: Throwable) {
                }
            }
            else -> manager.deleteExpiredSensitive()
        }
    }
}
