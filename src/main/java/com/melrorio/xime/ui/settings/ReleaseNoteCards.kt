package com.melrorio.xime.ui.settings

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import com.melrorio.xime.ui.i18n.Text

// The cards of the release notes list (SettingsSearchCallback, branch 6).

/** A warning with an action under it, such as the link to the release page. */
@Composable
fun WarningCard(text: String, action: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().testTag("release-warning"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onErrorContainer)
            action()
        }
    }
}

/**
 * One version's changelog. The current version's card shows it whole; an older one shows its first
 * lines and opens in full on a tap.
 */
@Composable
fun VersionCard(isCurrent: Boolean, changelog: String, coroutineScope: CoroutineScope? = null) {
    var expanded by rememberSaveable(changelog) { mutableStateOf(isCurrent) }
    Card(
        modifier = Modifier.fillMaxWidth().animateContentSize().clickable(enabled = !isCurrent) { expanded = !expanded }
            .testTag(if (isCurrent) "release-current" else "release-version"),
        colors = CardDefaults.cardColors(
            containerColor = if (isCurrent) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainer,
        ),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (isCurrent) Text("当前版本", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
            Text(
                changelog,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = if (expanded) Int.MAX_VALUE else 4,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** The one card shown when there is nothing else to list. */
@Composable
fun EmptyCard(text: String) {
    Card(modifier = Modifier.fillMaxWidth().testTag("release-empty")) {
        Text(
            text,
            modifier = Modifier.padding(24.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
