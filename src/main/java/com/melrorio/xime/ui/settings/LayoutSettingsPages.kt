/*
 * Builds the settings pages for keyboard layout and display, each language's layout menu with its
 * letter layouts, and the other app settings. Pages move to one another only through route strings
 * passed to onNavigate, such as each LayoutInputCategory's route and the fixed names under "更多".
 * Switch rows write straight to the shared preferences from SettingsPreferences.getPrefsPublic and
 * then update a local state that mirrors the value. Each page reads those values when it first
 * composes and does not reload them while it stays open. Hiding a layout goes through
 * setLayoutShown, which keeps at least one layout in each language's menu.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Edit
import androidx.compose.material.icons.twotone.Keyboard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.melrorio.xime.R
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.settings.AppLanguage
import com.melrorio.xime.settings.CustomKeyboardLayouts
import com.melrorio.xime.settings.ImportManager
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.settings.LetterLayouts
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.Text

/**
 * The keyboard faces one language offers in the layout menu; each has its own settings page
 * ([route]) where the user shows or hides them.
 */
enum class LayoutInputCategory(val language: InputLanguage, val title: String) {
    /**
     * The order of these entries is the order of the rows on the overview page and of the chips on
     * each language page.
     */
    CHINESE(InputLanguage.CHINESE, "中文键盘"),
    ENGLISH(InputLanguage.ENGLISH, "英文键盘"),
    JAPANESE(InputLanguage.JAPANESE, "日文键盘"),
    KOREAN(InputLanguage.KOREAN, "韩文键盘"),
    ;

    /**
     * The route joins a fixed prefix to the language's id, so a language whose id is x gets
     * "layout_input_x"; the overview rows pass exactly this string to onNavigate.
     */
    val route: String get() = "layout_input_" + language.id
}

/**
 * Layout and display: the layout pages per language, then the candidate, key-hint and gesture
 * switches, then the input-experience sections (corner symbols, delete key, cursor and space, screen
 * edge, timing). [page] ("candidates", "key_tips" or "gestures") shows that part alone.
 */
@Composable
fun LayoutDisplaySettingsContent(page: String?, onBack: () -> Unit, onNavigate: (String) -> Unit) {
    // Any other value, including an unknown non-null page, gets the general title; such a page
    // then shows no sections, because each block below checks for null or its own page name.
    val title = when (page) {
        "candidates" -> "候选栏"
        "key_tips" -> "按键提示"
        "gestures" -> "手势"
        else -> "布局与显示"
    }
    KeyboardSettingsScaffold(title, onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("layout-display:${page ?: "all"}")) {
            // The per-language layout rows appear only on the full page, never on one of the three
            // sub-pages.
            if (page == null) {
                SettingsSection("键盘布局", "键盘布局") {
                    // A divider goes before every row except the first, so n categories give n−1
                    // dividers.
                    LayoutInputCategory.entries.forEachIndexed { index, category ->
                        if (index > 0) SettingsRowDivider()
                        SettingsItem(Icons.TwoTone.Keyboard, category.title, "布局菜单里显示哪些键盘", { onNavigate(category.route) })
                    }
                    SettingsRowDivider()
                    // The letter layout editor is an activity of its own, as the settings search names it.
                    SettingsItem(Icons.TwoTone.Edit, "按键布局", "调整字母排列，做自己的字母布局", { onNavigate("activity:custom_layout") })
                }
            }
            // The candidate switches show on the full page and on the "candidates" page.
            if (page == null || page == "candidates") {
                SettingsSection("候选栏", "候选栏") {
                    // All three candidate switches default to off when their key has never been
                    // written.
                    BooleanSettingRow("candidate_swipe_expand", false, "上滑展开候选", "在候选栏上滑看全部候选")
                    SettingsRowDivider()
                    BooleanSettingRow("candidate_close_on_right", false, "右侧显示收起键", "候选栏右端放一个收起键盘的键")
                    SettingsRowDivider()
                    BooleanSettingRow("candidate_emoji", false, "候选中的表情", "打词时在候选里给出相应表情")
                }
            }
            // The key-hint switches show on the full page and on the "key_tips" page.
            if (page == null || page == "key_tips") {
                SettingsSection("按键提示", "按键提示") { KeyTipsSettings() }
            }
            // The gesture part is five separate sections, each given a set with a single
            // InputExperiencePart and its own title; only the timing section also gets a summary.
            if (page == null || page == "gestures") {
                InputExperienceSettings(setOf(InputExperiencePart.SYMBOLS), "角标与长按")
                InputExperienceSettings(setOf(InputExperiencePart.DELETE), "删除键")
                InputExperienceSettings(setOf(InputExperiencePart.CURSOR), "光标与空格")
                InputExperienceSettings(setOf(InputExperiencePart.EDGE), "屏幕边缘")
                // This is the only section here that passes a summary, which covers long-press
                // time and cursor sensitivity.
                InputExperienceSettings(setOf(InputExperiencePart.TIMING), "时长与距离", "长按时长、光标灵敏度")
            }
        }
    }
}

/** A switch row over the boolean setting [key], which the keyboard reads under the same name. */
@Composable
internal fun BooleanSettingRow(key: String, default: Boolean, title: String, summary: String, onChanged: (() -> Unit)? = null) {
    val context = LocalContext.current
    // The preferences object is looked up once per row and kept across recompositions.
    val prefs = remember { SettingsPreferences.getPrefsPublic(context) }
    // The stored value is read only when the row is first composed, so a change to the same key
    // made elsewhere is not shown until the row is composed again.
    val checked = remember { mutableStateOf(prefs.getBoolean(key, default)) }
    SettingsToggleItem(null, title, summary, checked.value, { on ->
        prefs.edit().putBoolean(key, on).apply()
        checked.value = on
        // The optional callback runs after both the stored value and the switch state have
        // changed.
        onChanged?.invoke()
    }, searchKey = title)
}

/** The letter keys' corner hints: which swipe symbols they show (and so which symbol set they type). */
@Composable
fun KeyTipsSettings() {
    // The upward-swipe hints default to on and the downward ones to off, so a fresh install shows
    // only the upper corner symbols.
    BooleanSettingRow("swipe_up_hints", true, "显示上滑符号", "键上角标出上滑输入的符号")
    SettingsRowDivider()
    BooleanSettingRow("swipe_down_hints", false, "显示下滑符号", "键下角标出下滑输入的符号")
}

/**
 * One language's layouts, as the layout menu offers them for the schemas turned on: each can be
 * hidden from the menu (the last one shown stays). The chips above open the other languages.
 */
@Composable
fun GuideText.LayoutInputSettingsContent(
    category: LayoutInputCategory,
    onBack: () -> Unit,
    onCategory: (LayoutInputCategory) -> Unit,
) {
    val context = LocalContext.current
    val prefs = remember { SettingsPreferences.getPrefsPublic(context) }
    val layouts = remember(category) {
        // Each enabled schema is wrapped as SchemaInfo(it, it), and only those of this page's
        // language are kept.
        val schemas = SchemaManager.getEnabledSchemas(context).map { SchemaInfo(it, it) }
            .filter { it.language == category.language }
        // Each schema offers its base profile's layout, and distinctBy keeps the first layout for
        // each id, so two schemas on the same layout give one row.
        val offered = schemas.map { it.baseProfile.layout }.distinctBy { it.id }
        // The offered layouts go through the stored preferences' ordered before they become rows;
        // the list is remembered per category and is not rebuilt when a layout is hidden.
        ImportManager.read(prefs, category.language).ordered(offered)
    }
    // The hidden set is kept as its own state so a toggle redraws the switches without rebuilding
    // the layout list.
    val hidden = remember(category) { mutableStateOf(ImportManager.read(prefs, category.language).hidden) }
    KeyboardSettingsScaffold(category.title, onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("layout-input:${category.language.id}")) {
            Row(
                Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A chip for every category; tapping the current category's chip does nothing.
                LayoutInputCategory.entries.forEach { other ->
                    FilterChip(other == category, { if (other != category) onCategory(other) }, { Text(other.title) })
                }
            }
            SettingsSection("布局菜单") {
                // With no enabled schema for the language the note shows and the loop below draws
                // no rows.
                if (layouts.isEmpty()) SettingsNote("还没有开启这种语言的方案")
                layouts.forEachIndexed { index, layout ->
                    if (index > 0) SettingsRowDivider()
                    // The subtitle is the layout's id. The switch takes whatever set
                    // setLayoutShown returns, so a refused hide returns the unchanged set and the
                    // switch stays on.
                    SettingsToggleItem(null, layout.displayName, layout.id, layout.id !in hidden.value, { shown ->
                        hidden.value = setLayoutShown(prefs, category.language, layouts, layout, shown)
                    })
                }
            }
            // The letter layouts (LetterLayouts) of the language's letter keys, for a schema they apply to.
            val letters = remember(category) {
                (SchemaManager.getEnabledSchemas(context) + InputProfiles.ENGLISH_SCHEMA).map { SchemaInfo(it, it) }.firstOrNull {
                    // The English schema is appended after the enabled ones, so it is considered
                    // last. The first schema of this language whose base layout is alphabetic and
                    // that either takes letter layouts or has section choices is the one chosen.
                    it.language == category.language && it.baseProfile.layout.kind == LayoutKind.ALPHABETIC &&
                        (LetterLayouts.appliesTo(it.language, it.scheme) || LetterLayouts.sectionChoices(it.language).isNotEmpty())
                }
            }
            // The letter-layout section appears only when such a schema is found.
            if (letters != null) SettingsSection("字母布局") { LetterLayoutChoices(letters) }
        }
    }
}

/**
 * The letter layouts [active]'s language can be typed on (QWERTY, its curated ones, the built-in
 * and the user's layouts without merged keys), each drawn small; a tap chooses it for the language.
 */
@Composable
private fun LetterLayoutChoices(active: SchemaInfo) {
    val context = LocalContext.current
    val language = active.language
    // The choices are QWERTY first, then the language's section choices, then the user's saved
    // layouts without merged groups, each id resolved with resolveLayout(it, null). The list is
    // remembered per language, so layouts saved while the page is open do not appear.
    val choices = remember(language) {
        (listOf(InputLayout.QWERTY.id) + LetterLayouts.sectionChoices(language) +
            CustomKeyboardLayouts.loadAll(context).filter { it.mergedGroups.isEmpty() }.map { it.id })
            .map { InputProfiles.resolveLayout(it, null) }
    }
    // A language with no stored choice counts as QWERTY, so the QWERTY card is the one marked.
    val selected = LetterLayouts.chosen[language] ?: InputLayout.QWERTY.id
    val colors = MaterialTheme.colorScheme
    Row(
        Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Every choice becomes a card 112 dp wide in a row that scrolls sideways; tapping one
        // passes the active schema and the layout id to LetterLayouts.selectFor.
        choices.forEach { layout ->
            Column(
                Modifier.width(112.dp).selectable(layout.id == selected) { LetterLayouts.selectFor(context, active, layout.id) }
                    .testTag("letter-layout:${layout.id}"),
            ) {
                Box(Modifier.fillMaxWidth().height(56.dp).padding(4.dp), contentAlignment = Alignment.Center) {
                    // Each preview key row becomes one string with its keys joined by single
                    // spaces.
                    val rows = KeysConfigHelper.previewKeyRows(layout, language).map { it.joinToString(" ") }
                    // The lambda gives each row's string length as a float: a row of q, w and e
                    // gives "q w e" and so 5f.
                    val preview = LayoutPreviewChoiceBody(rows, 4.dp, { it.length.toFloat() }, layout, colors.onSurface, colors.surface, false)
                    // This calls the preview body built above inside the centered box.
                    with(preview) { invoke() }
                }
                // The name of the selected layout uses the primary color, and every other name
                // uses onSurface.
                Text(
                    layout.displayName, Modifier.fillMaxWidth(), color = if (layout.id == selected) colors.primary else colors.onSurface,
                    style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center, maxLines = 1,
                )
            }
        }
    }
}

/** Shows or hides [layout] in [language]'s layout menu, never hiding the last one shown; returns the hidden ids. */
private fun setLayoutShown(
    prefs: android.content.SharedPreferences,
    language: InputLanguage,
    layouts: List<InputLayout>,
    layout: InputLayout,
    shown: Boolean,
): Set<String> {
    val preferences = ImportManager.read(prefs, language)
    // These are the ids of the layouts currently shown from this page's list, read fresh from the
    // stored preferences rather than from the page's state.
    val shownIds = preferences.shown(layouts).map { it.id }
    // Hiding the only shown layout is refused: nothing is written and the stored hidden set comes
    // back unchanged. With layouts a and b and b already hidden, hiding a returns the old set.
    if (!shown && shownIds == listOf(layout.id)) return preferences.hidden
    // Set plus and minus give a new set; showing an id that is already shown, or hiding one
    // already hidden, gives an equal set.
    val hidden = if (shown) preferences.hidden - layout.id else preferences.hidden + layout.id
    // The set is stored under "layout_menu_hidden_" followed by the language's id.
    prefs.edit().putStringSet("layout_menu_hidden_" + language.id, hidden).apply()
    return hidden
}

/**
 * Other settings: the app's dark mode and language, incognito typing, and the pages the home list
 * leaves out (backup, storage, logs, handwriting, keyboard size and toolbar).
 */
@Composable
fun GuideText.OtherSettingsContent(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    val context = LocalContext.current
    // These three values are read once when the page is composed and then changed only by this
    // page's own controls.
    val darkMode = remember { mutableStateOf(SettingsPreferences.getDarkMode(context)) }
    val incognito = remember { mutableStateOf(SettingsPreferences.isIncognito(context)) }
    val appLanguage = remember { mutableStateOf(AppLanguage.current(context)) }
    KeyboardSettingsScaffold("其他设置", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("other-settings")) {
            // One chip per dark-mode value; the stored value is written before the chip state
            // changes.
            SettingsSection("外观", "深色模式") {
                Row(
                    Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // 0 = light, 1 = dark, 2 = follow the system (MainActivity reads the same value)
                    listOf(0 to "浅色", 1 to "深色", 2 to "跟随系统").forEach { (mode, label) ->
                        FilterChip(darkMode.value == mode, {
                            SettingsPreferences.setDarkMode(context, mode)
                            darkMode.value = mode
                        }, { Text(label) })
                    }
                }
            }
            // The app-language list (the first commit's SettingsComposableLambda, block 0), where
            // Android keeps a language per app.
            if (AndroidPlatform.perAppLanguage) SettingsSection(stringResource(R.string.settings_app_language)) {
                // Each language is a full-width row with a radio button; both share one onClick,
                // so a tap on the row or on the button sets the language in the same way.
                AppLanguage.entries.forEach { language ->
                    val onClick = {
                        AppLanguage.set(context, language)
                        appLanguage.value = language
                    }
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = 52.dp).clickable(onClick = onClick)
                            .testTag("app-language:" + language.name),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The selected language also gets a medium font weight on its label.
                        RadioButton(selected = language == appLanguage.value, onClick = onClick)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            appLanguageLabel(language),
                            fontWeight = if (language == appLanguage.value) FontWeight.Medium else FontWeight.Normal,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
                // The note under the language list comes from a string resource, like the section
                // title.
                Text(
                    stringResource(R.string.settings_app_language_note),
                    Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            SettingsSection("隐私") {
                // Turning incognito on or off writes the setting first and only then updates the
                // switch.
                SettingsToggleItem(null, "无痕模式", "不学习打过的词，不记录剪贴板", incognito.value, { on ->
                    SettingsPreferences.setIncognito(context, on)
                    incognito.value = on
                }, searchKey = "无痕模式")
            }
            SettingsSection("更多") {
                // Each pair is a route passed to onNavigate and the row's label; the label also
                // serves as the row's search keyword.
                listOf(
                    "handwriting_settings" to "手写",
                    "keyboard_resize" to "键盘尺寸",
                    "toolbar_arrange" to "工具栏排列",
                    "backup" to "备份与恢复",
                    "storage_space" to "存储空间",
                    "log_viewer" to "日志",
                    "rime_file_browser" to "Rime 文件",
                ).forEachIndexed { index, (route, label) ->
                    if (index > 0) SettingsRowDivider()
                    // These rows have an empty summary.
                    SettingsItem(null, label, "", { onNavigate(route) }, keywords = label)
                }
            }
        }
    }
}

/** An app language by its own name (the Chinese ones as the app's texts list them). */
private fun appLanguageLabel(language: AppLanguage) = when (language) {
    // This when is the function's value, so it must cover every AppLanguage entry, and a new entry
    // fails to compile until it gets a label here.
    AppLanguage.SYSTEM -> "跟随系统"
    AppLanguage.SIMPLIFIED_CHINESE -> "简体中文"
    AppLanguage.TRADITIONAL_CHINESE -> "繁體中文"
    AppLanguage.ENGLISH -> "English"
    AppLanguage.JAPANESE -> "日本語"
}
