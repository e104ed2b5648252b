package com.melrorio.xime.service

import android.os.IInterface

/** What AsrInferenceService reports back to a dictation client (transaction codes in declaration order). */
interface IInferenceAsrCallback : IInterface {
    fun onPartialResult(text: String?)
    fun onResult(text: String?)
    fun onError(message: String?)
    fun onAsrVoicePrint(status: String) {}

    companion object {
        const val DESCRIPTOR = "com.melrorio.xime.service.IInferenceAsrCallback"
    }
}
