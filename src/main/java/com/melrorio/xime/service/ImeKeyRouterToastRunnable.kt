/*
 * Runnable that shows a short toast on the router's service. classId 0 shows name as given, and
 * any other value shows a UiTexts message built around name.
 */
package com.melrorio.xime.service

import com.melrorio.xime.ui.i18n.UiTexts
import android.widget.Toast

class ImeKeyRouterToastRunnable(
    private val router: ImeKeyRouter,
    private val name: String,
    private val classId: Int
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> Toast.makeText(router.service, name, Toast.LENGTH_SHORT).show()

            else -> Toast.makeText(
                router.service,
                UiTexts.text(router.service, "「$name」不能固定"),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
