/*
 * Draws the body of the language menu: a title row, then a scrollable column with one fixed-height
 * row per schema showing its name and summary. The selected row is filled, bordered and checked.
 * The scroll column reports its window bounds through onViewportChanged, and tapping a row passes
 * its schema id to onSelect. When frosted glass is enabled, no material is drawn and
 * secondary-colored text is used over the blur.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.ui.common.CompactMenuStyle
import com.melrorio.xime.ui.theme.VisualStyles
import com.melrorio.xime.ui.theme.visualMaterial

/**
 * Every input is fixed at construction; selectedId is a non-null id that is compared with each
 * schema's schemaId.
 */
class LanguageMenuContentLambda(
    private val config: FrostedGlassConfig,
    private val maxHeight: Dp,
    private val onViewportChanged: (Rect) -> Unit,
    private val state: ScrollState,
    private val colors: LanguageMenuColors,
    private val textColor: Color,
    private val schemas: List<SchemaInfo>,
    private val selectedId: String,
    private val itemHeight: Dp,
    private val selectedColor: Color,
    private val selectedBorderColor: Color,
    private val onSelect: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        val secondary = colors.secondary
        // 毛玻璃开启时由模糊窗口提供背景，这里不再绘制材质
        Column(
            modifier = (if (config.enabled) Modifier else Modifier.visualMaterial(VisualStyles.current, 12.dp))
                .padding(6.dp),
        ) {
            // The 28 dp title row plus the 6 dp padding above and below make up the 40 dp taken
            // from maxHeight for the list below.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(28.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The title uses the secondary color over the blur and the plain text color over
                // the drawn material.
                Text(
                    text = "语言",
                    color = if (config.enabled) secondary else textColor,
                    fontSize = CompactMenuStyle.FontSize,
                    lineHeight = CompactMenuStyle.LineHeight,
                    textAlign = TextAlign.Center,
                )
            }
            // The list height is maxHeight minus 40 dp, but never below 1 dp; for example, 240 dp
            // gives 200 dp and 30 dp gives 1 dp. onGloballyPositioned sits before verticalScroll,
            // so it reports the visible viewport, not the full scrolled content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height((maxHeight - 40.dp).coerceAtLeast(1.dp))
                    .onGloballyPositioned { onViewportChanged(it.boundsInWindow()) }
                    .verticalScroll(state)

            ) {
                // Every row is itemHeight tall, which matches the single row height that
                // languageMenuSelection combines with the scroll offset.
                schemas.forEach { profile ->
                    val name = profile.name
                    val id = profile.schemaId
                    val description = profile.profile.summary
                    // Rows are matched by schema id; if selectedId matches no schema, no row is
                    // highlighted, and duplicate ids would highlight more than one.
                    val selected = id == selectedId
                    // Clip comes before background, border and clickable so the fill, outline and
                    // click area all take the menu shape. The padding is applied last so it sits
                    // inside the clickable area.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(itemHeight)
                            .testTag("language-schema:$id")
                            .semantics {
                                // Semantics expose the selected state and the schema name, which
                                // the testTag pairs with the schema id.
                                this.selected = selected
                                contentDescription = name
                            }
                            .clip(CompactMenuStyle.Shape)
                            .background(if (selected) selectedColor else Color.Transparent)
                            .then(
                                if (selected) {
                                    // The selected outline uses the border color at 0.32 alpha.
                                    Modifier.border(
                                        width = 1.dp,
                                        color = selectedBorderColor.copy(alpha = 0.32f),
                                        shape = CompactMenuStyle.Shape,
                                    )
                                } else {
                                    Modifier
                                },
                            )
                            .clickable {
                                // A tap passes the schema id, not the row index.
                                onSelect(profile.schemaId)
                            }
                            .padding(horizontal = CompactMenuStyle.HorizontalPadding),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The check icon is aligned to the start of the same box, and the
                            // name's 20 dp horizontal padding keeps the centered text clear of it.
                            if (selected) {
                                Icon(
                                    imageVector = Icons.Rounded.Check,
                                    contentDescription = null,
                                    tint = textColor,
                                    modifier = Modifier
                                        .align(Alignment.CenterStart)
                                        .size(CompactMenuStyle.IconSize),
                                )
                            }
                            Text(
                                text = name,
                                color = textColor,
                                fontSize = CompactMenuStyle.FontSize,
                                lineHeight = CompactMenuStyle.LineHeight,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(horizontal = 20.dp),
                            )
                        }
                        // The summary stays secondary except on the selected row when blur is off,
                        // where it uses the main text color.
                        Text(
                            text = description,
                            color = if (selected && !config.enabled) textColor else secondary,
                            style = MaterialTheme.typography.labelSmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }


}
