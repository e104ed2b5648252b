/*
 * Helpers that apply a saved schema's page size, switch the Rime engine to that schema, and record
 * it in UI state.
 */
package com.melrorio.xime.service

internal suspend fun XimeInputMethodService.applySavedSchemaPageSize(savedSchema: String) {
    schemaController.applyPageSizeSetting(savedSchema)
}

internal suspend fun XimeInputMethodService.loadSavedSchema(savedSchema: String) {
    schemaController.applyPageSizeSetting(savedSchema)
    // check throws IllegalStateException with this message when switchSchema returns false.
    check(rimeEngine.switchSchema(savedSchema)) { "输入方案加载失败" }
}

internal fun XimeInputMethodService.updateSavedSchemaState(savedSchema: String) {
    uiState.value = uiState.value.copy(
        currentSchemaId = savedSchema,
        inputSessionReady = inputReadiness.ticket() == null,
    )
}
