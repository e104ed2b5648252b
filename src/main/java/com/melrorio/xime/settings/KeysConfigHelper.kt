package com.melrorio.xime.settings

import android.content.Context
import com.charleskorn.kaml.Yaml
import com.charleskorn.kaml.YamlConfiguration
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The store's own bases: raw GitHub, two jsDelivr fronts and the ModelScope mirror. */
val CYIME_STORE_BASE_URLS: List<String> = StoreMirrors.ownStorePrefixes

/**
 * The app's configuration as the user set it in `rime/xime.custom.yaml`, and the key set the
 * keyboards draw: the letter rows of each keyboard set, the symbols on the letter keys, key shape,
 * colours and side symbols. [configVersion] moves on each reload so the keyboards redraw.
 */
object KeysConfigHelper {
    /** The letter rows of each keyboard set ("section"); a letter language names its own. */
    private val SECTIONS: Map<String, List<String>> = mapOf(
        "qwerty" to listOf("qwertyuiop", "asdfghjkl", "zxcvbnm"),
        "azerty_french" to listOf("azertyuiop", "qsdfghjklm", "wxcvbn"),
        "qwertz_german" to listOf("qwertzuiopü", "asdfghjklöä", "yxcvbnm"),
        "qwerty_spanish" to listOf("qwertyuiop", "asdfghjklñ", "zxcvbnm"),
        "qwerty_italian" to listOf("qwertyuiop", "asdfghjkl", "zxcvbnm"),
        "qwerty_malay" to listOf("qwertyuiop", "asdfghjkl", "zxcvbnm"),
        "telex_vietnamese" to listOf("qwertyuiop", "asdfghjkl", "zxcvbnm"),
        "jcuken_russian" to listOf("йцукенгшщзх", "фывапролджэ", "ячсмитьбю"),
        "dubeolsik_korean" to listOf("ㅂㅈㄷㄱㅅㅛㅕㅑㅐㅔ", "ㅁㄴㅇㄹㅎㅗㅓㅏㅣ", "ㅋㅌㅊㅍㅠㅜㅡ"),
    )

    @JvmField val DEFAULT_T9_SIDE_SYMBOLS: List<SideSymbol> = listOf("，", "。", "？", "！", "…", "～")
    @JvmField val DEFAULT_STROKE_SIDE_SYMBOLS: List<SideSymbol> = listOf("，", "。", "？", "！", "、", "：")

    private val _configVersion = MutableStateFlow(0)
    val configVersion: StateFlow<Int> = _configVersion.asStateFlow()

    /** Schema id -> the keyboard set it is typed on, when the schema names one other than its own. */
    val _schemaSectionBindings: MutableMap<String, String> = LinkedHashMap()

    @get:JvmName("keyboardKeyConfigValue")
    var keyboardKeyConfig = KeyboardKeyConfig()
        private set
    var keyboardShadowConfig = KeyboardShadowConfig(true, 1, 8)
        private set
    var keyboardColorsConfig = KeyboardColorsConfig(
        0xFFFFFFFF, 0xFF3A3A3C, 0xFFD1D5DB, 0xFF2C2C2E, 0xFF1F1F1F, 0xFFF2F2F2, 0xFF1F1F1F, 0xFFF2F2F2,
    )
        private set
    var keyboardT9Config = KeyboardT9Config()
        private set
    var keyboardStrokeConfig = KeyboardT9Config()
        private set
    /** Gestures of the nine-key keys, by key. */
    var t9GestureConfigs: Map<String, KeyGestureConfig> = emptyMap()
        private set

    /** Whether corner symbols are typed full-width (Chinese punctuation). */
    @JvmStatic var cornerFullWidth: Boolean = true

    private var cornerVariant = CornerVariant.BOTH
    private var semicolonOnShift = false
    private val letterGestures = HashMap<Boolean, Map<String, KeyGestureConfig?>>()

    @JvmStatic fun getKeyboardKeyConfig(): KeyboardKeyConfig = keyboardKeyConfig

    /** The merged `xime.custom.yaml`; an absent or unreadable file gives the defaults. */
    @JvmStatic
    fun loadMergedConfig(context: Context): XimeConfig {
        val file = File(File(context.filesDir, "rime"), "xime.custom.yaml")
        return file.takeIf { it.isFile }
            ?.let { runCatching { yaml.decodeFromString(XimeConfig.serializer(), it.readText()) }.getOrNull() }
            ?: XimeConfig()
    }

    /** Reads the symbols set on the letter keys and moves [configVersion] on. */
    @JvmStatic
    fun loadConfig(context: Context) {
        cornerVariant = readCornerVariant(context)
        for (english in listOf(false, true)) {
            val values = QwertySwipeSymbols.load(context, english, cornerVariant)
            val follows = QwertySwipeSymbols.follows(english, cornerVariant, QwertySwipeSymbols.loadFollows(context, english, cornerVariant))
            letterGestures[english] = QwertySwipeSymbols.keys.map { it.toString() }.associateWith { key ->
                QwertySwipeSymbols.apply(key, null, values, null, english, cornerVariant, follows, if (english) false else cornerFullWidth)
            }
        }
        _configVersion.value += 1
    }

    /** The symbol set the swipe hints and the number row call for; with no hints shown, the base set. */
    private fun readCornerVariant(context: Context): CornerVariant {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val up = SettingsPreferences.isSwipeUpHintsEnabled(context)
        val down = SettingsPreferences.isSwipeDownHintsEnabled(context)
        val numberRow = prefs.getBoolean("number_row", false)
        return CornerVariant.entries.firstOrNull {
            it.numberRow == numberRow && it.showsUp == (up || !down) && it.showsDown == (down || !up)
        } ?: CornerVariant.BOTH
    }

    /** Reloads when the corner-symbol variant in the settings has changed. */
    @JvmStatic
    fun refreshCornerVariant(context: Context) {
        if (readCornerVariant(context) != cornerVariant) loadConfig(context)
    }

    /** The chosen letter layouts changed: the letter keyboards redraw. */
    @JvmStatic
    fun applyLetterLayouts() {
        _configVersion.value += 1
    }

    /** Whether Shift+; types the semicolon on double pinyin keyboards. */
    @JvmStatic
    fun applyDoublePinyinSemicolonOnShift(enabled: Boolean) {
        if (semicolonOnShift == enabled) return
        semicolonOnShift = enabled
        _configVersion.value += 1
    }

    @JvmStatic
    fun getKeyGesture(key: String, english: Boolean): KeyGestureConfig? = letterGestures[english]?.get(key.lowercase())

    /** Letters whose long press offers the letter choices; none are set. */
    @JvmStatic
    fun longPressLetters(english: Boolean): String = ""

    /** What a tap on [key] types: its tap gesture's value, else the key itself. */
    @JvmStatic
    fun getKeyCommitValue(key: String, english: Boolean): String =
        getKeyGesture(key, english)?.tap?.value?.takeIf { it.isNotEmpty() } ?: key

    @JvmStatic
    fun getSwipeUpLabel(key: String, english: Boolean): String? =
        getKeyGesture(key, english)?.swipeUp?.label?.takeIf { it.isNotEmpty() }

    @JvmStatic
    fun getSwipeUpCommitValue(key: String, english: Boolean): String? =
        getKeyGesture(key, english)?.swipeUp?.let { it.value.ifEmpty { it.label } }?.takeIf { it.isNotEmpty() }

    /** The label drawn on [key]: its tap label, else the key, in upper case when [uppercase]. */
    @JvmStatic
    fun getKeyDisplayLabel(key: String, english: Boolean, uppercase: Boolean): String {
        val label = getKeyGesture(key, english)?.tap?.label?.takeIf { it.isNotEmpty() } ?: key
        return if (uppercase) label.uppercase() else label
    }

    /** Keys of the compact (floating) keyboard put their label in the corner. */
    @JvmStatic
    fun getButtonLayout(compact: Boolean): ButtonLayout = if (compact) ButtonLayout.COMPACT else ButtonLayout.DEFAULT

    private fun sectionOf(schemaId: String): String =
        _schemaSectionBindings[schemaId] ?: LetterLanguage.ofSchema(schemaId)?.keyboard ?: "qwerty"

    private fun rowsOf(section: String): List<List<String>>? =
        SECTIONS[section]?.map { row -> row.map { it.toString() } }

    /** The letter rows of [schemaId]'s keyboard set (QWERTY for English and any unknown set). */
    @JvmStatic
    fun getKeyRows(schemaId: String, english: Boolean): List<List<String>> =
        (if (english) null else rowsOf(sectionOf(schemaId))) ?: rowsOf("qwerty")!!

    /**
     * The user letter layout [schemaId] is typed on: the schema's own layout, else the one chosen
     * for its language (English when [english]).
     */
    @JvmStatic
    fun letterLayout(schemaId: String, english: Boolean): CustomKeyboardLayout? {
        if (!english) {
            CustomKeyboardLayouts.find(schemaId)?.let { return it }
            CustomKeyboardLayouts.forSchema(schemaId)?.let { return it }
        }
        val language = if (english) InputLanguage.ENGLISH else InputProfiles.describe(schemaId).language
        return LetterLayouts.chosen(language)
    }

    /** The rows a layout's preview shows: a user layout's, else its keyboard set's. */
    @JvmStatic
    fun previewKeyRows(layout: InputLayout, language: InputLanguage): List<List<String>> =
        CustomKeyboardLayouts.find(layout.id)?.rows
            ?: rowsOf(layout.id)
            ?: LetterLanguage.of(language)?.let { rowsOf(it.keyboard) }
            ?: rowsOf("qwerty")!!

    /** Whether [layoutId] is a keyboard set whose keys each hold one letter. */
    @JvmStatic
    fun isSingleLetterSection(layoutId: String): Boolean = SECTIONS[layoutId] != null

    @Serializable
    private class IndexSections(
        @SerialName("xime_index") val ximeIndex: XimeIndexConfig? = null,
        @SerialName("store_index") val storeIndex: XimeIndexConfig? = null,
    )

    private val yaml = Yaml(configuration = YamlConfiguration(strictMode = false))

    /** The store index bases: `store_index`, else the older `xime_index`, else the store's own. */
    fun loadXimeIndexConfig(context: Context): XimeIndexConfig {
        val file = File(File(context.filesDir, "rime"), "xime.custom.yaml")
        val sections = file.takeIf { it.isFile }
            ?.let { runCatching { yaml.decodeFromString(IndexSections.serializer(), it.readText()) }.getOrNull() }
        return sections?.storeIndex ?: sections?.ximeIndex ?: XimeIndexConfig()
    }
}
