package com.melrorio.xime.ui.caption

import android.content.SharedPreferences

/** 回复区是否翻转的记忆：值存在字幕设置的 "reply_flipped" 键里。 */
class FlipMemory(val delegate: SharedPreferences)
