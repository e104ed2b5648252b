/*
 * For Chinese, English or Japanese, initializes KanaMarks under its load lock unless it is already
 * initialized with a bound inference client.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import com.melrorio.xime.handwriting.KanaMarks
import com.melrorio.xime.settings.InputLanguage

suspend fun initializeRecognitionLanguage(context: Context, language: InputLanguage) {
    // 识别前必须确保"大脑"就绪。
    if ((language == InputLanguage.CHINESE ||
                language == InputLanguage.ENGLISH ||
                language == InputLanguage.JAPANESE) &&
        (!KanaMarks.initialized || KanaMarks.inferenceClient?.isBound != true)
    ) {
        // The condition is checked outside the lock, so concurrent callers may each initialize in
        // turn.
        synchronized(KanaMarks.loadLock) {
            KanaMarks.initializeLocked(context)
        }
    }
}
