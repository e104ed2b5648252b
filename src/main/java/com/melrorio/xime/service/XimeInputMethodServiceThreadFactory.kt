/*
 * Supplies threads for executors. classId 0 makes a daemon thread named key-process and records it
 * as the service's keyProcessingThread, while any other classId hands thread creation to
 * LuaScriptRuntime for the given runtime.
 */
package com.melrorio.xime.service

import com.melrorio.xime.plugin.core.lua.LuaScriptRuntime

import java.util.concurrent.ThreadFactory

/** Creates the key-processing thread or a Lua runtime's thread, selected by [classId]. */
internal class XimeInputMethodServiceThreadFactory(private val classId: Int, private val value: Any) :
    ThreadFactory {
    override fun newThread(r: Runnable): Thread =
        when (classId) {
            0 ->
                Thread(r, "key-process").apply {
                    isDaemon = true
                    (value as XimeInputMethodService).keyProcessingThread = this
                }
            else -> LuaScriptRuntime.newThread(value as LuaScriptRuntime, r)
        }
}
