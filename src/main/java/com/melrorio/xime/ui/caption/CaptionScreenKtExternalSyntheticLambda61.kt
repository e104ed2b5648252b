/*
 * Runs the caption screen's composable body in two stages. classId 0 wraps the screen in
 * CaptionThemed and gives it a remembered copy of this class with classId 1. That copy draws a
 * full-size Surface whose content is CaptionScreenKtExternalSyntheticLambda62. The background
 * comes from the keyboard input preferences: it is transparent when frosted glass is on and the
 * theme surface color otherwise.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.melrorio.xime.ui.keyboard.rememberKeyboardInputPreferences

// Java-like class lambda
class CaptionScreenKtExternalSyntheticLambda61(@JvmField val darkTheme: Boolean, @JvmField val controller: CaptionController, @JvmField val onBack: () -> Unit, @JvmField val classId: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (classId) {
            0 -> {
                val changed = changedArg as Int
                val composer = composerArg as GapComposer

                // The body runs unless the low two bits of changed equal 2, which marks unchanged
                // arguments with skipping allowed; when skipped, the group is closed with
                // skipToGroupEnd.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The fixed key keeps the remembered inner lambda stable across
                    // recompositions, so CaptionThemed gets the same content instance.
                    CaptionFloat.CaptionThemed(darkTheme, Thread_jvmKt.rememberComposableLambda(479234179, CaptionScreenKtExternalSyntheticLambda61(darkTheme, controller, onBack, 1), composer), composer, 48)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val changed = changedArg as Int
                val composer = composerArg as GapComposer

                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Reads the preferences on every execution, so a change to frosted glass
                    // recomposes with the other background.
                    val enabled = rememberKeyboardInputPreferences(darkTheme, composer, 0, 0).frostedGlass.enabled
                    val modifier = SizeKt.fillMaxSize(Modifier, 1.0f)
                    val background: Long
                    // Each branch opens its own replace group with a distinct key. Toggling
                    // frosted glass therefore replaces the group instead of reusing the slots of
                    // the other branch.
                    if (enabled) {
                        // 毛玻璃开启: 透明背景
                        composer.startReplaceGroup(982553262)
                        composer.end(false)
                        background = Color.Transparent
                    } else {
                        // 毛玻璃关闭: 实色背景
                        composer.startReplaceGroup(982554634)
                        // The surface color is read inside the replace group, so the
                        // composition-local read is recorded in that group only.
                        background = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surface
                        composer.end(false)
                    }
                    SurfaceKt.Surface_T9BRK9s(modifier, null, background,
                            (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurface, 0.0f, 0.0f,
                            null,
                            Thread_jvmKt.rememberComposableLambda(-1546737848, CaptionScreenKtExternalSyntheticLambda62(controller, onBack), composer),
                            composer, 12582918, 114)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
