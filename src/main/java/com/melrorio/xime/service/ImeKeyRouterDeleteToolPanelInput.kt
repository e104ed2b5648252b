/*
 * Handles backspace for the tool panel's input field, guarded by the input session id.
 */
package com.melrorio.xime.service

/**
 * 工具面板字段退格：仅当 owner 仍是当前输入会话时删除工具面板输入框内容。
 */
private fun ImeKeyRouter.deleteToolPanelInput(owner: Long) {
    if (owner != service.uiState.value.inputSessionId) return
    deleteInToolPanelField()
}
