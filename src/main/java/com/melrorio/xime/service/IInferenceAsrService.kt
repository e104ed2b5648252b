package com.melrorio.xime.service

import android.os.IBinder
import android.os.IInterface

/** Dictation interface of AsrInferenceService; the service runs in the app's own process. */
interface IInferenceAsrService : IInterface {
    fun startAsr(modelId: String, callback: IInferenceAsrCallback): Boolean
    fun startAsrForLanguage(modelId: String, languageId: String, callback: IInferenceAsrCallback): Boolean
    /** Audio for the dictation in place of the microphone's. */
    fun acceptPcm(callback: IInferenceAsrCallback, pcm: ByteArray)
    fun stopAsr(callback: IInferenceAsrCallback): String?
    fun cancelAsr(callback: IInferenceAsrCallback)
    fun releaseAsr(callback: IInferenceAsrCallback)
    fun memoryKb(): Long
    fun setKeepModelAlive(keepAlive: Boolean)
    fun setIdleLadder(refinerSeconds: Int, engineSeconds: Int)
    fun releaseIdleModelsNow(): Boolean

    object Stub {
        /** The local service object behind [binder], or null when it lives in another process. */
        fun asInterface(binder: IBinder?): IInferenceAsrService? =
            binder?.queryLocalInterface(DESCRIPTOR) as? IInferenceAsrService
    }

    companion object {
        const val DESCRIPTOR = "com.melrorio.xime.service.IInferenceAsrService"
    }
}
