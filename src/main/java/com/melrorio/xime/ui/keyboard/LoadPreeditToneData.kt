/*
 * Suspends while PinyinTones loads its tone data using the given context.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context

import com.melrorio.xime.rime.PinyinTones

/** 加载预编辑区使用的拼音声调数据。 */
suspend fun loadPreeditToneData(context: Context) {
    PinyinTones.load(context)
}
