package com.melrorio.xime.ui.caption

import io.github.rosemoe.sora.lang.completion.SimpleCompletionItem
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.max
import kotlin.math.min
import okhttp3.internal.connection.RouteSelector

/**
 * The constructor picks one of two jobs: a hold/resume toggle for the controller (classId 0) or a
 * list merge over a RouteSelector (classId 1).
 */
internal class StatusChangeTask : Runnable {
    private val classId: Int
    private var flag: Boolean = false
    private var target: Any? = null

    constructor(selector: RouteSelector, flag: Boolean) {
        this.classId = 1
        this.target = selector
        this.flag = flag
    }

    constructor(flag: Boolean, controller: CaptionController) {
        this.classId = 0
        this.target = controller
        this.flag = flag
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (classId) {
            0 -> {
                val controller = target as CaptionController
                val held = flag
                // Holding always calls hold(). Releasing restarts only from Held and leaves other
                // states alone.
                if (held) {
                    controller.hold()
                } else if (controller.status == CaptionController.Status.Held) {
                    // The status becomes Paused before start(), so start() never sees a held
                    // session.
                    controller.status = CaptionController.Status.Paused
                    controller.start()
                }
            }

            else -> {
                val selector = target as RouteSelector
                // The selector's fields serve as typed slots: a callback, a lock, a pending list,
                // a sorted list and an optional comparator. Any other content fails the casts.
                val runnable = selector.proxies as Runnable
                val lock = selector.routeDatabase as ReentrantLock
                val pending = selector.address as ArrayList<SimpleCompletionItem>
                val sorted = selector.postponedRoutes as ArrayList<SimpleCompletionItem>
                // With fastFallback set, the callback runs at once with no locking and no merging.
                if (selector.fastFallback) {
                    runnable.run()
                } else {
                    // When flag is true this waits for the lock. When it is false it gives up at
                    // once, and then nothing runs.
                    val locked = if (flag) {
                        lock.lock()
                        true
                    } else {
                        lock.tryLock()
                    }
                    if (locked) {
                        try {
                            if (pending.isEmpty()) {
                                runnable.run()
                            } else {
                                val comparator =
                                    selector.inetSocketAddresses as Comparator<SimpleCompletionItem>?
                                if (comparator != null) {
                                    while (pending.isNotEmpty()) {
                                        val item = pending.removeAt(0)
                                        // Binary search for the insertion point that keeps the list sorted.
                                        val size = sorted.size
                                        var low = 0
                                        var high = size
                                        // high starts at size, so mid can equal size and end the
                                        // search with an append. For example, inserting 4 into
                                        // [1,3,5] ends at low 2, which gives [1,3,4,5].
                                        while (low <= high) {
                                            val mid = (low + high) / 2
                                            if (mid in 0 until size) {
                                                val compare = comparator.compare(sorted[mid], item)
                                                if (compare < 0) {
                                                    low = mid + 1
                                                    continue
                                                }
                                                if (compare > 0) {
                                                    high = mid - 1
                                                    continue
                                                }
                                            }
                                            // An equal element stops the search, and the item goes
                                            // in before it.
                                            low = mid
                                            break
                                        }
                                        sorted.add(max(0, min(size, low)), item)
                                    }
                                } else {
                                    // Without a comparator, pending items are appended in the
                                    // order they arrived.
                                    sorted.addAll(pending)
                                    pending.clear()
                                }
                                runnable.run()
                            }
                        } finally {
                            lock.unlock()
                        }
                    }
                }
            }
        }
    }
}
