/*
 * Adapts each settings route to the content that draws it. The functions take the callbacks their
 * route in settingsGraph builds and hand them on, by position and often in a different order, to a
 * content function on PluginEntries, GuideText or at package level. Some supply fixed arguments
 * instead, such as the panel kind for resize and arrange, the contribute flag for handwriting, or
 * false for the guide's wizard flag. Most callbacks share the type () -> Unit, so a swap in
 * argument order still compiles and only shows up as a row opening the wrong page.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable
import com.melrorio.xime.keyboard.KeyboardPanelLaunch

// The pages of the settings graph (SettingsSearchCallback, branch 5), each the page content its
// route shows, as the index-based graph (SettingsScreenLambda27) calls them.

@Composable
fun TypingStatsScreen(onBack: () -> Unit) = PluginEntries.TypingStatsScreen(onBack)

@Composable
fun HardwareKeyboardScreen(onBack: () -> Unit, onToLayoutDisplay: () -> Unit) =
    GuideText.HardwareKeyboardSettingsContent(onBack)

/**
 * Callbacks go on by position in the content's own order: Chinese, English, double pinyin, schema
 * and market, then back, schema import and model local. That puts onBack sixth here, and a reorder
 * that keeps the types still compiles.
 */
@Composable
fun LanguagesScreen(
    onBack: () -> Unit,
    onToLangChinese: () -> Unit,
    onToLangEnglish: () -> Unit,
    onToLangDoublePinyin: () -> Unit,
    onToSchema: () -> Unit,
    onToSchemaImport: () -> Unit,
    onToMarket: () -> Unit,
    onToModelLocal: () -> Unit,
    onToSmartPrediction: () -> Unit,
    onToSpeechToText: () -> Unit,
) = GuideText.LanguageSettingsContent(
    onToLangChinese, onToLangEnglish, onToLangDoublePinyin, onToSchema, onToMarket, onBack, onToSchemaImport, onToModelLocal,
)

/**
 * Picks the content by exact title text. "英文输入设置" and "双拼设置" have their own pages, while "中文输入设置"
 * and any other title, a misspelled one included, fall to the Chinese content.
 */
@Composable
fun LanguageInputSettingsScreen(onBack: () -> Unit, title: String, translationSettingsVisible: Boolean = true) =
    when (title) {
        "英文输入设置" -> GuideText.EnglishInputSettingsContent(onBack)
        "双拼设置" -> DoublePinyinSettingsContent(onBack)
        else -> GuideText.ChineseInputSettingsContent(onBack)
    }

@Composable
fun PluginDetailScreen(pluginId: String, onBack: () -> Unit, onOpenSettings: (String) -> Unit) =
    GuideText.PluginDetailContent(pluginId, onBack, onOpenSettings)

@Composable
fun ThemeScreen(onBack: () -> Unit, onCreateCustomTheme: () -> Unit) =
    PluginEntries.ThemeSettingsContent(onBack, onCreateCustomTheme)

@Composable
fun PluginsScreen(onBack: () -> Unit, onPluginClick: (String) -> Unit, onPluginSettings: (String) -> Unit) =
    PluginsSettingsContent(onBack, onPluginClick, onPluginSettings)

@Composable
fun PluginSettingsScreen(
    pluginId: String,
    onBack: () -> Unit,
    onToScheme: (String) -> Unit,
    onToCellDictionaries: () -> Unit,
) = PluginSettingsContent(pluginId, onBack)

/**
 * The content takes the key effect callback first and back second, the reverse of this signature.
 */
@Composable
fun PerformancePage(onBack: () -> Unit, onToKeyEffect: () -> Unit) = PerformanceSettingsContent(onToKeyEffect, onBack)

@Composable
fun KeyEffectPage(onBack: () -> Unit) = GuideText.KeyEffectSettingsContent(onBack)

@Composable
fun GlideContribute(onBack: () -> Unit) = GlideContributeScreen(onBack)

@Composable
fun SmartPredictionScreen(onBack: () -> Unit) = PluginEntries.SmartPredictionSettingsContent(onBack)

@Composable
fun SpeechToTextScreen(onBack: () -> Unit, onToModels: () -> Unit) = PluginEntries.SpeechToTextSettingsContent(onBack, onToModels)

/**
 * The content's order is contribute, cell dictionaries, then back.
 */
@Composable
fun DictionariesScreen(onBack: () -> Unit, onContribute: () -> Unit, onCellDictionaries: () -> Unit) =
    GuideText.DictionarySettingsContent(onContribute, onCellDictionaries, onBack)

@Composable
fun CellDictionariesScreen(onBack: () -> Unit) = CellDictionarySettingsContent(onBack)

@Composable
fun RimeFileBrowserScreen(onBack: () -> Unit) = RimeFileBrowserContent(onBack)

/**
 * The content takes panel, groups, then back.
 */
@Composable
fun ClipboardSyncScreen(onBack: () -> Unit, onToPanel: () -> Unit, onToGroups: () -> Unit) =
    ClipboardSyncSettingsContent(onToPanel, onToGroups, onBack)

@Composable
fun ClipboardPanelScreen(onBack: () -> Unit) = ClipboardPanelSettingsContent(onBack)

@Composable
fun ClipboardGroupsScreen(onBack: () -> Unit) = ClipboardGroupSettingsContent(onBack)

/**
 * Resize and arrange share one content function, told apart only by the panel kind passed here.
 */
@Composable
fun KeyboardResizeScreen(onBack: () -> Unit) = GuideText.KeyboardPanelSettingsContent(KeyboardPanelLaunch.Panel.RESIZE, onBack)

@Composable
fun ToolbarArrangeScreen(onBack: () -> Unit) = GuideText.KeyboardPanelSettingsContent(KeyboardPanelLaunch.Panel.ARRANGE, onBack)

@Composable
fun BackupSettingsScreen(onBack: () -> Unit) = BackupSettingsContent(onBack)

/**
 * AboutContent wants release notes, acknowledgements, privacy, licenses, log viewer, storage, then
 * back. A defaulted callback does nothing when a caller leaves it out.
 */
@Composable
fun AboutScreen(
    onBack: () -> Unit,
    onLicenses: () -> Unit,
    onAcknowledgements: () -> Unit,
    onReleaseNotes: () -> Unit,
    onPrivacy: () -> Unit = {},
    onLogViewer: () -> Unit = {},
    onStorage: () -> Unit = {},
) = AboutContent(onReleaseNotes, onAcknowledgements, onPrivacy, onLicenses, onLogViewer, onStorage, onBack)

/**
 * false is the guide's wizard flag, so finishing the guide here calls onBack rather than opening
 * "main".
 */
@Composable
fun SetupGuideScreen(onBack: () -> Unit, onToKeyEffect: () -> Unit, onToVibration: () -> Unit, onOpenRoute: (String) -> Unit) =
    PluginEntries.SetupGuideScreen(false, onBack, onToKeyEffect, onOpenRoute)

@Composable
fun HandwritingSettingsScreen(onBack: () -> Unit, onToContribute: () -> Unit, onToTraining: () -> Unit) =
    GuideText.HandwritingSettingsContent(onToContribute, onToTraining, onBack)

/**
 * contribute = true; the "handwriting_training" route draws the same screen with false.
 */
@Composable
fun HandwritingContributeScreen(onBack: () -> Unit) = GuideText.HandwritingTrainingScreen(onBack, contribute = true)

@Composable
fun LicenseListScreen(onBack: () -> Unit) = LicensesContent(onBack)

@Composable
fun AcknowledgementsScreen(onBack: () -> Unit) = CreditsContent(onBack)

@Composable
fun ReleaseNotesScreen(onBack: () -> Unit, onViewLicenses: () -> Unit) = PluginEntries.ReleaseNotesContent(onBack)
