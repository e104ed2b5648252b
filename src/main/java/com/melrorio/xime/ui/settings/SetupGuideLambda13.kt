/*
 * Supplies the setup guide's button actions as one zero-argument function whose branch is chosen
 * by classId. The branches share only the captured context and callback, keep no state of their
 * own, and run synchronously.
 */
package com.melrorio.xime.ui.settings

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import com.melrorio.xime.model.DefaultModelInstaller
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.ui.theme.IconAppearance
import com.melrorio.xime.ui.theme.VisualStyle
import com.melrorio.xime.util.FileLogger
import kotlin.sequences.filter
import kotlin.sequences.firstOrNull
import kotlin.sequences.generateSequence

@Suppress("ktlint:standard:backing-property-naming", "ktlint:standard:bracket-spacing")
class SetupGuideLambda13(
    private val context: Context,
    private val onComplete: () -> Unit,
    private val classId: Int,
) : () -> Unit {

    override fun invoke(): Unit {
        when (classId) {
            0 -> {
                // The shown flag is saved before the installer starts and before onComplete runs.
                SettingsPreferences.setBoolean(context, "setup_guide_shown", true)
                DefaultModelInstaller.start(context.applicationContext)
                onComplete()
                return Unit
            }

            1 -> {
                // Finishes the hosting activity if the context wraps one
                val activityVar = (generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filter { it is Activity }.firstOrNull() as Activity?)
                // The search checks context itself first, then follows baseContext while each step
                // is a ContextWrapper. When no Activity is found, onComplete runs instead.
                if (activityVar != null) {
                    activityVar.finish()
                } else {
                    onComplete()
                }
                return Unit
            }

            2 -> {
                // onComplete runs only if setIconStyle returns normally. On a RuntimeException the
                // guide stays open, and the error is logged and shown in a long toast.
                try {
                    IconAppearance.setIconStyle(context, VisualStyle.ORIGINAL)
                    onComplete()
                } catch (e: RuntimeException) {
                    FileLogger.e("Appearance", "Appearance change failed", e)
                    Toast.makeText(context, UiTexts.text(context, "图标切换失败，未保存此次选择，请重试"), Toast.LENGTH_LONG).show()
                }
                return Unit
            }

            else -> {
                // The IME status report is logged as a warning before finishSetup runs.
                FileLogger.w("SetupWizard", "User skipped IME detection: ${imeStatusReport(context)}")
                finishSetup(context, onComplete)
                return Unit
            }
        }
    }
}
