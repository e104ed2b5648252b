/*
 * Maps an integer id to a no-argument callback that navigates to a settings route or pops the back
 * stack. It has the same shape as settingsNavigationAction but its own id table. The factory
 * returns the private class as a plain () -> Unit, and each call re-evaluates the when on the
 * fixed id. Only id 10 reads controller state before acting.
 */
package com.melrorio.xime.ui.settings

import androidx.navigation.NavHostController

internal fun settingsRouteAction(controller: NavHostController, id: Int): () -> Unit =
    SettingsRouteAction(controller, id)

// Each id selects one navigation action: open a route or go back.
private class SettingsRouteAction(
    private val controller: NavHostController,
    private val id: Int,
) : () -> Unit {
    // Some targets repeat: setup_guide at 6 and 16, model_local at 12, 17 and 19, and
    // handwriting_training at 20 and 28.
    override fun invoke() {
        when (id) {
            0 -> controller.navigate("dictionary")
            1 -> controller.popBackStack()
            2 -> controller.popBackStack()
            3 -> controller.popBackStack()
            4 -> controller.popBackStack()
            5 -> controller.popBackStack()
            6 -> controller.navigate("setup_guide")
            7 -> controller.popBackStack()
            8 -> controller.popBackStack()
            9 -> controller.navigate("plugins")
            // Returning to an existing plugins entry avoids stacking a second one. With no
            // previous entry the route is null, so it navigates.
            10 -> {
                // Go back if the plugins screen is directly below, otherwise open it.
                val prev = controller.previousBackStackEntry?.destination?.route
                // The match is exact string equality, so a route with extra text such as arguments
                // would not count as plugins.
                if (prev == "plugins") {
                    controller.popBackStack()
                } else {
                    controller.navigate("plugins")
                }
            }
            11 -> controller.navigate("schema")
            12 -> controller.navigate("model_local")
            13 -> controller.navigate("languages")
            14 -> controller.navigate("rime_file_browser")
            15 -> controller.popBackStack()
            16 -> controller.navigate("setup_guide")
            17 -> controller.navigate("model_local")
            18 -> controller.popBackStack()
            19 -> controller.navigate("model_local")
            20 -> controller.navigate("handwriting_training")
            21 -> controller.navigate("handwriting_contribute")
            22 -> controller.popBackStack()
            23 -> controller.navigate("privacy")
            24 -> controller.navigate("licenses")
            25 -> controller.navigate("credits")
            26 -> controller.navigate("release_notes")
            27 -> controller.navigate("log_viewer")
            // Unlike settingsNavigationAction, any id outside 0..28 falls to else and opens
            // storage_space instead of going back.
            28 -> controller.navigate("handwriting_training")
            else -> controller.navigate("storage_space")
        }
    }
}
