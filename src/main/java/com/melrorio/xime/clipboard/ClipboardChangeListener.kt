/*
 * Routes primary-clip change callbacks by classId to one of two receivers, casting the untyped
 * target to match, so a mismatched pair throws ClassCastException.
 */
package com.melrorio.xime.clipboard

import com.melrorio.xime.clipboard.sync.ClipboardSyncBridge

/**
 * 剪贴板变更监听。两种语义：
 * - classId=0 → 前台剪贴板（[ClipboardManager]），系统回调后重读剪贴板；
 * - 否则 → 云同步桥（[ClipboardSyncBridge]）：读取本地快照，通知同步会话并唤醒同步循环。
 */
internal class ClipboardChangeListener(
    private val classId: Int,
    private val target: Any,
) : android.content.ClipboardManager.OnPrimaryClipChangedListener {
    override fun onPrimaryClipChanged() {
        when (classId) {
            0 -> {
                val manager = target as ClipboardManager
                // The 3 is the remaining count that ClipboardReadTask lowers by one on each rerun.
                manager.readClipboard(3, true)
            }
            else -> {
                val bridge = target as ClipboardSyncBridge
                // One snapshot is read and passed to both noteLocal and the session, so both see
                // identical content; with no session it is only noted.
                val snap = bridge.port.read()
                bridge.noteLocal(snap)
                bridge.session?.localChanged(snap)
                // trySend never suspends, so the callback returns at once; a failed send is
                // ignored.
                bridge.wake.trySend(Unit)
            }
        }
    }
}
