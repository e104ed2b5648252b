/*
 * Performs one navigation step chosen by classId, taking a single untyped argument. Route cases
 * cast the argument to String and navigate either to that string or to a route built from it.
 * Option cases cast it to NavOptionsBuilder and only set options, so they take effect when run as
 * the options block of a navigate call. Passing the wrong kind of argument for a classId throws
 * ClassCastException.
 */
package com.melrorio.xime.ui.settings

import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

// Route navigation and navigation options for the settings screens; classId selects the action.
class SettingsScreenKtExternalSyntheticLambda7(
    val controller: NavHostController,
    val classId: Int,
) : Function1<Any, Unit> {

    override fun invoke(o: Any) {
        when (classId) {
            0 -> controller.navigate(o as String)
            1 -> controller.navigate(o as String)
            // For example, "abc" becomes the route "plugin_settings/abc".
            2 -> controller.navigate("plugin_settings/" + (o as String))
            3 -> controller.navigate(PluginEntries.pluginPageRoute(o as String))
            4 -> controller.navigate("schema_market_detail/" + (o as String))
            5 -> controller.navigate("model_market_detail/" + (o as String))
            6 -> controller.navigate(PluginEntries.pluginPageRoute(o as String))
            7 -> controller.navigate("plugin_settings/" + (o as String))
            8 -> controller.navigate(o as String)
            9 -> controller.navigate(o as String)
            10 -> {
                val builder = o as NavOptionsBuilder
                // Popping up to the graph's own id with inclusive set removes every entry of the
                // graph, and saveState false discards their saved state.
                builder.popUpTo(controller.graph.id) {
                    inclusive = true
                    saveState = false
                }
            }
            11 -> controller.navigate("plugin_settings/" + (o as String))
            12 -> controller.navigate(o as String)
            13 -> {
                val builder = o as NavOptionsBuilder
                builder.popUpTo(controller.graph.id) {
                    inclusive = true
                    saveState = false
                }
                builder.launchSingleTop = true
            }
            else -> {
                val builder = o as NavOptionsBuilder
                // Covers classId 14 and above as well as negative values. Entries above the start
                // destination are popped while the start destination itself stays, and
                // launchSingleTop prevents a second copy of the target on top.
                builder.popUpTo(controller.graph.startDestinationId) {
                    inclusive = false
                    saveState = false
                }
                builder.launchSingleTop = true
            }
        }
    }
}
