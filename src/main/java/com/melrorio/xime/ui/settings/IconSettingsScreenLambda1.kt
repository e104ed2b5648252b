/*
 * Renders one of several settings bodies, chosen by the `switch` value given at construction.
 * Bodies 0 and 3 are full scrolling pages and cast their argument to the scaffold's PaddingValues.
 * Body 0 builds new instances with switch 1 and 2 to fill its frame and style sections. Bodies 1
 * and 2 offer icon choices, 4 a visual style picker and any other value a key shape picker. Every
 * click handler first saves the choice through the context and then calls `third`, so the caller
 * can react to the new value.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.theme.DesktopIconChoice
import com.melrorio.xime.ui.theme.IconAppearance
import com.melrorio.xime.ui.theme.KeyShapes
import com.melrorio.xime.ui.theme.VisualStyle
import com.melrorio.xime.ui.theme.VisualStyles
import okio.Okio

/**
 * Holds the context that each setter writes with, and the `third` callback that runs after each
 * saved change.
 */
class IconSettingsScreenLambda1(
    private val value: Context,
    private val third: () -> Unit,
    // Selects which of the settings bodies this instance renders.
    private val switch: Int
) {

    /**
     * Always builds body 3, the speech input page; the state argument is not kept.
     */
    constructor(value: Context, state: MutableState<*>, third: () -> Unit) : this(value, third, 3)

    @Composable
    operator fun invoke(p1: Any?) {
        // Only bodies 0 and 3 read `p1`, and they cast it to PaddingValues, so any other argument
        // there throws a ClassCastException.
        when (switch) {
            0 -> {
                val padding = p1 as PaddingValues
                // The scaffold padding is applied outside the scroll modifier and the 16dp padding
                // inside it, so the insets stay fixed while the 16dp margin scrolls with the
                // content.
                Column(modifier = Modifier.fillMaxSize().padding(padding).settingsVerticalScroll().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
                    val followTheme = IconAppearance.followTheme
                    val linked = IconAppearance.linked
                    // followTheme is checked first, so when followTheme and linked are both true
                    // the choice is THEME.
                    val desktopIcon = if (followTheme) {
                        DesktopIconChoice.THEME
                    } else if (linked) {
                        DesktopIconChoice.VISUAL_STYLE
                    } else {
                        DesktopIconChoice.CUSTOM
                    }
                    PluginEntries.SettingsSection("桌面图标") {
                        DesktopIconChoiceOptions(desktopIcon, value, third)
                    }
                    // The frame section shows for VISUAL_STYLE and CUSTOM, while the style grid
                    // below shows only for CUSTOM.
                    if (desktopIcon != DesktopIconChoice.THEME) {
                        PluginEntries.SettingsSection("桌面图标底板") {
                            // The nested instance shares this context and callback; the scope
                            // passed as its argument is not read by body 1.
                            IconSettingsScreenLambda1(value, third, 1)(this)
                        }
                    }
                    if (desktopIcon == DesktopIconChoice.CUSTOM) {
                        PluginEntries.SettingsSection("图标样式") {
                            IconSettingsScreenLambda1(value, third, 2)(this)
                        }
                    }
                }
            }
            1 -> {
                Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        // Builds two cards side by side, framed (true) first, with test tags
                        // icon-frame-true and icon-frame-false.
                        for (framed in listOf(true, false)) {
                            val isSelected = IconAppearance.framed == framed
                            val shape = RoundedCornerShape(12.dp)
                            Column(
                                modifier = Modifier.weight(1f).testTag("icon-frame-$framed").semantics {
                                    // Marks the card matching the stored framed flag as selected
                                    // for accessibility services and UI tests.
                                    selected = isSelected
                                }.background(MaterialTheme.colorScheme.surfaceContainerHigh, shape)
                                    .border(
                                        if (isSelected) 2.dp else 1.dp,
                                        MaterialTheme.colorScheme.primary.copy(alpha = if (isSelected) 1f else 0.25f),
                                        shape
                                    ).clickable {
                                        // The flag is saved before `third` runs, so the callback
                                        // sees the new value.
                                        IconAppearance.setFramed(value, framed)
                                        third()
                                    }.padding(12.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Each card previews the current effective style with its own
                                // framed value, showing how the icon looks with and without the
                                // frame.
                                Okio.LauncherIconPreview(IconAppearance.effective, framed, Modifier.size(64.dp))
                                Text(if (framed) "带底板" else "无底板", style = MaterialTheme.typography.labelLarge)
                            }
                        }
                    }
                    Text("带底板时和其他图标大小一致", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
            2 -> {
                Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                    // ORIGINAL is left out of the grid because the text button below offers it.
                    val styles = VisualStyle.entries.filter { s -> s != VisualStyle.ORIGINAL }
                    // Splits the styles into rows of two and keeps a short last row, so five
                    // styles give rows of 2, 2 and 1.
                    for (rowStyles in styles.windowed(2, 2, true)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                            for (style in rowStyles) {
                                // Compares against the effective style, so if that is ORIGINAL no
                                // card in the grid is marked.
                                val isSelected = IconAppearance.effective == style
                                val scheme = MaterialTheme.colorScheme
                                val shape = RoundedCornerShape(12.dp)
                                Column(
                                    modifier = Modifier.weight(1f).testTag("icon-style-" + style.id).semantics {
                                        selected = isSelected
                                    }.background(scheme.surfaceContainerHigh, shape)
                                        .border(
                                            if (isSelected) 2.dp else 1.dp,
                                            scheme.primary.copy(alpha = if (isSelected) 1f else 0.25f),
                                            shape
                                        ).clickable {
                                            IconAppearance.setStyle(value, style)
                                            third()
                                        }.padding(12.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Previews each style with the stored framed flag, matching
                                    // what the frame section above has selected.
                                    Okio.LauncherIconPreview(style, IconAppearance.framed, Modifier.size(72.dp))
                                    Text(style.title + if (isSelected) " · 已选" else "", color = scheme.onSurface, style = MaterialTheme.typography.labelLarge)
                                }
                            }
                        }
                    }
                    // Resets to ORIGINAL in the same order as the cards: save first, then `third`.
                    TextButton(onClick = {
                        IconAppearance.setStyle(value, VisualStyle.ORIGINAL)
                        third()
                    }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("icon-style-original")) {
                        OriginalIconStyleLabel()
                    }
                }
            }
            3 -> {
                val padding = p1 as PaddingValues
                // Only horizontal padding is applied here; the 8dp spacers at the start and end
                // give the vertical margins.
                Column(modifier = Modifier.fillMaxSize().padding(padding).settingsVerticalScroll().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
                    Spacer(modifier = Modifier.height(8.dp))
                    // The preference is read once when this body enters composition; remember
                    // keeps the state across recompositions, and the switch updates it.
                    val sttEnabled = remember { mutableStateOf(SettingsPreferences.isSttEnabled(value)) }
                    PluginEntries.SettingsSection("语音输入") {
                        SttEnabledSwitch(value, sttEnabled)
                    }
                    PluginEntries.SettingsSection("不知道怎么选") {
                        SpeechModelGuide(third)
                    }
                    PluginEntries.SettingsSection("语音标点") {
                        SpeechPunctuationTips()
                    }
                    PluginEntries.SettingsSection("数字") {
                        SpeechNumberTips()
                    }
                    PluginEntries.SettingsSection("纠错") {
                        SpeechCorrectionTips()
                    }
                    val scope = rememberCoroutineScope()
                    TypingStatsShare.ModelSection()
                    PluginEntries.OnlineSpeechApiSection()
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
            4 -> {
                // The picker gets the current style and a handler that saves the pick through the
                // context before calling `third`.
                VisualStylePicker(VisualStyles.current, { style ->
                    VisualStyles.select(value, style)
                    third()
                })
            }
            else -> {
                // Reached for any switch value other than 0 through 4; it saves the key shape and
                // then calls `third`.
                KeyShapePicker(KeyShapes.current, { shape ->
                    KeyShapes.select(value, shape)
                    third()
                })
            }
        }
    }

}
