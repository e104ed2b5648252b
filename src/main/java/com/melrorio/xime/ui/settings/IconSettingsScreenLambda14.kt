/*
 * Runs an action picked by `number`, using `second` as the boolean to save. Number 0 reloads the
 * icon appearance, applies the launcher icon with `second` as its framed flag, then stores that
 * flag in memory and under cyime_icon_framed in kime_settings; any other number stores `second`
 * under number_pad_top_789.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import com.melrorio.xime.ui.theme.IconAppearance
import com.melrorio.xime.ui.theme.LauncherIcons

class IconSettingsScreenLambda14(
    private val number: Int,
    private val context: Context,
    private val second: Boolean
) : () -> Unit {

    override fun invoke() {
        when (number) {
            0 -> {
                IconAppearance.reload(context)
                LauncherIcons.apply(context, IconAppearance.effective, second)
                // The launcher icon is applied with the freshly reloaded effective style before
                // the in-memory flag and the stored preference change.
                IconAppearance.framed = second
                context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                    .putBoolean("cyime_icon_framed", second).apply()
            }
            else -> {
                context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                    .putBoolean("number_pad_top_789", second).apply()
            }
        }
    }
}
