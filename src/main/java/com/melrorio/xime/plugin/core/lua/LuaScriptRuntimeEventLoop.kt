package com.melrorio.xime.plugin.core.lua

import kotlinx.coroutines.channels.Channel

/**
 * Drains [LuaScriptRuntime.eventQueue] into the Lua event callback each time a
 * wake-up arrives on the channel. Once an event is found missing, reports
 * `event_stream_failed`, poisons the runtime, closes the channel and stops.
 */
internal suspend fun LuaScriptRuntime.runEventLoop(counted: Channel<Unit>) {
  // One wake-up drains every queued event, so later wake-ups may find the queue empty and only
  // break.
  for (unused in counted) {
    while (true) {
      val event = eventQueue.poll()
      if (event != null) {
        invokeEventCallback(event)
        continue
      }
      // The gap is checked only once the queue is empty, so every event received before it is
      // delivered first.
      val firstMissing: Long? = firstMissingEvent
      if (firstMissing != null) {
        invokeEventCallback(PluginEvent(
          "event_stream_failed",
          mapOf("stream_id" to eventStreamId, "first_missing_sequence" to firstMissing, "reason" to getEventStreamFailure()),
        ))
        poison(getEventStreamFailure())
        // Closing ends the for loop; the return below leaves straight away.
        counted.close()
      }
      // Stop for good after a stream failure; otherwise wait for the next wake-up.
      if (firstMissing != null) return
      break
    }
  }
}
