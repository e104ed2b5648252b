/*
 * Builds one row of a lazy list. Kind 0 shows `item` as a model entry, and any other kind shows it
 * as a scheme entry. Both layouts are the same: a 64dp rounded tile filled with `background`
 * holding a 36dp icon tinted with `tint`, then a 16dp gap, then a column with a bold title and a
 * muted second line. The `content` lambda reads the constructor values each time it composes, so
 * `item` must match `kind` before the row is placed in a list.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrorio.xime.model.ModelInfo
import com.melrorio.xime.settings.MarketScheme
import com.melrorio.xime.ui.i18n.Text

/**
 * `kind` decides how `item` is cast. `item` must be a `ModelInfo` when `kind` is 0 and a
 * `MarketScheme` for any other value, or composing `content` throws `ClassCastException`.
 */
class MarketHubListRow(
    val kind: Int,
    val background: Color,
    val tint: Color,
    val item: Any,
) {

    val content: @Composable LazyItemScope.() -> Unit = {
        when (kind) {
            // 模型条目
            0 -> {
                // This is a checked `as` cast, so a mismatched `item` fails here, during
                // composition, not at construction.
                val info = item as ModelInfo
                val category = info.category
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The fixed 64dp size keeps the icon tiles the same width in every row, so
                    // titles in a list line up.
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(background),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The icon comes from the model's category. A null `contentDescription`
                        // marks it as decorative, so accessibility services rely on the name text
                        // beside it.
                        Icon(
                            GuideText.modelCategoryIcon(category),
                            contentDescription = null,
                            modifier = Modifier.size(36.dp),
                            tint = tint,
                        )
                    }
                    Spacer(Modifier.width(16.dp))
                    // `weight(1f)` gives the text column the width left after the fixed 64dp tile
                    // and 16dp gap, 80dp in all.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            info.name,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.headlineSmall,
                        )
                        Spacer(Modifier.height(2.dp))
                        // Model rows always show a second line, the category label. Scheme rows
                        // show one only when an author is present.
                        Text(
                            GuideText.modelCategoryLabel(category),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            // 方案条目
            else -> {
                // The same cast rule applies: any `kind` other than 0 requires a `MarketScheme`.
                val scheme = item as MarketScheme
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(background),
                        contentAlignment = Alignment.Center,
                    ) {
                        val firstTag = scheme.tags.firstOrNull()
                        // Every scheme gets the same icon, whatever its tags hold.
                        Icon(
                            Icons.Default.AutoAwesome,
                            contentDescription = null,
                            modifier = Modifier.size(36.dp),
                            tint = tint,
                        )
                    }
                    Spacer(Modifier.width(16.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        // 名称为空时显示方案 id
                        Text(
                            scheme.name.ifEmpty { scheme.id },
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.headlineSmall,
                        )
                        // The spacer sits inside the check, so an empty author leaves the title
                        // alone with no trailing 2dp gap.
                        if (scheme.author.isNotEmpty()) {
                            Spacer(Modifier.height(2.dp))
                            Text(
                                scheme.author,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }
    }
}
