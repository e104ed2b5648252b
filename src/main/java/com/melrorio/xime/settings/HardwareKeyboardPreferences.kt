/*
 * Builds a HardwareKeyboardOptions from the public settings, reading each flag under PREFIX plus
 * its name and using the matching field of a default-constructed HardwareKeyboardOptions when the
 * key is absent.
 */
package com.melrorio.xime.settings

import android.content.Context

/** [HardwareKeyboardOptions] in the public settings, each under `hardware_keyboard_<name>`. */
object HardwareKeyboardPreferences {
    const val PREFIX = "hardware_keyboard_"

    @JvmStatic
    fun read(context: Context): HardwareKeyboardOptions {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val defaults = HardwareKeyboardOptions()
        // A missing key yields the passed default, so an unset flag keeps the data class's
        // default.
        fun flag(name: String, default: Boolean) = prefs.getBoolean(PREFIX + name, default)
        // A stored "top" resolves to TOP; a missing or unrecognised value matches no entry, so
        // fixedEdge becomes null.
        val edgeKey = prefs.getString(PREFIX + "fixed_edge", null)
        return HardwareKeyboardOptions(
            pageMinusEquals = flag("page_minus_equals", defaults.pageMinusEquals),
            pageBrackets = flag("page_brackets", defaults.pageBrackets),
            pageCommaPeriod = flag("page_comma_period", defaults.pageCommaPeriod),
            fixedEdge = HardwareToolbarEdge.entries.firstOrNull { it.key == edgeKey },
            followCursor = flag("follow_cursor", defaults.followCursor),
            associationInWindow = flag("association_in_window", defaults.associationInWindow),
            avoidEditor = flag("avoid_editor", defaults.avoidEditor),
            ctrlSpace = flag("ctrl_space", defaults.ctrlSpace),
            dockAtEdge = flag("dock_edge", defaults.dockAtEdge),
            bottomBar = flag("bottom_bar", defaults.bottomBar),
            lockPosition = flag("lock_position", defaults.lockPosition),
        )
    }
}
