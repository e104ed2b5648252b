/*
 * Two effects for handwriting input: one starts a one-time background load of the HanziPinyin
 * table, and the other turns handwritingContext off whenever Chinese handwriting is off or wubi
 * hints are on.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.handwriting.HanziPinyin
import kotlin.concurrent.thread

suspend fun loadHanziPinyinEffect(handwritingChinese: Boolean, wubiHints: Boolean, context: Context) {
    // Load the pinyin table once, on a background thread
    if (handwritingChinese && !wubiHints && HanziPinyin.table == null && HanziPinyin.loading.compareAndSet(false, true)) {
        // The compareAndSet above lets only one caller start the thread, and the thread keeps the
        // application context rather than the one passed in.
        val applicationContext = context.applicationContext
        thread(name = "hanzi-pinyin") { HanziPinyin.load(applicationContext) }
    }
}

suspend fun handwritingChineseResetEffect(
    handwritingChinese: Boolean,
    wubiHints: Boolean,
    handwritingContext: MutableState<Boolean>,
) {
    if (!handwritingChinese || wubiHints) handwritingContext.value = false
}
