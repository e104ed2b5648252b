/*
 * Holds one current clipboard entry (hash, stamp, whether it came from a remote) plus a high-water
 * mark, so local copies and remote arrivals are ordered by time. Every method synchronizes on the
 * object, so entry and mark change together.
 */
package com.melrorio.xime.clipboard.sync

/**
 * 剪贴板条目的逻辑时钟。
 */
internal object ClipboardClock {
    class Entry(val hash: String, val stamp: Long, val received: Boolean)

    private var current: Entry? = null
    private var last = 0L

    /** 记录本机复制事件。若当前条目内容相同则沿用其时间戳，否则返回新记录的时间戳。 */
    @Synchronized
    fun noteLocal(capturedAt: Long, hash: String): Long {
        // A repeated copy of the current content keeps its first stamp and its received flag.
        current?.takeIf { it.hash == hash }?.let { return it.stamp }
        val stamp = capturedAt.takeIf { it > 0L } ?: System.currentTimeMillis()
        last = maxOf(last, stamp)
        current = Entry(hash, stamp, received = false)
        return stamp
    }

    /** 接收去重后的远端内容。旧事件不能覆盖更新事件；同一条内容收到更晚的时间戳时更新为该时间。 */
    @Synchronized
    fun accept(remoteStamp: Long, hash: String): Boolean {
        val existing = current

        if (existing?.hash == hash) {
            if (remoteStamp > existing.stamp) {
                current = Entry(hash, remoteStamp, existing.received)
            }
            last = maxOf(last, remoteStamp)
            return false
        }

        val stamp = remoteStamp.takeIf { it > 0L } ?: now()
        // Different content must be strictly newer. For example, an existing stamp of 500 and a
        // remote stamp of 500 is rejected.
        if (existing != null && stamp <= existing.stamp) return false

        last = maxOf(last, stamp)
        current = Entry(hash, stamp, received = true)
        return true
    }

    /** 生成单调递增的时间戳。 */
    @Synchronized
    fun now(): Long {
        // For example, a last value of 1000 with a wall clock of 900 gives 1001, so stamps never
        // repeat or go back.
        last = maxOf(System.currentTimeMillis(), last + 1L)
        return last
    }

    @Synchronized
    fun stampOf(hash: String): Long? = current?.takeIf { it.hash == hash }?.stamp
}
