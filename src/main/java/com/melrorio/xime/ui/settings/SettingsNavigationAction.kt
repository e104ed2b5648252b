/*
 * Turns an integer id into a no-argument callback that either pushes a named route onto a
 * NavHostController or pops its back stack. The factory hides the private class, so callers only
 * get a plain () -> Unit. The id is fixed when the callback is built and is read again on each
 * call, so one callback always does the same action.
 */
package com.melrorio.xime.ui.settings

import androidx.navigation.NavHostController

/**
 * The returned object keeps the controller reference, so callers that hold it with
 * remember(controller) reuse one instance per controller.
 */
internal fun settingsNavigationAction(controller: NavHostController, id: Int): () -> Unit =
    SettingsNavigationAction(controller, id)

// Each id selects one navigation action: open a route or go back.
private class SettingsNavigationAction(
    private val controller: NavHostController,
    private val id: Int,
) : () -> Unit {
    // Ids are not unique per target: 2 and 6 both open performance, and 1, 3 and 7 all pop.
    override fun invoke() {
        when (id) {
            0 -> controller.navigate("speech_to_text")
            1 -> controller.popBackStack()
            2 -> controller.navigate("performance")
            3 -> controller.popBackStack()
            4 -> controller.navigate("plugins")
            5 -> controller.navigate("model_local")
            6 -> controller.navigate("performance")
            7 -> controller.popBackStack()
            8 -> controller.navigate("smart_prediction")
            9 -> controller.navigate("about")
            10 -> controller.navigate("clipboard_panel")
            11 -> controller.navigate("backup")
            12 -> controller.navigate("hardware_keyboard")
            13 -> controller.navigate("languages")
            14 -> controller.popBackStack()
            15 -> controller.popBackStack()
            16 -> controller.popBackStack()
            17 -> controller.popBackStack()
            18 -> controller.popBackStack()
            19 -> controller.navigate("cell_dictionaries")
            20 -> controller.navigate("dict_contribute")
            21 -> controller.popBackStack()
            22 -> controller.popBackStack()
            23 -> controller.popBackStack()
            24 -> controller.popBackStack()
            25 -> controller.navigate("market")
            26 -> controller.popBackStack()
            27 -> controller.popBackStack()
            // Ids 26 to 28 pop, and so does any id outside 0..28 through the else branch, so an
            // unknown id goes back rather than opening a route.
            28 -> controller.popBackStack()
            else -> controller.popBackStack()
        }
    }
}
