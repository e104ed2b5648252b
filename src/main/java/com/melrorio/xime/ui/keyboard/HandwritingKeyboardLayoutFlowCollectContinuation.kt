/*
 * Passes recognition warm-up for a language straight to KanaMarks, with no checks of its own.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import com.melrorio.xime.handwriting.KanaMarks
import com.melrorio.xime.settings.InputLanguage

suspend fun warmUpRecognition(context: Context, language: InputLanguage) {
    KanaMarks.warmUp(context, language)
}
