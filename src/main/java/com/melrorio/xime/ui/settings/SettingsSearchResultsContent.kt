package com.melrorio.xime.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

/** The search's results in place of the home's sections, best first: each shows its path and opens through [onOpen]. */
internal fun LazyListScope.settingsSearchResults(results: List<SettingsSearchEntry>, onOpen: (SettingsSearchEntry) -> Unit) {
    items(results) { entry -> SettingsItem(null, entry.title, entry.path, { onOpen(entry) }) }
}
