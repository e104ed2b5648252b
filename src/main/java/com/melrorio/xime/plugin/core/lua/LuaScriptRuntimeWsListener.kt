/*
 * Forwards WebSocket host events to Lua handlers that a script keeps in the runtime's wsCallbacks
 * table under the names onOpen, onMessage, onBinary, onError and onClose. Each event runs through
 * runtime.runGuarded with the runtime's callback timeout. Inside that guarded run, a companion
 * helper converts the payload to a Lua value and calls the matching handler.
 */
package com.melrorio.xime.plugin.core.lua

import com.melrorio.xime.plugin.core.lua.ws.WsHostListener
import org.luaj.vm2.LuaString
import org.luaj.vm2.LuaValue
import org.luaj.vm2.Varargs

public class LuaScriptRuntimeWsListener(private val runtime: LuaScriptRuntime) : WsHostListener {
  @Override
  public override fun onOpen() {
    runtime.runGuarded(runtime.callbackTimeoutMs, false) { onOpenLambda(runtime) }
  }

  @Override
  public override fun onMessage(text: String) {
    runtime.runGuarded(runtime.callbackTimeoutMs, false) { onMessageLambda(runtime, text) }
  }

  @Override
  public override fun onBinary(data: ByteArray) {
    runtime.runGuarded(runtime.callbackTimeoutMs, false) { onBinaryLambda(runtime, data) }
  }

  @Override
  public override fun onError(message: String) {
    runtime.runGuarded(runtime.callbackTimeoutMs, false) { onErrorLambda(runtime, message) }
  }

  @Override
  public override fun onClose() {
    runtime.runGuarded(runtime.callbackTimeoutMs, false) { onCloseLambda(runtime) }
    // The table is cleared only after the close handler's guarded run, so onClose can still find
    // it. Until the table is set again, later events call nothing.
    runtime.wsCallbacks = null
  }

  public companion object {
    /**
     * Each helper holds luaLock while it looks up and calls the handler. If the table is null or
     * the key is missing, it returns null and calls nothing.
     */
    private fun onOpenLambda(runtime: LuaScriptRuntime): Varargs? =
      synchronized(runtime.luaLock) { runtime.wsCallbacks?.get("onOpen")?.invoke() }

    private fun onMessageLambda(runtime: LuaScriptRuntime, text: String): Varargs? =
      synchronized(runtime.luaLock) { runtime.wsCallbacks?.get("onMessage")?.invoke(LuaValue.valueOf(text)) }

    /**
     * Raw bytes become a Lua string, so binary payloads arrive in Lua as a string value.
     */
    private fun onBinaryLambda(runtime: LuaScriptRuntime, data: ByteArray): Varargs? =
      synchronized(runtime.luaLock) { runtime.wsCallbacks?.get("onBinary")?.invoke(LuaString.valueOf(data)) }

    private fun onErrorLambda(runtime: LuaScriptRuntime, message: String): Varargs? =
      synchronized(runtime.luaLock) { runtime.wsCallbacks?.get("onError")?.invoke(LuaValue.valueOf(message)) }

    private fun onCloseLambda(runtime: LuaScriptRuntime): Varargs? =
      synchronized(runtime.luaLock) { runtime.wsCallbacks?.get("onClose")?.invoke() }
  }
}
