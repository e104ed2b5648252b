/*
 * Draws the storage hero card in two levels. With classId 0 it opens a settings section titled for
 * data-directory usage, and inside it composes a second instance of itself with classId 1. That
 * inner instance lays out the card body from the same list, context and state. The body shows a
 * small spinner while the category list is null. Once the list is known, it shows the summed size
 * of all categories, a caption saying the app itself is excluded and, when the memory snapshot has
 * an APK size, a line giving that size.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.settings.MemoryStats
import com.melrorio.xime.settings.StorageStats
import com.melrorio.xime.ui.i18n.Text

// ── Hero ─────────────────────────────────────────────────────────────────────

class StorageSpaceScreenLambda14(
    private val list: List<StorageStats.Category>?,
    private val context: Context,
    private val state: State<MemoryStats.Snapshot?>,
    val classId: Int
){
    @Composable
    fun invoke() {
        // classId 0 is the section wrapper, and any other value is the content placed inside that
        // wrapper.
        when (classId) {
            0 -> {
                // Hero card — total + app self-share
                PluginEntries.SettingsSection(title = "数据目录占用") {
                    // This passes the same captured values on with classId 1, so the section's
                    // content is the body branch below rather than another wrapper.
                    StorageSpaceScreenLambda14(list, context, state, 1).invoke()
                }
            }
            else -> {
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // Only null counts as still scanning. An empty list is not null, so it
                            // goes to the else branch and shows a zero total.
                            if (list == null) {
                                // Initial scan in progress -- show spinner so the
                                // user doesn't see a misleading "0 B" hero.
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(16.dp),
                                        strokeWidth = 2.dp,
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    Text(
                                        "正在扫描…",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            } else {
                                // sumOf adds every category's sizeBytes as a Long. For example,
                                // categories of 1,500,000 and 500,000 bytes give 2,000,000, which
                                // formatFileSize turns into a human-readable size string for the
                                // context's locale.
                                val totalBytes = list.sumOf { it.sizeBytes }
                                Text(
                                    text = android.text.format.Formatter.formatFileSize(context, totalBytes),
                                    color = MaterialTheme.colorScheme.primary,
                                    fontSize = 24.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                                // A small gap separates the large total from the smaller captions
                                // under it.
                                Spacer(Modifier.height(2.dp))
                                // The total above only counts the scanned categories, so this
                                // caption marks the APK as left out. Its size, when known, comes
                                // from the separate snapshot below.
                                Text(
                                    "不含应用本身",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                // state.value is read during composition, so a new snapshot
                                // recomposes this line. If the snapshot or its apkBytes is null,
                                // the line is left out instead of showing zero.
                                state.value?.apkBytes?.let { apk ->
                                    Text(
                                        "应用本身另占 ${android.text.format.Formatter.formatFileSize(context, apk)}",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                        }
            }
        }
    }
}
