/*
 * Opens one fixed link through the given AndroidUriHandler when invoked without arguments, so an
 * instance can serve directly as a click callback. The selector picks the link.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.ui.platform.AndroidUriHandler

/** Opens one of the about-screen links; [classId] selects which. */
class AboutScreenKtExternalSyntheticLambda10(
    val handler: AndroidUriHandler,
    val classId: Int,
) : () -> Unit {

    override fun invoke() {
        // Selectors 0 to 3 choose specific pages. Any other value opens the public-domain
        // dedication page.
        when (classId) {
            0 -> handler.openUri("https://git.example/developer")
            1 -> handler.openUri("https://git.example/developer/ime")
            2 -> handler.openUri("https://git.example/developer/ime/blob/main/docs/usage.md")
            3 -> handler.openUri("https://git.example/developer/ime#%E9%B8%A3%E8%B0%A2")
            else -> handler.openUri("https://creativecommons.org/publicdomain/zero/1.0/deed.zh-hans")
        }
    }
}
