/*
 * Renders the model-download part of the settings list, and classId chooses what is drawn. Value 0
 * draws the section wrapper; any other value draws its inner item. Branch 0 emits a titled section
 * whose body is a remembered composable lambda holding a new instance of this class with classId
 * 1, so one class draws both levels. The inner branch shows a warning-toned item whose summary
 * includes the current model size and whose click handler is cached across recompositions.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.content.res.Resources
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import coil.util._FileSystems
import com.melrorio.xime.R
import org.jcodings.util.ArrayReader
import java.util.Arrays

class SettingsMainScreenLambda8(
    private val context: Context,
    private val modelSize: State<Long>,
    private val classId: Int,
) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * The arguments arrive untyped. composer must be a GapComposer and changed must be an Int, or
     * the casts throw; lazyItemScope is not used.
     */
    public override fun invoke(lazyItemScope: Any?, composer: Any?, changed: Any?) {
        when (classId) {
            0 -> {
                val changed = changed as Int
                // These values go to shouldExecute, which decides whether to emit content or skip
                // this group.
                val parametersChanged = (changed and 17) != 16
                val flags = changed and 1

                val composerImpl = composer as GapComposer

                if (composerImpl.shouldExecute(flags, parametersChanged)) {
                    PluginEntries.SettingsSection(
                        _FileSystems.stringResource(composerImpl, R.string.section_model_download),
                        "模型下载",
                        Thread_jvmKt.rememberComposableLambda(
                            1090398830,
                            SettingsMainScreenLambda8(context, modelSize, 1),
                            composerImpl
                        ),
                        composerImpl,
                        432,
                        0
                    )
                } else {
                    // Skipping leaves the group's earlier content in place.
                    composerImpl.skipToGroupEnd()
                }
            }

            else -> {
                val changed = changed as Int
                val parametersChanged = (changed and 17) != 16
                val flags = changed and 1

                val composerImpl = composer as GapComposer

                if (composerImpl.shouldExecute(flags, parametersChanged)) {
                    val imageVector = ArrayReader.getCloudDownload()
                    val stringResource =
                        _FileSystems.stringResource(composerImpl, R.string.item_wait_wifi_title)
                    // The size is read during composition and formatted by formatModelMegabytes
                    // into the summary's single format argument.
                    val formatted = formatModelMegabytes(modelSize.value)
                    // Arrays.copyOf with length 1 gives a one-element array, which is spread into
                    // getString's varargs.
                    val resources =
                        (composerImpl.consume(AndroidCompositionLocals_androidKt.LocalResources) as Resources).getString(
                            R.string.item_wait_wifi_summary,
                            *Arrays.copyOf(arrayOf<Any>(formatted), 1)
                        )
                    val stringResource2 =
                        _FileSystems.stringResource(composerImpl, R.string.status_wait_wifi)
                    val changedInstance = composerImpl.changedInstance(context)
                    var rememberedValue = composerImpl.rememberedValue()

                    // Composer.Empty means nothing has been remembered yet. After that, the
                    // handler is rebuilt only when a different context instance arrives, so
                    // recompositions reuse the same object.
                    if (changedInstance || rememberedValue === Composer.Empty) {
                        rememberedValue = SetupWizardScreenLambda8(context, 1)
                        composerImpl.updateRememberedValue(rememberedValue)
                    }

                    // The remembered value is cast to a no-argument function, so whatever it holds
                    // must be a Function0. The fixed Chinese text is passed alongside the resource
                    // strings.
                    PluginEntries.SettingsItem(
                        imageVector,
                        stringResource,
                        resources,
                        rememberedValue as Function0<Unit>,
                        false,
                        stringResource2,
                        SettingsStatusTone.WARNING,
                        "等连上 Wi-Fi 再下载模型",
                        composerImpl,
                        14155776,
                        16
                    )
                } else {
                    composerImpl.skipToGroupEnd()
                }
            }
        }
    }
}
