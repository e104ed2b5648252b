/*
 * JNI bindings: load tries the library once and caches success or failure, and nativeCreate
 * returns the handle that nativeTranslate and nativeDestroy take.
 */
package com.melrorio.xime.translate

/** 离线翻译 JNI。 */
internal object OfflineTranslatorNative {
    var loaded: Boolean? = null

    @Synchronized
    fun load(): Boolean = loaded ?: runCatching {
        System.loadLibrary("cytranslate")
    }.isSuccess.also { loaded = it }

    @JvmStatic
    external fun nativeCreate(
        model: String,
        sourceVocabulary: String,
        targetVocabulary: String,
        shortlist: String,
    ): Long

    @JvmStatic
    external fun nativeDestroy(handle: Long)

    @JvmStatic
    external fun nativeTranslate(handle: Long, text: String): String
}
