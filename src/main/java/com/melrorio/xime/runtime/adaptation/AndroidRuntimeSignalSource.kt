package com.melrorio.xime.runtime.adaptation

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * Where the device's changing conditions are read (its readers and registrations are the
 * `AndroidRuntimeSignalSource$…` classes): every read goes through [read]; a read that fails gives
 * null, and its name is kept in [unknowns].
 */
class AndroidRuntimeSignalSource(@JvmField val context: Context) {
    @JvmField val unknowns: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()

    fun <T> read(name: String, block: Function0<T>): T? = try {
        block()
    } catch (e: RuntimeException) {
        unknowns.add(name)
        null
    }
}
