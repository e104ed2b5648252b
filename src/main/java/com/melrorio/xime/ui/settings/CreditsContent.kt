/*
 * Renders the credits page by walking Credits.groups in order. Each title becomes one lazy-list
 * item holding a section of rows, and a tap on a row hands the credit's url to the platform URI
 * handler.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag

/** The acknowledgements page: each group of [Credits] as a section; a row opens the project's page. */
@Composable
fun CreditsContent(onBack: () -> Unit) {
    val uriHandler = LocalUriHandler.current
    KeyboardSettingsScaffold("致谢", onBack) { padding ->
        LazyColumn(contentPadding = padding, modifier = Modifier.testTag("credits-list")) {
            @Suppress("UNCHECKED_CAST")
            for ((title, items) in Credits.groups as List<Pair<String, List<CreditItem>>>) {
                // Titles must be distinct, because each one is used as the lazy item key.
                item(key = title) {
                    SettingsSection(title) {
                        for (credit in items) {
                            // The subtitle joins only the non-empty author and use with " · ". For
                            // example, author "A" with an empty use gives just "A". The license
                            // shows as the row's value.
                            SettingsListRow(
                                title = credit.name,
                                subtitle = listOf(credit.author, credit.use).filter { it.isNotEmpty() }.joinToString(" · "),
                                modifier = Modifier.clickable { uriHandler.openUri(credit.url) },
                                value = credit.license,
                            )
                        }
                    }
                }
            }
        }
    }
}
