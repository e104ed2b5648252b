package com.melrorio.xime.rime

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/** Coroutine body that initializes the Rime data for [context] with default options. */
internal class RimeConfigHelperInitializeRimeData1(
    private val context: Context
) : suspend (CoroutineScope) -> Any? {

    /**
     * The coroutine scope is unused, and the result is whatever prepareEngine returns
     * for context.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? =
        RimeConfigHelper.prepareEngine(context)
}
