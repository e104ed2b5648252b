package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.navigation.NavHostController

/**
 * Opens a search result: asks its page to bring the entry's anchor into view, then opens the page,
 * unless [host] already shows that route with the same query arguments.
 */
internal fun openSettingsSearchEntry(entry: SettingsSearchEntry, host: NavHostController, context: Context) {
    SettingsSearchFocus.open(entry)
    val destination = host.currentBackStackEntry
    val current = destination?.destination?.route
    val target = entry.target
    if (current != null && current.substringBefore('?') == target.substringBefore('?')) {
        // "a=1&b" parses to a → "1", b → "".
        val newQuery = target.substringAfter('?', "").split('&').filter(String::isNotEmpty)
            .associate { it.substringBefore('=') to it.substringAfter('=', "") }
        val routeArgs = Regex("\\{(\\w+)\\}").findAll(current).map { it.groupValues[1] }.toList()
        if (routeArgs.none { name -> destination.arguments?.getString(name) != newQuery[name] }) return
    }
    // Navigation errors are swallowed.
    runCatching { openSettingsTarget(context, host, target) }
}
