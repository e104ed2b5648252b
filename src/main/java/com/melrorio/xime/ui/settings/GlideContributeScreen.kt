/*
 * Runs a page that collects glide strokes. A deck of prompt words is built for each mode and
 * choice (random or the user's own words) by glideContributeDeck or an injected deckOf. A
 * LaunchedEffect reloads the deck whenever the mode, the choice or the reload counter changes.
 * While the page is in composition, its listener on GlideSampleRecorder takes each stroke and
 * moves to the next prompt. When auto contribute is on, the listener also turns the stroke into a
 * JSON line and batches pending lines to the sink on the IO dispatcher. Mode, choice, auto
 * contribute, deck positions, own words and the contributor id persist in the "glide_contribute"
 * preferences.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Gesture
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.glide.GlideSampleRecorder
import com.melrorio.xime.handwriting.training.ContributePromptDeck
import com.melrorio.xime.handwriting.training.HandwritingContribution
import com.melrorio.xime.keyboard.LetterKeyRect
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.SplitKeyboardGeometry
import com.melrorio.xime.ui.keyboard.lockFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID

/** Which keyboard the contributed glides are drawn on; each has its own glide switch. */
enum class GlideContributeMode(val title: String, val switchTitle: String) {
    /**
     * title is shown in the mode menu; switchTitle labels the toggle that turns that mode's glide
     * typing on.
     */
    English("英文 26 键", "英文滑行输入"),
    Chinese("中文全拼 26 键", "中文滑行输入"),
    T9("九键", "九键滑行输入");

    /** Where this mode's deck position (random or own words) is kept in the "glide_contribute" preferences. */
    fun positionKey(own: Boolean): String = "pos_" + name + if (own) "_own" else ""

    /**
     * Own words are kept for each mode under "own_" plus the mode name, and a missing value reads
     * as an empty string.
     */
    fun ownText(context: Context): String = prefs(context).getString("own_$name", "") ?: ""

    fun setOwnText(context: Context, text: String) {
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new text, so later reads see it at once.
        prefs(context).edit().putString("own_$name", text).apply()
    }

    /** The public settings keys of this mode's glide switch, as the keyboard toolbar writes them. */
    val switchKeys: List<String>
        get() = when (this) {
            // English lists two keys, and the toggle below sets every key in the list to the same
            // value.
            English -> listOf("glide_typing_v2", "glide_typing")
            Chinese -> listOf("glide_typing_chinese")
            T9 -> listOf("t9_glide_typing")
        }

    /**
     * Reads the matching setting from the parsed keyboard preferences, which the page re-reads
     * after the toggle writes.
     */
    fun enabled(preferences: KeyboardInputPreferences): Boolean = when (this) {
        English -> preferences.glideTyping
        Chinese -> preferences.chineseGlideTyping
        T9 -> preferences.t9GlideTyping
    }

    companion object {
        fun prefs(context: Context) = context.getSharedPreferences("glide_contribute", Context.MODE_PRIVATE)

        /** The random contribution id sent with every sample; made once and kept. */
        fun contributorId(context: Context): String = prefs(context).getString("contributor", null)
            ?: UUID.randomUUID().toString().replace("-", "").take(16)
                .also { prefs(context).edit().putString("contributor", it).apply() }
    }
}

/** One word of the deck: the letters to glide and the label shown beside them (the Chinese word). */
data class DeckItem(val word: String, val label: String = "")

/**
 * The deck of a mode: random English words from the word list, or pinyin words from the glide word
 * table; in own mode the words the user typed (Chinese words are looked up in the same table).
 */
internal fun glideContributeDeck(context: Context, mode: GlideContributeMode, own: Boolean): List<DeckItem> {
    /**
     * The pinyin table serves both the random Chinese and T9 decks and the own-word lookup.
     */
    val table = "glide/pinyin_words.tsv"
    val prompts = if (!own) {
        // The random deck's seed combines the kept contributor id with the mode name, so each mode
        // gets its own seed.
        val seed = ContributePromptDeck.seedOf(GlideContributeMode.contributorId(context), mode.name)
        // Only English draws from english.txt; Chinese and T9 share the pinyin table, so their
        // random prompts come from the same source.
        if (mode == GlideContributeMode.English) {
            HandwritingContribution.asset(context, "english.txt") { ContributePromptDeck.englishGlide(it, seed) }
        } else {
            HandwritingContribution.asset(context, table) { ContributePromptDeck.pinyinGlide(it, seed) }
        }
    } else {
        val lookup = HandwritingContribution.asset(context, table) { ContributePromptDeck.pinyinLookup(it, emptySequence()) }
        ContributePromptDeck.ownTokens(mode.ownText(context)).mapNotNull { token ->
            val letters = token.lowercase()
            // Each token is lowercased first. A token matching LETTERS becomes a prompt with no
            // label; for example, "Hello" gives "hello". Otherwise English drops the token. The
            // other modes look up the token as typed, using the result as the letters and the
            // token as the label, or drop it when the lookup gives null.
            when {
                letters.matches(ContributePromptDeck.LETTERS) -> ContributePromptDeck.GlidePrompt(letters)
                mode == GlideContributeMode.English -> null
                else -> lookup(token)?.let { ContributePromptDeck.GlidePrompt(it, token) }
            }
        }
    }
    return prompts.map { DeckItem(it.letters, it.label) }
}

/** Keeps contributed samples on this device, one JSON line each, in filesDir/glide_contribute/samples.jsonl. */
internal fun saveGlideSamples(context: Context, mode: GlideContributeMode, lines: List<String>) {
    val file = File(context.filesDir, "glide_contribute/samples.jsonl")
    file.parentFile?.mkdirs()
    // Lines are appended, so samples from earlier sessions are kept. Each line gets its own
    // newline, and the parent folders are created first.
    file.appendText(lines.joinToString("") { it + "\n" })
}

/**
 * Key rects become [x, y, width, height] arrays keyed by the key's string, and any other value is
 * stored as its string. Each line gets a fresh random id, while contributor stays the same for the
 * device.
 */
internal fun glideSampleLine(context: Context, mode: GlideContributeMode, item: DeckItem, stroke: GlideSampleRecorder.Stroke): String {
    val keys = JSONObject()
    for ((k, v) in stroke.keys) {
        keys.put(k.toString(), if (v is LetterKeyRect) JSONArray(listOf(v.x, v.y, v.width, v.height)) else v.toString())
    }
    return JSONObject()
        .put("id", UUID.randomUUID().toString())
        .put("contributor", GlideContributeMode.contributorId(context))
        .put("mode", mode.name)
        .put("word", item.word)
        .put("label", item.label)
        .put("layout", stroke.layout)
        .put("keys", keys)
        .put("xs", JSONArray(stroke.xs.toList()))
        .put("ys", JSONArray(stroke.ys.toList()))
        .put("ts", JSONArray(stroke.ts.toList()))
        .toString()
}

/**
 * Glide contribution: shows a word to glide on the keyboard (random or the user's own), takes each
 * glide stroke the keyboard hands to [GlideSampleRecorder] while the page is open, and moves on to
 * the next word. With auto contribute on, each stroke becomes a sample handed to [upload] (by
 * default kept on the device by [saveGlideSamples]); [deckOf] gives the words of a mode.
 */
@Composable
fun GlideContributeScreen(
    onBack: () -> Unit,
    upload: ((Context, GlideContributeMode, List<String>) -> Unit)? = null,
    deckOf: ((GlideContributeMode, Boolean) -> List<DeckItem>)? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val store = remember { GlideContributeMode.prefs(context) }
    val mode = remember {
        // An unknown or missing saved mode name falls back to English.
        mutableStateOf(GlideContributeMode.entries.find { it.name == store.getString("mode", null) } ?: GlideContributeMode.English)
    }
    // Own mode is on only when the saved choice equals Own's name. Anything else, including
    // nothing saved, starts on random words.
    val own = remember { mutableStateOf(store.getString("choice", null) == ContributePromptDeck.Choice.Own.name) }
    val ready = remember { mutableStateOf(false) }
    val deck = remember { mutableStateOf(emptyList<DeckItem>()) }
    val index = remember { mutableIntStateOf(0) }
    val reloads = remember { mutableIntStateOf(0) }
    val swiped = remember { mutableIntStateOf(0) }
    val uploaded = remember { mutableIntStateOf(0) }
    // recordings is state, so the pending count recomposes. sending is a plain list of the lines
    // in flight, read only inside flush.
    val recordings = remember { mutableStateListOf<String>() }
    val sending = remember { mutableListOf<String>() }
    val auto = remember { mutableStateOf(store.getBoolean("auto_contribute", false)) }
    val status = remember { mutableStateOf("") }
    val ownInput = remember { mutableStateOf("") }
    val modeMenu = remember { mutableStateOf(false) }
    val choiceMenu = remember { mutableStateOf(false) }
    // Read once here and again after the toggle writes, so the glide-off toggle can hide once its
    // switch reads on.
    val keyboardPrefs = remember { mutableStateOf(SplitKeyboardGeometry.read(context)) }
    val words = deckOf ?: { m, o -> glideContributeDeck(context, m, o) }
    // saveGlideSamples matches the sink's type, so with no upload given, samples stay in the app's
    // files.
    val sink = upload ?: ::saveGlideSamples

    // Any change to the three keys cancels the running load and starts a new one. Bumping reloads
    // is how new own text takes effect.
    LaunchedEffect(mode.value, own.value, reloads.intValue) {
        GlideContributeLoader(context, own.value, ready, deck, words, mode, index)()
    }
    // Returns null until the deck is ready and non-empty. The index wraps: index 7 in a deck of 3
    // shows item 1.
    fun current(): DeckItem? = deck.value.takeIf { ready.value && it.isNotEmpty() }?.let { it[index.intValue % it.size] }
    fun advance() {
        // The index is saved after each stroke under the key for the current mode and choice.
        index.intValue += 1
        store.edit().putInt(mode.value.positionKey(own.value), index.intValue).apply()
    }
    fun flush() {
        // Lines already in flight are skipped, so a stroke arriving before the previous send ends
        // does not send them twice.
        val batch = recordings.filterNot { it in sending }
        if (batch.isEmpty()) return
        sending += batch
        // The mode is captured now, so switching modes during a send does not change the batch's
        // mode.
        val m = mode.value
        scope.launch {
            runCatching { withContext(Dispatchers.IO) { sink(context, m, batch) } }
                .onSuccess {
                    // Only a successful send removes the batch. On failure the lines stay in
                    // recordings and go out with the next flush.
                    recordings.removeAll(batch)
                    uploaded.intValue += batch.size
                }
                .onFailure { status.value = "上传失败：" + it.message }
            // Cleared after success or failure, so failed lines become eligible again.
            sending.removeAll(batch)
        }
    }
    DisposableEffect(Unit) {
        // Strokes are ignored while no prompt is shown. Otherwise each stroke counts as swiped and
        // moves to the next word, whether or not auto contribute keeps it.
        val listener: (GlideSampleRecorder.Stroke) -> Unit = { stroke ->
            current()?.let { item ->
                swiped.intValue += 1
                if (auto.value) {
                    recordings += glideSampleLine(context, mode.value, item, stroke)
                    flush()
                }
                advance()
            }
        }
        // The recorder holds a single listener, so installing this one replaces whatever was
        // there.
        GlideSampleRecorder.listener = listener
        onDispose {
            // Cleared only if it is still this page's listener, so one installed later by another
            // screen is left in place.
            if (GlideSampleRecorder.listener === listener) GlideSampleRecorder.listener = null
            // Leaving the page drops the samples not yet handed on.
            recordings.clear()
        }
    }

    KeyboardSettingsScaffold("贡献滑行轨迹", onBack) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).imePadding().padding(horizontal = 12.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box {
                    TextButton({ modeMenu.value = true }, Modifier.testTag("glide-contribute-mode")) { Text(mode.value.title, fontSize = 16.sp) }
                    DropdownMenu(modeMenu.value, { modeMenu.value = false }) {
                        GlideContributeMode.entries.forEach { m ->
                            DropdownMenuItem({ Text(m.title) }, {
                                modeMenu.value = false
                                // Picking the current mode again does nothing. A new mode is saved
                                // and, being a LaunchedEffect key, reloads the deck.
                                if (m != mode.value) {
                                    store.edit().putString("mode", m.name).apply()
                                    mode.value = m
                                    status.value = ""
                                }
                            })
                        }
                    }
                }
                Spacer(Modifier.weight(1f))
                // The prompt number is the wrapped index plus one; for example, index 7 in a deck
                // of 3 shows 第 2 题.
                val progress = if (deck.value.isEmpty()) "已滑 ${swiped.intValue} 条"
                else "第 ${index.intValue % deck.value.size + 1} 题 · 已滑 ${swiped.intValue} 条"
                Text(progress, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                Spacer(Modifier.width(12.dp))
            }

            // Glide typing must be on for the current mode before practising.
            val m = mode.value
            // Shown only while the current mode's glide switch is off.
            if (!m.enabled(keyboardPrefs.value)) {
                SettingsToggleItem(Icons.Default.Gesture, m.switchTitle, "要先打开才能滑。", false, { on ->
                    val lock = lockFor(keyboardPrefs.value, 3, on)
                    if (lock != null) {
                        status.value = m.switchTitle + lock.message
                    } else {
                        val editor = SettingsPreferences.getPrefsPublic(context).edit()
                        m.switchKeys.forEach { editor.putBoolean(it, on) }
                        editor.apply()
                        keyboardPrefs.value = SplitKeyboardGeometry.read(context)
                    }
                }, statusText = lockFor(keyboardPrefs.value, 3, true)?.message)
            }
            SettingsToggleItem(
                Icons.Default.Upload, "自动贡献",
                "把题目、键盘布局、轨迹和随机贡献编号上传到魔搭，用于改进滑行识别。关闭或退出会丢弃待传轨迹。",
                auto.value, { on ->
                    auto.value = on
                    store.edit().putBoolean("auto_contribute", on).apply()
                    // Turning auto off drops the pending lines, but a batch already in flight
                    // still finishes.
                    if (!on) {
                        recordings.clear()
                        status.value = "已关闭自动贡献"
                    }
                },
            )

            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("滑什么", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                Box {
                    val choice = if (own.value) ContributePromptDeck.Choice.Own else ContributePromptDeck.Choice.Random
                    TextButton({ choiceMenu.value = true }, Modifier.testTag("glide-contribute-choice")) { Text(choice.title) }
                    DropdownMenu(choiceMenu.value, { choiceMenu.value = false }) {
                        listOf(ContributePromptDeck.Choice.Random, ContributePromptDeck.Choice.Own).forEach { c ->
                            DropdownMenuItem({ Text(c.title) }, {
                                choiceMenu.value = false
                                store.edit().putString("choice", c.name).apply()
                                // A changed choice is a LaunchedEffect key, so the deck reloads
                                // for it.
                                own.value = c == ContributePromptDeck.Choice.Own
                            })
                        }
                    }
                }
                Spacer(Modifier.weight(1f))
                // Clears this mode's saved own words and the input, then bumps reloads, so the
                // deck rebuilds from empty own text.
                if (own.value && deck.value.isNotEmpty()) {
                    TextButton({
                        mode.value.setOwnText(context, "")
                        ownInput.value = ""
                        reloads.intValue += 1
                    }, Modifier.testTag("glide-contribute-own-clear")) { Text("换一批词") }
                }
            }

            // The own-word input shows once the own deck has loaded empty. 出题 saves the input as
            // this mode's own text and bumps reloads.
            if (own.value && ready.value && deck.value.isEmpty()) {
                Text(
                    if (mode.value == GlideContributeMode.English) "输入想滑的英文词，空格隔开" else "输入想滑的词（汉字或拼音），空格隔开",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(ownInput.value, { ownInput.value = it }, Modifier.weight(1f).testTag("glide-contribute-own-input"), singleLine = true)
                    Spacer(Modifier.width(8.dp))
                    Button({
                        mode.value.setOwnText(context, ownInput.value)
                        reloads.intValue += 1
                    }, enabled = ownInput.value.isNotBlank()) { Text("出题") }
                }
            } else {
                val item = current()
                // Without an item the title reads as loading. A label, when present, follows the
                // letters in brackets.
                val title = when {
                    item == null -> "正在出题…"
                    item.label.isEmpty() -> "请滑出 " + item.word
                    else -> "请滑出 " + item.word + "（" + item.label + "）"
                }
                Text(title, Modifier.padding(top = 8.dp).testTag("glide-contribute-prompt"), style = MaterialTheme.typography.headlineMedium)
                Text(
                    when (mode.value) {
                        GlideContributeMode.English -> "把键盘换成英文 26 键，从题目第一个字母滑到最后一个字母。"
                        GlideContributeMode.Chinese -> "把键盘换成中文全拼 26 键，按全拼滑，从第一个字母滑到最后一个字母。"
                        GlideContributeMode.T9 -> "把键盘换成九键，从题目第一个字母的键滑到最后一个字母的键。"
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // A new word starts with an empty field: the keyboard is glided into it.
                key(index.intValue) {
                    val field = remember { mutableStateOf("") }
                    OutlinedTextField(
                        field.value, { field.value = it }, Modifier.fillMaxWidth().testTag("glide-contribute-field"),
                        placeholder = { Text("在这里滑") }, singleLine = true,
                    )
                }
            }

            // These counts belong to auto contribute, so they are hidden while it is off.
            if (auto.value) {
                Text("已上传 ${uploaded.intValue} 条，待传 ${recordings.size} 条")
            }
            // Status holds the latest failure, lock or switch-off message until it is dismissed or
            // the mode changes.
            if (status.value.isNotBlank()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(status.value, Modifier.weight(1f))
                    TextButton({ status.value = "" }) { Text("知道了") }
                }
            }
        }
    }
}
