/*
 * check() runs the calling thread's stored validity check, if any.
 */
package com.melrorio.xime.rime

internal object RimeCommandContext {
    /** 当前线程的有效性检查，由 check() 调用。 */
    val validity = ThreadLocal<() -> Unit>()

    fun check() {
        validity.get()?.invoke()
    }
}
