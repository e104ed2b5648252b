/*
 * Guards the release of a native shared environment behind a loaded flag.
 */
package com.melrorio.xime.association

object NativeOnnxEngine {
    var nativeLoaded = false

    /**
     * 释放原生侧的共享环境；原生库未加载时不做任何事。
     */
    fun releaseSharedEnv() {
        if (!nativeLoaded) return
        nativeReleaseSharedEnv()
    }

    private external fun nativeReleaseSharedEnv()
}
