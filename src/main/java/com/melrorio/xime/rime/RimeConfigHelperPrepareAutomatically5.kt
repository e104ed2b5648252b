package com.melrorio.xime.rime

import android.content.Context

/** Coroutine body that prepares the engine for [context]. */
internal class RimeConfigHelperPrepareAutomatically5(
    private val context: Context
) : suspend () -> Any? {

    /**
     * This returns whatever prepareEngine yields for the captured context.
     */
    override suspend fun invoke(): Any? =
        RimeConfigHelper.prepareEngine(context)
}
