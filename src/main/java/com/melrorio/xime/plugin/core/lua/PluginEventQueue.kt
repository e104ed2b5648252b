/*
 * Bounded FIFO of plugin events, 256 by default, with every method synchronized. offer keeps only
 * the newest typing_totals; an input_changed or quick_send_changed replaces every queued event of
 * its type unless a text_committed is queued, in which case only an immediately preceding event of
 * that type is replaced. A full queue rejects the new event and returns false.
 */
package com.melrorio.xime.plugin.core.lua

import java.util.ArrayDeque

class PluginEventQueue(
    private val capacity: Int = 256,
) {
    private val events = ArrayDeque<PluginEvent>()

    @Synchronized
    fun offer(event: PluginEvent): Boolean {
        if (event.type == "typing_totals") events.removeAll { existing -> existing.type == "typing_totals" }
        // 同类变更事件只保留最新一条；队列中已有 text_committed 时不清除更早的同类事件
        if ((event.type == "input_changed" || event.type == "quick_send_changed") &&
            events.none { existing -> existing.type == "text_committed" }
        ) events.removeAll { existing -> existing.type == event.type }
        if (event.type == "input_changed" || event.type == "quick_send_changed") {
            if (events.peekLast()?.type == event.type) events.removeLast()
        }
        if (events.size >= capacity) return false
        events.addLast(event)
        return true
    }

    @Synchronized
    fun poll(): PluginEvent? = events.pollFirst()

    @Synchronized
    fun clear() {
        events.clear()
    }
}
