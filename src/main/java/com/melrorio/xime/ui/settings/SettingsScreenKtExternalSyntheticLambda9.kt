/*
 * Runs one navigation action chosen by classId: 0 opens the "theme" route, and every other value
 * pops the top back-stack entry.
 */
package com.melrorio.xime.ui.settings

import androidx.navigation.NavHostController

class SettingsScreenKtExternalSyntheticLambda9(
    val controller: NavHostController,
    val classId: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            0 -> controller.navigate("theme")
            1 -> controller.popBackStack()
            2 -> controller.popBackStack()
            3 -> controller.popBackStack()
            else -> controller.popBackStack()
        }
    }
}
