package com.melrorio.xime.plugin.core.lua

import kotlin.jvm.internal.Ref

/**
 * Until the outer call assigns its registration, events are kept in [early]
 * under [gate]; once registered, they go straight to the Lua translate callback.
 */
public class LuaScriptRuntimeTranslateListener(
  private val gate: Any,
  private val runtime: LuaScriptRuntime,
  private val registered: Ref.IntRef,
  private val early: java.util.ArrayList<kotlin.Pair<String, String>>
) : OfflineTranslateListener {
  private fun deliver(method: String, text: String) {
    // Checking the id and buffering happen under one lock, so an event is either queued in early
    // or sees the assigned id, never both.
    val id: Int = synchronized(gate) {
      val element = registered.element
      if (element < 0) {
        early.add(Pair(method, text))
        return
      }
      element
    }
    // The callback runs outside the lock, so a slow Lua handler does not block other events.
    runtime.invokeTranslateCallback(id, method, text)
  }

  @Override
  public override fun onDone(text: String) {
    deliver("onDone", text)
  }

  @Override
  public override fun onError(message: String) {
    deliver("onError", message)
  }
}
