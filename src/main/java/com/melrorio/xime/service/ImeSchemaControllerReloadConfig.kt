/*
 * Small steps that ImeSchemaController uses around a config reload. They show toasts for a failed
 * deploy, an unready schema or an unavailable engine, each text resolved through UiTexts.text.
 * They also refresh the schema name and UI, and clear candidates and preedit.
 */
package com.melrorio.xime.service

import com.melrorio.xime.ui.i18n.UiTexts
import android.widget.Toast

internal suspend fun ImeSchemaController.reloadConfigFailedToast() {
    Toast.makeText(
        service,
        UiTexts.text(service, "方案部署失败，到「已安装的方案」点「重新部署(修复)」可看原因"),
        Toast.LENGTH_LONG
    ).show()
}

internal suspend fun ImeSchemaController.reloadConfigUpdateSchema() {
    service.sessionController.updateSchemaName()
    service.updateUI()
}

internal suspend fun ImeSchemaController.reloadConfigResetCandidates() {
    // copy keeps every other field of the candidate state and only empties the list and the
    // preedit.
    service.candidateState.value = service.candidateState.value.copy(
        candidates = emptyList(),
        preedit = ""
    )
}

internal suspend fun ImeSchemaController.reloadConfigNotReadyToast() {
    Toast.makeText(
        service,
        UiTexts.text(service, "所选方案尚未就绪，请检查输入资源"),
        Toast.LENGTH_SHORT
    ).show()
}

internal suspend fun ImeSchemaController.reloadConfigEngineUnavailableToast() {
    Toast.makeText(
        service,
        UiTexts.text(service, "输入法引擎不可用，请稍后再试"),
        Toast.LENGTH_SHORT
    ).show()
}
