/*
 * Reports, as a no-argument Boolean function, whether the edit session is still active and its
 * owner still current.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.PinyinEditSession

/** 判定编辑会话仍处于活动状态，且归属会话仍为当前会话。 */
internal class EditActiveOwnerCheck(
    private val active: PinyinEditSession,
    private val editor: ImePreeditEditor,
    private val ownerSession: PinyinEditSession,
) : () -> Boolean {
    override fun invoke(): Boolean = active.isActive && editor.isOwnerCurrent(ownerSession)
}
