package com.melrorio.xime.ui.theme

import android.content.BroadcastReceiver
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/**
 * What a disposable effect undoes when it leaves the composition: a preference listener it
 * registered is unregistered; a receiver it registered with a context is unregistered from it.
 */
class XimeThemeOnDispose private constructor(
    private val target: Any,
    private val registered: Any,
) : DisposableEffectResult {

    /** [listener] was registered with [prefs]; [classId] names the effect that did it. */
    constructor(
        prefs: SharedPreferences,
        listener: SharedPreferences.OnSharedPreferenceChangeListener,
        @Suppress("UNUSED_PARAMETER") classId: Int,
    ) : this(prefs, listener)

    /** [receiver] was registered with [context] inside [scope]. */
    constructor(
        @Suppress("UNUSED_PARAMETER") scope: DisposableEffectScope,
        context: Context,
        receiver: BroadcastReceiver,
    ) : this(context, receiver)

    override fun dispose() {
        when (target) {
            is SharedPreferences ->
                target.unregisterOnSharedPreferenceChangeListener(registered as SharedPreferences.OnSharedPreferenceChangeListener)
            is Context -> target.unregisterReceiver(registered as BroadcastReceiver)
        }
    }
}
