package com.melrorio.xime.glide

/**
 * Hands each finished glide stroke of the keyboard to whoever listens (the glide contribution
 * page, while it is open); with no listener the keyboard records nothing.
 */
object GlideSampleRecorder {
    @Volatile
    var listener: ((Stroke) -> Unit)? = null

    /** 一次滑行笔画的快照：布局名、键位表，以及按时间顺序的落点坐标与时间戳。 */
    class Stroke(
        @JvmField val layout: String,
        @JvmField val keys: Map<*, *>,
        /**
         * xs, ys and ts are parallel: index i is one sample's x, y and time. The arrays are stored
         * without copying.
         */
        @JvmField val xs: FloatArray,
        @JvmField val ys: FloatArray,
        @JvmField val ts: LongArray,
    )
}
