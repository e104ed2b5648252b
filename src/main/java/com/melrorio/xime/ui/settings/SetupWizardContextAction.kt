/*
 * Runs one of several context-bound setup wizard actions chosen by kind. These are exporting the
 * current log through a share chooser, allowing model downloads on metered networks, opening input
 * method settings, showing the input method picker, restarting the app after a stalled
 * preparation, or loading the frosted glass profiles. Only the last, reached by any kind outside 0
 * to 4, returns a value, a new Compose state; the others return Unit.
 */
package com.melrorio.xime.ui.settings

import android.content.Context

import androidx.compose.runtime.mutableStateOf

import com.melrorio.xime.model.DefaultModelInstaller
import com.melrorio.xime.settings.FrostedGlassPreferences

internal class SetupWizardContextAction(
    private val context: android.content.Context,
    private val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val applicationContext = context
                applicationContext.apply {
                    try {
                        // Flushes buffered lines first so the shared file has the latest entries.
                        com.melrorio.xime.util.FileLogger.flushNow()
                        val logFile = com.melrorio.xime.util.FileLogger.getCurrentLogFile()
                        // If there is no current log file, nothing is shared and no message is
                        // shown.
                        if (logFile != null) {
                            // The authority is the package name plus .fileprovider and must match
                            // a provider declared for this app, otherwise getUriForFile throws and
                            // the catch shows the failure toast.
                            val uri =
                                androidx.core.content.FileProvider.getUriForFile(
                                    applicationContext,
                                    "${packageName}.fileprovider",
                                    logFile
                                )
                            val shareIntent =
                                android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                                    type = "text/plain"
                                    putExtra(android.content.Intent.EXTRA_SUBJECT, "CyIME 准备词库日志 - ${logFile.name}")
                                    putExtra(android.content.Intent.EXTRA_STREAM, uri)
                                    // The read grant together with the ClipData lets the receiving
                                    // app open the content URI.
                                    addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    clipData = android.content.ClipData.newRawUri(null, uri)
                                }
                            applicationContext.startActivity(
                                android.content.Intent.createChooser(shareIntent, "导出日志")
                                    .apply {
                                        // NEW_TASK is needed because the context may not be an
                                        // Activity.
                                        addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }
                            )
                        }
                    } catch (e: Exception) {
                        android.util.Log.e("SetupWizard", "Could not export the log", e)
                        android.widget.Toast.makeText(
                            applicationContext,
                            "导出日志失败：${e.message}",
                            android.widget.Toast.LENGTH_LONG
                        ).show()
                    }
                }
                Unit
            }
            // commit writes synchronously, so allow_metered is stored before waiting is reset and
            // the installer restarts.
            1 -> {
                // 允许按流量计费的网络下载后重新开始安装
                context.getSharedPreferences("default_models", Context.MODE_PRIVATE).edit()
                    .putBoolean("allow_metered", true).commit()
                DefaultModelInstaller.waiting.value = 0L
                DefaultModelInstaller.start(context.applicationContext)
                Unit
            }
            2 -> {
                val intent =
                    android.content.Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS)
                context.startActivity(intent)
                Unit
            }
            3 -> {
                val im =
                    context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                im.showInputMethodPicker()
                Unit
            }
            4 -> {
                com.melrorio.xime.util.FileLogger.w(
                    "SetupWizard",
                    "User restarted CyIME after preparation stalled"
                )
                com.melrorio.xime.util.FileLogger.flushNow()
                // CLEAR_TASK makes the relaunch replace the existing task; without a launch intent
                // nothing is stopped or killed.
                val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                    ?.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK)
                if (launchIntent != null) {
                    // The service is stopped and the relaunch sent before this process kills
                    // itself, so the app continues in a new process.
                    com.melrorio.xime.rime.PreparationService.stop(context)
                    context.startActivity(launchIntent)
                    android.os.Process.killProcess(android.os.Process.myPid())
                }
                Unit
            }
            else -> {
                // Every call creates a separate MutableState holding the profiles as read at that
                // moment.
                mutableStateOf(FrostedGlassPreferences.readProfiles(context))
            }
        }
    }
}
