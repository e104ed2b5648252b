package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.twotone.List
import androidx.compose.material.icons.twotone.Keyboard
import androidx.compose.material.icons.twotone.Language
import androidx.compose.material.icons.twotone.FileOpen
import androidx.compose.material.icons.twotone.Memory
import androidx.compose.material.icons.twotone.Storefront
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.melrorio.xime.settings.DoublePinyinSchemes
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.settings.SpellingPatches
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The languages page: which languages the keyboard types (English stays on), then each language's
 * own settings, the schemas on the device and the market.
 */
@Composable
fun GuideText.LanguageSettingsContent(
    onChinese: () -> Unit,
    onEnglish: () -> Unit,
    onDoublePinyin: () -> Unit,
    onSchema: () -> Unit,
    onMarket: () -> Unit,
    onBack: () -> Unit,
    onSchemaImport: () -> Unit = {},
    onModelLocal: () -> Unit = {},
) {
    val context = LocalContext.current
    val enabled = remember { mutableStateOf(LanguagePreferences.enabled(context)) }
    KeyboardSettingsScaffold("语言", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("languages-page")) {
            SettingsSection("输入语言", "输入语言") {
                InputLanguage.supported.forEachIndexed { index, language ->
                    if (index > 0) SettingsRowDivider()
                    SettingsToggleItem(
                        Icons.TwoTone.Language, language.displayName,
                        if (language == InputLanguage.ENGLISH) "始终开着" else "",
                        language in enabled.value,
                        { on ->
                            LanguagePreferences.save(context, language, on)
                            enabled.value = LanguagePreferences.enabled(context)
                        },
                        enabled = language != InputLanguage.ENGLISH,
                    )
                }
            }
            SettingsSection("语言键", "语言键") { LanguageKeySwitchSettings() }
            SettingsSection("输入设置") {
                SettingsItem(Icons.TwoTone.Keyboard, "中文输入", "模糊音、纠错与繁体", onChinese, keywords = "中文输入")
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.Keyboard, "英文输入", "自动空格、首字母大写与词组", onEnglish, keywords = "英文输入")
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.Keyboard, "双拼", "双拼方案与提示", onDoublePinyin, keywords = "双拼")
            }
            SettingsSection("方案") {
                SettingsItem(Icons.AutoMirrored.TwoTone.List, "输入方案", "已装的方案，开关与切换", onSchema, keywords = "输入方案")
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.Storefront, "方案与模型市场", "", onMarket, keywords = "市场")
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.FileOpen, "导入方案", "从文件导入方案", onSchemaImport, keywords = "导入方案")
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.Memory, "本地模型", "已装的模型，从文件导入", onModelLocal, keywords = "本地模型")
            }
        }
    }
}

/** Rewrites the spelling patches off the main thread after a fuzzy or correction change. */
private fun applySpellingPatches(context: Context, scope: kotlinx.coroutines.CoroutineScope) {
    scope.launch { withContext(Dispatchers.IO) { runCatching { SpellingPatches.apply(context) } } }
}

/** Chinese input: fuzzy spellings, the slips the spelling patches forgive, and traditional output. */
@Composable
fun GuideText.ChineseInputSettingsContent(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val fuzzy = remember { mutableStateOf(SpellingPatches.fuzzy(context)) }
    KeyboardSettingsScaffold("中文输入设置", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("chinese-input-settings-list")) {
            SettingsSection("模糊音", "模糊音") {
                SpellingPatches.Fuzzy.entries.forEachIndexed { index, entry ->
                    if (index > 0) SettingsRowDivider()
                    SettingsToggleItem(null, entry.title, entry.example, entry in fuzzy.value, { on ->
                        SpellingPatches.setFuzzy(context, entry, on)
                        fuzzy.value = SpellingPatches.fuzzy(context)
                        applySpellingPatches(context, scope)
                    })
                }
            }
            SettingsSection("纠错", "纠错") {
                BooleanSettingRow(SpellingPatches.Typo.TRANSPOSITION.key, true, "字母换位", "如 ni hoa 也能打出 你好") { applySpellingPatches(context, scope) }
                SettingsRowDivider()
                BooleanSettingRow(SpellingPatches.Typo.EXTRA.key, true, "多打字母", "多按了一个键也能认出") { applySpellingPatches(context, scope) }
                SettingsRowDivider()
                BooleanSettingRow(SpellingPatches.Typo.OMISSION.key, true, "漏打字母", "少按了一个键也能认出") { applySpellingPatches(context, scope) }
            }
            SettingsSection("输出") {
                BooleanSettingRow("traditional_output", false, "繁体输出", "候选以繁体字上屏")
                SettingsRowDivider()
                BooleanSettingRow("candidate_emoji", false, "候选中的表情", "打词时在候选里给出相应表情")
                SettingsRowDivider()
                BooleanSettingRow("chinese_uppercase_key_labels", false, "按键显示大写字母", "中文键盘的字母键标为大写")
            }
        }
    }
}

/** English input: spacing, capitals and phrase candidates. */
@Composable
fun GuideText.EnglishInputSettingsContent(onBack: () -> Unit) {
    KeyboardSettingsScaffold("英文输入设置", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("english-input-settings-list")) {
            SettingsSection("英文输入") {
                BooleanSettingRow("english_auto_space", false, "自动空格", "选词后自动补一个空格")
                SettingsRowDivider()
                BooleanSettingRow("english_punctuation_space", false, "标点后空格", "句号、逗号后自动补空格")
                SettingsRowDivider()
                BooleanSettingRow("english_sentence_caps", false, "句首大写", "句子开头的字母自动大写")
                SettingsRowDivider()
                BooleanSettingRow("english_phrase_candidates", false, "词组候选", "候选中给出常用词组")
            }
        }
    }
}

/**
 * Double pinyin: which schemes are on (the current one is chosen with the radio button), and the
 * spelling and hint options the double pinyin keyboard reads.
 */
@Composable
fun DoublePinyinSettingsContent(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val schemes = remember { com.melrorio.xime.settings.DoublePinyinScheme.ALL_BUILTINS + DoublePinyinSchemes.load(context) }
    val enabled = remember { mutableStateOf(SchemaManager.getEnabledSchemas(context)) }
    val current = remember { mutableStateOf(SettingsPreferences.getCurrentSchema(context)) }
    KeyboardSettingsScaffold("双拼设置", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("double-pinyin-settings")) {
            SettingsSection("双拼方案", "双拼方案") {
                if (schemes.isEmpty()) SettingsNote("没有双拼方案")
                schemes.forEachIndexed { index, scheme ->
                    if (index > 0) SettingsRowDivider()
                    androidx.compose.foundation.layout.Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                        RadioButton(current.value == scheme.id, {
                            if (scheme.id !in enabled.value) DoublePinyinSchemes.setEnabled(context, scheme.id, true)
                            SettingsPreferences.setCurrentSchema(context, scheme.id, InputLanguage.CHINESE)
                            enabled.value = SchemaManager.getEnabledSchemas(context)
                            current.value = scheme.id
                        })
                        Column(Modifier.weight(1f)) {
                            SettingsToggleItem(null, scheme.name, scheme.id, scheme.id in enabled.value, { on ->
                                DoublePinyinSchemes.setEnabled(context, scheme.id, on)
                                enabled.value = SchemaManager.getEnabledSchemas(context)
                            })
                        }
                    }
                }
            }
            SettingsSection("拼写") {
                BooleanSettingRow("double_pinyin_neighbor_correction", false, "相邻键纠错", "按偏到旁边的键也能认出") { applySpellingPatches(context, scope) }
                SettingsRowDivider()
                BooleanSettingRow("double_pinyin_abbreviation", false, "简拼", "只打声母也能出词") { applySpellingPatches(context, scope) }
                SettingsRowDivider()
                BooleanSettingRow("fuzzy_pinyin_double_pinyin", true, "双拼也用模糊音", "中文输入里开的模糊音对双拼同样有效") { applySpellingPatches(context, scope) }
                SettingsRowDivider()
                BooleanSettingRow("double_pinyin_raw_preedit", true, "显示按键原文", "编码区显示按下的字母，而不是拼音") { applySpellingPatches(context, scope) }
            }
            SettingsSection("键位提示") {
                BooleanSettingRow("double_pinyin_key_hints", false, "键上显示韵母", "每个键标出它代表的韵母")
            }
        }
    }
}
