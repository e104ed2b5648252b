package androidx.compose.ui.window

import android.window.OnBackInvokedCallback

import androidx.navigationevent.OnBackInvokedInput

/**
 * Back callback that invokes a function (kind 0), runs a [Runnable] (kind 1) or completes
 * an [OnBackInvokedInput] (any other kind).
 */
@androidx.annotation.RequiresApi(33)
class OnBackInvokedCallbackImpl(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : OnBackInvokedCallback {

    /**
     * Only kind 0 accepts a null target and then does nothing. Kind 1 and the other kinds throw if
     * the target is null or of the wrong type.
     */
    override fun onBackInvoked() {
        when (kind) {
            0 -> (target as Function0<*>?)?.invoke()
            1 -> (target as Runnable).run()
            else -> (target as OnBackInvokedInput).dispatchOnBackCompleted()
        }
    }
}
