/*
 * Applies a settled schema switch: it clears pending work, invalidates and releases any
 * handwriting recognizer, and resets handwriting-return and ASCII context state. Unless the field
 * is scoped, it stores and selects the profile. It then publishes the schema in uiState, resets
 * the keyboard to the full layout, reopens handwriting and refreshes the UI, with the uiState
 * update coming before those later calls.
 */
package com.melrorio.xime.service

import com.melrorio.xime.ui.i18n.UiTexts
import android.widget.Toast
import com.melrorio.xime.handwriting.KanaMarks
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.KeyboardDispatchAction
import kotlinx.coroutines.runBlocking

internal class SwitchSchemaApply(
    private val controller: ImeSchemaController,
    private val stayInHandwriting: Boolean,
    private val schemaId: String,
    private val switchedName: String?,
    private val targetLanguage: InputLanguage?,
    private val quiet: Boolean,
) {
    fun run() {
        controller.clearPending()
        // 手写维持时把会话重开到新方案
        val stayImpl = stayInHandwriting && controller.handwritingOpen()

        // 方案已落定：让任何在途的旧方案手写识别失效并释放其会话。
        KanaMarks.generation++
        if (KanaMarks.initialized || KanaMarks.inferenceClient != null) {
            KanaMarks.initialized = false
            KanaMarks.inferenceClient?.let {
                try {
                    // Blocks the calling thread until release finishes; any exception is swallowed
                    // so unbind and the null reset still run.
                    runBlocking { it.release() }
                } catch (_: Exception) {
                }
                it.unbind()
            }
            KanaMarks.inferenceClient = null
        }

        // 切方案后清掉手写返回与 ASCII 状态机
        controller.service.keyboardViewModel.handwritingReturn = null
        controller.service.keyboardViewModel.asciiStateMachine.apply {
            firstContextAscii = null
            secondContextAscii = null
            thirdContextAscii = null
        }

        // 记住新方案
        if (!controller.service.editorInputPolicy.field.scoped) {
            SettingsPreferences.setCurrentSchema(controller.service, schemaId, InputModes.languageOf(schemaId, controller.service.uiState.value.schemas))
        }
        // 按新方案选定输入模式
        controller.service.uiState.value.schemas.firstOrNull { it.schemaId == schemaId }?.let {
            if (!controller.service.editorInputPolicy.field.scoped) InputModes.selectProfile(controller.service, it)
        }
        // A null switchedName keeps the previous schemaName, and ASCII mode is always cleared
        // here.
        controller.service.uiState.value = controller.service.uiState.value.copy(
            isAsciiMode = false,
            schemaName = switchedName ?: controller.service.uiState.value.schemaName,
            currentSchemaId = schemaId,
        )
        controller.service.keyboardViewModel.switchMain(MainType.FULL)
        controller.service.keyboardViewModel.dispatch(
            KeyboardDispatchAction.AsciiModeChanged(schemaId, isIndependent = false)
        )
        controller.reopenHandwriting(stayImpl, targetLanguage)
        controller.service.sessionController.updateSchemaName()
        controller.service.updateUI()
        if (!quiet) Toast.makeText(controller.service, UiTexts.text(controller.service, "已切换输入方案"), Toast.LENGTH_SHORT).show()
    }
}
