/*
 * Builds the launcher icon settings page and the small pieces it draws with. IconSettingsContent
 * reads IconAppearance to decide which of three icon modes is active. It shows the plate and style
 * sections only for the modes that use them, and always adds the visual style and key shape
 * pickers at the end. Each tile, radio row and button writes through IconAppearance, VisualStyles
 * or KeyShapes with the context, then calls one shared lambda. That lambda bumps a counter that
 * rebuilds the page and then forwards to onChanged. IconTile, LauncherIconPreview and
 * OriginalIconStyleLabel only draw, while DesktopIconChoiceOptions writes the choice itself and
 * then reports through its callback.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.theme.DesktopIconChoice
import com.melrorio.xime.ui.theme.IconAppearance
import com.melrorio.xime.ui.theme.KeyShapes
import com.melrorio.xime.ui.theme.VisualStyle
import com.melrorio.xime.ui.theme.VisualStyles

/**
 * The launcher icon page: what the icon follows (the keyboard theme, the keyboard's visual style,
 * or a style of its own), with or without a plate, and that style. Each change switches the
 * launcher entry at once (IconAppearance, LauncherIcons) and then calls [onChanged]; below them the
 * keyboard's visual style and key shape. The page is IconSettingsScreenLambda1's bodies 0 to 2, 4 and 5
 * in source form (that class stays out for its body 3).
 */
@Composable
fun GuideText.IconSettingsContent(onBack: () -> Unit, onChanged: () -> Unit) {
    val context = LocalContext.current
    // IconAppearance holds no Compose state: each change recomposes the page through this count.
    var revision by remember { mutableIntStateOf(0) }
    // The counter is bumped before onChanged runs, so the rebuild is queued even if the caller's
    // callback does nothing.
    val changed = {
        revision++
        onChanged()
    }
    KeyboardSettingsScaffold("桌面图标", onBack) { padding ->
        key(revision) {
            Column(
                Modifier.fillMaxSize().padding(padding).settingsVerticalScroll().padding(16.dp).testTag("icon-page"),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // followTheme is tested first, so it wins over linked: with both true the mode is
                // THEME, not VISUAL_STYLE.
                val desktopIcon = when {
                    IconAppearance.followTheme -> DesktopIconChoice.THEME
                    IconAppearance.linked -> DesktopIconChoice.VISUAL_STYLE
                    else -> DesktopIconChoice.CUSTOM
                }
                SettingsSection("桌面图标") { DesktopIconChoiceOptions(desktopIcon, context, changed) }
                // The plate section is hidden only in THEME mode, so it shows for both
                // VISUAL_STYLE and CUSTOM.
                if (desktopIcon != DesktopIconChoice.THEME) {
                    SettingsSection("桌面图标底板") {
                        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Two tiles in a fixed order, plate first, tagged icon-frame-true and
                            // icon-frame-false.
                            for (framed in listOf(true, false)) {
                                // A tile counts as selected when the stored framed flag equals
                                // this tile's own value, so exactly one of the two is outlined.
                                IconTile(IconAppearance.framed == framed, "icon-frame-$framed", {
                                    IconAppearance.setFramed(context, framed)
                                    changed()
                                }) {
                                    // Both tiles preview the current effective style, each with
                                    // its own plate setting, so the two can be compared side by
                                    // side.
                                    LauncherIconPreview(IconAppearance.effective, framed, Modifier.size(64.dp))
                                    Text(if (framed) "带底板" else "无底板", style = MaterialTheme.typography.labelLarge)
                                }
                            }
                        }
                        Text(
                            "带底板时和其他图标大小一致", Modifier.padding(start = 12.dp, bottom = 12.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // The style grid appears only in CUSTOM mode.
                if (desktopIcon == DesktopIconChoice.CUSTOM) {
                    SettingsSection("图标样式") {
                        // ORIGINAL is left out of the grid because the text button below reaches
                        // it. windowed(2, 2, true) splits the rest into rows of two and keeps a
                        // short last row. With the three styles that LauncherIconPreview handles,
                        // GLASS and NEON fill one row.
                        for (rowStyles in VisualStyle.entries.filter { it != VisualStyle.ORIGINAL }.windowed(2, 2, true)) {
                            Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                for (style in rowStyles) {
                                    // Selection is judged against IconAppearance.effective, so the
                                    // grid shows the style the launcher entry actually uses.
                                    val isSelected = IconAppearance.effective == style
                                    IconTile(isSelected, "icon-style-" + style.id, {
                                        IconAppearance.setStyle(context, style)
                                        changed()
                                    }) {
                                        // Grid previews follow the stored plate setting, so they
                                        // match what the launcher will show.
                                        LauncherIconPreview(style, IconAppearance.framed, Modifier.size(72.dp))
                                        Text(style.title + if (isSelected) " · 已选" else "", style = MaterialTheme.typography.labelLarge)
                                    }
                                }
                            }
                        }
                        // Choosing ORIGINAL goes through the same setStyle and changed path as the
                        // tiles. Its label switches to the selected wording once the rebuilt page
                        // reads the new style.
                        TextButton(onClick = {
                            IconAppearance.setStyle(context, VisualStyle.ORIGINAL)
                            changed()
                        }, modifier = Modifier.fillMaxWidth().testTag("icon-style-original")) {
                            OriginalIconStyleLabel()
                        }
                    }
                }
                // The keyboard style and key shape pickers also call changed, so the page,
                // including the icon previews that read IconAppearance, is rebuilt after these
                // selections as well.
                VisualStylePicker(VisualStyles.current) { style ->
                    VisualStyles.select(context, style)
                    changed()
                }
                KeyShapePicker(KeyShapes.current) { shape ->
                    KeyShapes.select(context, shape)
                    changed()
                }
            }
        }
    }
}

/** A choosable tile: outlined in the primary colour when [isSelected]. */
@Composable
private fun androidx.compose.foundation.layout.RowScope.IconTile(
    isSelected: Boolean,
    tag: String,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // One shape serves both the fill and the outline, so the border follows the rounded background
    // exactly.
    val shape = RoundedCornerShape(12.dp)
    // weight(1f) splits the row evenly among the tiles. The selected semantics expose the state to
    // tests and accessibility. A selected tile gets a 2 dp fully opaque primary border, and the
    // others get 1 dp at 25% alpha. clickable comes before the inner padding, so the padded area
    // is also tappable.
    Column(
        Modifier.weight(1f).testTag(tag).semantics { selected = isSelected }
            .background(MaterialTheme.colorScheme.surfaceContainerHigh, shape)
            .border(if (isSelected) 2.dp else 1.dp, MaterialTheme.colorScheme.primary.copy(alpha = if (isSelected) 1f else 0.25f), shape)
            .clickable(onClick = onClick).padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}

/** What the launcher icon follows: the theme, the keyboard's visual style, or its own style. */
@Composable
fun DesktopIconChoiceOptions(current: DesktopIconChoice, context: Context, onChanged: () -> Unit) {
    // The order of this list sets the order of the rows. Each row is tagged desktop-icon: plus the
    // enum name, for example desktop-icon:CUSTOM.
    listOf(
        DesktopIconChoice.THEME to "跟随键盘主题",
        DesktopIconChoice.VISUAL_STYLE to "跟随键盘视觉样式",
        DesktopIconChoice.CUSTOM to "自选样式",
    ).forEach { (choice, label) ->
        Row(
            Modifier.fillMaxWidth().clickable {
                // The new choice is stored before onChanged runs, so a rebuild triggered by the
                // callback already reads it.
                IconAppearance.setDesktopIcon(context, choice)
                onChanged()
            }.padding(horizontal = 12.dp).testTag("desktop-icon:" + choice.name),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With onClick null the radio button takes no taps of its own, and the whole row's
            // clickable handles the selection.
            RadioButton(selected = current == choice, onClick = null)
            Text(label, Modifier.padding(start = 8.dp))
        }
    }
}

/** A plain stand-in picture of the launcher icon in [style]: a coloured mark, on a plate when [framed]. */
@Composable
fun LauncherIconPreview(style: VisualStyle, framed: Boolean, modifier: Modifier = Modifier) {
    // This when is an expression with no else, so it must cover every VisualStyle. Adding a style
    // fails to compile until it gets a colour here.
    val mark = when (style) {
        VisualStyle.ORIGINAL -> Color(0xFF6750A4)
        VisualStyle.GLASS -> Color(0xFF4FA3D1)
        VisualStyle.NEON -> Color(0xFFE0409A)
    }
    // RoundedCornerShape(22) takes a percentage of the size. Without a plate the outer box is
    // transparent and only the mark shows.
    Box(
        modifier.background(if (framed) Color(0xFFF2F0F7) else Color.Transparent, RoundedCornerShape(22)),
        contentAlignment = Alignment.Center,
    ) {
        // The mark fills 62% of the box on a plate and 90% without one, so an unframed icon looks
        // about as large as a framed one.
        Box(Modifier.fillMaxSize(if (framed) 0.62f else 0.9f).background(mark, RoundedCornerShape(30)))
    }
}

/** The label of the button that goes back to the original icon. */
@Composable
fun OriginalIconStyleLabel() =
    Text(if (IconAppearance.effective == VisualStyle.ORIGINAL) "原有图标 · 已选" else "恢复原有图标")
