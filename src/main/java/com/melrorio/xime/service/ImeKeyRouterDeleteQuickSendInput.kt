/*
 * Handles backspace for the quick-send form and silently drops events from an outdated input
 * session.
 */
package com.melrorio.xime.service

/**
 * 快捷发送表单退格：仅当 owner 仍是当前输入会话时交给表单删除。
 */
private fun ImeKeyRouter.deleteQuickSendInput(owner: Long) {
    val sid = service.uiState.value.inputSessionId
    if (owner != sid) return
    service.deleteInQuickSendForm()
}
