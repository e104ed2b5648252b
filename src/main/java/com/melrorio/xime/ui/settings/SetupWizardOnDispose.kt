/*
 * Composable cleanup hooks that act only when they leave composition: one turns off the view's
 * keep-screen-on flag, and the other lowers a per-key count shared through SettingsSearchFocus.
 */
package com.melrorio.xime.ui.settings

import android.view.View

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

@Composable
internal fun SetupWizardOnDispose(view: View) {
    DisposableEffect(view) {
        onDispose {
            view.keepScreenOn = false
        }
    }
}

/** 离开组合时把该键的显示计数减一，减到 0 就移除。 */
@Composable
internal fun SettingsSearchFocusOnDispose(key: String) {
    DisposableEffect(key) {
        onDispose {
            val shown = SettingsSearchFocus.shown
            // A key that is missing counts as 0, so disposing it gives -1 and goes to the remove
            // branch.
            val count = (shown[key] ?: 0) - 1
            if (count > 0) {
                shown[key] = count
            } else {
                shown.remove(key)
            }
        }
    }
}
