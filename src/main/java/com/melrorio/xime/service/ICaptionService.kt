package com.melrorio.xime.service

import android.os.IBinder
import android.os.IInterface

/** Shared-caption interface of AsrInferenceService (transaction codes as CaptionBinder reads them). */
interface ICaptionService : IInterface {
    fun startLanguage(modelDir: String, modelKind: String, speakerModelPath: String, callback: ICaptionCallback): Boolean
    fun push(token: IBinder, pcm: ByteArray)
    fun stop(token: IBinder)
    fun cancel(token: IBinder)
    fun isHeld(token: IBinder): Boolean
    fun mergeSpeakers(sourceId: Int, targetId: Int): Boolean
    fun reassignSegment(speakerId: Int, segmentId: Long)
    fun resetSpeakers()
    fun setSpeakerIgnored(speakerId: Int, ignored: Boolean)
    fun setSpeakerNamed(speakerId: Int, named: Boolean)
    fun markSelf(speakerId: Int)
    fun rememberSpeaker(speakerId: Int, name: String): Int
    fun forgetSpeaker(speakerId: Int)

    object Stub {
        /** The local service object behind [binder], or null when it lives in another process. */
        fun asInterface(binder: IBinder?): ICaptionService? =
            binder?.queryLocalInterface("com.melrorio.xime.service.ICaptionService") as? ICaptionService
    }
}
