/*
 * Reports a schema that is not ready. While preparing, it waits via holdUntilPrepared. For a
 * pending request, it fails that request with the deployment problem text plus a redeploy hint.
 * Otherwise it shows a short toast.
 */
package com.melrorio.xime.service

import com.melrorio.xime.ui.i18n.UiTexts
import android.widget.Toast
import com.melrorio.xime.rime.RimeConfigHelper

internal class SwitchSchemaFailureNotice(
    private val preparing: Boolean,
    private val controller: ImeSchemaController,
    private val schemaId: String,
    private val fromPending: Boolean,
) {
    suspend fun run() {
        when {
            preparing -> controller.holdUntilPrepared(schemaId)
            fromPending -> {
                val issue = RimeConfigHelper.deploymentProblem(controller.service)
                // ifEmpty substitutes the default message only when deploymentProblem returns an
                // empty string.
                controller.failPending(schemaId, "${issue.ifEmpty { "方案还没应用好" }}；一直不行到「已安装的方案」点「重新部署(修复)」")
            }
            else -> Toast.makeText(
                controller.service,
                UiTexts.text(controller.service, "方案还没应用好，请稍等再试；一直不行到「已安装的方案」点「重新部署(修复)」"),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
