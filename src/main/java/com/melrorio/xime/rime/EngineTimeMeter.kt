package com.melrorio.xime.rime

/**
 * 引擎调用计时：每条线程可在 [current] 放一个计数数组，[add] 把耗时累加到其中。
 */
object EngineTimeMeter {
    internal val current = ThreadLocal<LongArray>()

    /** 记 [nanos] ns 到当前线程的计数数组，未设置则无操作。 */
    fun add(nanos: Long) { current.get()?.let { it[0] += nanos } }
}
