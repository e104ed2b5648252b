/*
 * Builds settings rows that open a release page through the given UriHandler when tapped. Two rows
 * with fixed text delegate to ReleaseNotesRow, which wraps SettingsListRow and draws the caller's
 * icon in its content slot.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler

/**
 * Row telling the user this version's notes are not in the install package and offering the
 * release page instead.
 */
@Composable
internal fun ColumnScope.MissingReleaseNotesRow(
    uriHandler: UriHandler,
    pageUrl: String,
    icon: @Composable () -> Unit,
) {
    ReleaseNotesRow(
        title = "这一版的说明没有带在安装包里",
        subtitle = "点这里打开发布页查看",
        uriHandler = uriHandler,
        pageUrl = pageUrl,
        icon = icon,
    )
}

/**
 * Row linking to the release page with notes and packages for every version.
 */
@Composable
internal fun ColumnScope.ReleasePageRow(
    uriHandler: UriHandler,
    pageUrl: String,
    icon: @Composable () -> Unit,
) {
    ReleaseNotesRow(
        title = "发布页",
        subtitle = "全部版本的说明和安装包",
        uriHandler = uriHandler,
        pageUrl = pageUrl,
        icon = icon,
    )
}

@Composable
internal fun ColumnScope.ReleaseNotesRow(
    title: String,
    subtitle: String,
    uriHandler: UriHandler,
    pageUrl: String,
    icon: @Composable () -> Unit,
) {
    // Keying remember on uriHandler and pageUrl keeps one click lambda across recompositions and
    // rebuilds it only when either changes.
    val onClick = remember(uriHandler, pageUrl) { { uriHandler.openUri(pageUrl) } }
    SettingsListRow(
        title = title,
        subtitle = subtitle,
        modifier = Modifier.clickable(onClick = onClick),
    ) {
        icon()
    }
}
