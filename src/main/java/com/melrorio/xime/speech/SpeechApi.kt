package com.melrorio.xime.speech

import java.io.File

/** A streaming speech service reached over the network: one recording at a time, or a live session fed while speaking. */
interface SpeechApi {
    /** Sends the 16 kHz 16-bit PCM of [audio] and returns the final transcript; throws with a readable message on failure. */
    fun stream(endpoint: String, accessToken: String, appId: String, resource: String, audio: File): String

    /** Opens a session that recognises while audio is fed, reporting changed text through [onPartial]. */
    fun openLiveSession(
        endpoint: String,
        accessToken: String,
        appId: String,
        resource: String,
        onPartial: (String) -> Unit,
    ): VolcengineSpeechApi.LiveSession
}
