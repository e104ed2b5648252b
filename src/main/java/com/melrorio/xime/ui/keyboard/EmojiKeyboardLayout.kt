/*
 * Builds the keyboard's expression panel. EmojiKeyboardLayout holds the emoji/kaomoji switch and
 * the bottom row, and shows EmojiPanel or KaomojiPanel in the height left above that row. Each
 * panel reads its recent list from RecentExpressions when it enters composition. Each panel pages
 * through its categories with a HorizontalPager, and its tabs scroll that pager. In EmojiPanel,
 * grid taps, plugin item clicks and tone choices all go through one pick lambda. That lambda
 * closes the tone picker, reports the emoji, records it and appends it to the caller's deque. A
 * custom Layout places the tone picker, whose variants come from skinToneVariants, over the grid
 * next to the long-pressed emoji.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.data.EmojiCategory
import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.core.api.PluginResultItem
import com.melrorio.xime.data.EmojiSkinTone
import com.melrorio.xime.data.KaomojiCategory
import kotlinx.coroutines.launch

/** The built-in emoji tabs, each under its first emoji. */
internal val BuiltinEmojiCategories: List<EmojiCategory> = listOf(
    "表情" to "😀 😃 😄 😁 😆 😅 😂 🤣 😊 😇 🙂 🙃 😉 😌 😍 🥰 😘 😋 😛 😜 🤪 🤨 🤓 😎 🥳 😏 😒 😞 😔 😟 😕 🙁 😣 😖 😫 😩 🥺 😢 😭 😤 😠 😡 🤯 😳 🥵 🥶 😱 😨 😰 😥 😓 🤗 🤔 🤭 🤫 😶 😐 😑 😬 🙄 😯 😮 😲 🥱 😴 🤤 😪 😵 🤐 🥴 🤢 🤮 🤧 😷",
    "手势" to "👍 👎 👌 ✌️ 🤞 🤟 🤘 🤙 👈 👉 👆 👇 ☝️ ✋ 🤚 🖐️ 🖖 👋 👏 🙌 👐 🤲 🤝 🙏 ✍️ 💪",
    "动物" to "🐶 🐱 🐭 🐹 🐰 🦊 🐻 🐼 🐨 🐯 🦁 🐮 🐷 🐸 🐵 🐔 🐧 🐦 🐤 🦆 🦅 🦉 🐺 🐴 🦄 🐝 🐛 🦋 🐌 🐞 🐢 🐍 🐙 🐠 🐟 🐬 🐳",
    "食物" to "🍏 🍎 🍐 🍊 🍋 🍌 🍉 🍇 🍓 🍒 🍑 🍍 🥝 🍅 🥑 🍆 🥔 🥕 🌽 🥒 🥦 🍄 🥜 🍞 🥐 🧀 🍖 🍗 🍔 🍟 🍕 🌭 🌮 🍜 🍲 🍣 🍱 🥟 🍚 🍙 🍰 🎂 🍦 🍩 🍪 ☕ 🍵 🍺 🍷",
    "符号" to "❤️ 🧡 💛 💚 💙 💜 🖤 🤍 💔 ❣️ 💕 💞 💓 💗 💖 💘 💝 ✨ ⭐ 🌟 🔥 💯 ✅ ❌ ⭕ ❓ ❗ 💤 🎉 🎊 🎁 🏆",
).map { (name, emojis) -> emojis.split(" ").let { EmojiCategory(name, it.first(), it) } }

/** The built-in kaomoji tabs. */
internal val BuiltinKaomojiCategories: List<KaomojiCategory> = listOf(
    "开心" to listOf("(＾▽＾)", "(≧▽≦)", "ヽ(✿ﾟ▽ﾟ)ノ", "(๑•̀ㅂ•́)و✧", "٩(◕‿◕｡)۶", "(ﾉ◕ヮ◕)ﾉ*:･ﾟ✧", "(*^▽^*)", "o(*￣▽￣*)ブ"),
    "难过" to listOf("(╥﹏╥)", "(ಥ_ಥ)", "(；′⌒`)", "(´;ω;`)", "(っ˘̩╭╮˘̩)っ", "(T_T)"),
    "生气" to listOf("(╬ Ò﹏Ó)", "(｀Д´)", "(╯°□°）╯︵ ┻━┻", "ヽ(`Д´)ﾉ", "(눈_눈)"),
    "害羞" to listOf("(⁄ ⁄•⁄ω⁄•⁄ ⁄)", "(*/ω＼*)", "(〃▽〃)", "(๑•́ ₃ •̀๑)", "(///▽///)"),
    "动作" to listOf("(づ｡◕‿‿◕｡)づ", "ヾ(•ω•`)o", "(｡･∀･)ﾉﾞ", "┬─┬ ノ( ゜-゜ノ)", "(ง •_•)ง", "¯\\_(ツ)_/¯"),
).map { (name, faces) -> KaomojiCategory(name, faces) }

/**
 * The five skin tones of [emoji] (its base followed by each tone modifier), or none when its base
 * takes no tone. A presentation selector after the base gives way to the modifier.
 */
internal fun skinToneVariants(emoji: String): List<String> {
    // Checked first because codePointAt(0) throws on an empty string.
    if (emoji.isEmpty()) return emptyList()
    // codePointAt reads a surrogate pair as one code point, so emoji outside the BMP work;
    // Character.charCount then gives its length of 1 or 2 chars.
    val base = emoji.codePointAt(0)
    // A base outside every EmojiSkinTone.BASE_RANGES range yields an empty list, which EmojiPanel
    // takes to mean the emoji has no long press.
    if (EmojiSkinTone.BASE_RANGES.none { base in it }) return emptyList()
    // rest is what follows the base, after removing one leading U+FE0F and then one tone modifier
    // that is already there. Toning an already toned emoji therefore replaces its tone instead of
    // adding a second one. For a bare base, rest is empty.
    val rest = emoji.substring(Character.charCount(base)).removePrefix("\uFE0F").let { r ->
        if (r.isNotEmpty() && r.codePointAt(0) in EmojiSkinTone.MODIFIERS) r.substring(Character.charCount(r.codePointAt(0))) else r
    }
    // One string per entry of EmojiSkinTone.MODIFIERS, in that order: the base, the modifier, then
    // rest unchanged, so the tail of a longer sequence is kept.
    return EmojiSkinTone.MODIFIERS.map { String(Character.toChars(base)) + String(Character.toChars(it)) + rest }
}

/**
 * The emoji panel: the emoji tabs (recent emoji first, then the built-in categories and, with
 * emoji plugins enabled, their packs) over a grid that pages sideways, or the kaomoji tabs and grid;
 * a bottom row with the way back ([onSwitchKeyboard]), the emoji/kaomoji switch and delete
 * ([onBackspace]). A tapped emoji goes to [onEmojiSelect], to the stored recent list and to
 * [recentEmojis] (what was typed while the keyboard is up); a long press on one that takes skin
 * tones opens the tone picker over it. [bottomInsetDp] is kept clear at the bottom, as the other
 * overlay panels do.
 */
@Composable
fun EmojiKeyboardLayout(
    onEmojiSelect: (String) -> Unit,
    onBackspace: () -> Unit,
    onSwitchKeyboard: () -> Unit,
    backgroundColor: Color,
    textColor: Color,
    accentColor: Color,
    bottomInsetDp: Int,
    modifier: Modifier,
    recentEmojis: ArrayDeque<String>,
) {
    // Held only while the layout stays in composition, so it starts on the emoji side each time
    // the layout comes back.
    val showKaomoji = remember { mutableStateOf(false) }
    // The bottom padding keeps bottomInsetDp clear under the row; weight(1f) then gives the panel
    // all the height the 44 dp row leaves.
    Column(modifier.background(backgroundColor).padding(bottom = bottomInsetDp.dp).testTag("emoji-panel")) {
        if (showKaomoji.value) {
            // Only one panel is composed at a time, so switching drops the other panel's
            // remembered state (pager page, recent snapshot, open tone picker) and it starts fresh
            // on return.
            KaomojiPanel(textColor, accentColor, recentEmojis, onEmojiSelect, Modifier.fillMaxWidth().weight(1f))
        } else {
            EmojiPanel(backgroundColor, textColor, accentColor, recentEmojis, onEmojiSelect, Modifier.fillMaxWidth().weight(1f))
        }
        // Weights 1, 3 and 1 give the back and delete keys a fifth of the width each and the two
        // expression tabs the middle three fifths.
        Row(Modifier.fillMaxWidth().height(44.dp), verticalAlignment = Alignment.CenterVertically) {
            KeyButton(
                text = LocalTextModeLabel.current,
                onClick = onSwitchKeyboard,
                backgroundColor = accentColor.copy(alpha = 0.15f),
                textColor = textColor,
                modifier = Modifier.weight(1f).fillMaxHeight().testTag("emoji-back"),
                fontSize = 14.sp,
            )
            Row(Modifier.weight(3f), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Center) {
                // Exactly one of the two tabs is selected: the emoji tab while showKaomoji is
                // false, the kaomoji tab otherwise.
                ExpressionTab("Emoji", !showKaomoji.value, textColor, accentColor, Modifier.testTag("expression-emoji")) {
                    showKaomoji.value = false
                }
                ExpressionTab("颜文字", showKaomoji.value, textColor, accentColor, Modifier.testTag("expression-kaomoji")) {
                    showKaomoji.value = true
                }
            }
            IconKeyButton(
                painter = androidx.compose.ui.graphics.vector.rememberVectorPainter(Icons.AutoMirrored.Filled.Backspace),
                onClick = onBackspace,
                backgroundColor = accentColor.copy(alpha = 0.15f),
                contentColor = textColor,
                modifier = Modifier.weight(1f).fillMaxHeight().testTag("emoji-delete"),
                label = "删除",
            )
        }
    }
}

/** The emoji tabs and pages, with the skin-tone picker drawn over them while it is open. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun EmojiPanel(
    backgroundColor: Color,
    textColor: Color,
    accentColor: Color,
    picked: ArrayDeque<String>,
    onEmojiSelect: (String) -> Unit,
    modifier: Modifier,
) {
    val context = LocalContext.current
    // A snapshot of the stored recent list, taken once when the panel is composed; pick refreshes
    // it only while some other page is settled.
    val recent = remember { mutableStateListOf<String>().apply { addAll(RecentExpressions.get(context, "recent_emojis")) } }
    // The enabled emoji plugins' packs, in one tab after the built-in ones.
    val pluginItems = ExtensionManager.pluginEmojis.collectAsState().value.filterIsInstance<PluginResultItem>()
    // Index 0 is always the recent tab and the built-in categories follow. The plugin tab is
    // appended only while the plugin flow holds at least one PluginResultItem, so the page count
    // can change while the panel is open.
    val categories = listOf(EmojiCategory("最近", "🕘", recent)) + BuiltinEmojiCategories +
        listOfNotNull(EmojiCategory("插件", "🧩", isPlugin = true, emojiItems = pluginItems).takeIf { pluginItems.isNotEmpty() })
    // Opens on the recent tab only when it has something to show.
    val pager = rememberPagerState(if (recent.isEmpty()) 1 else 0) { categories.size }
    // Needed for the tab clicks, because scrollToPage suspends.
    val scope = rememberCoroutineScope()
    // A one-slot array rather than state: it is overwritten on every layout pass without causing
    // recomposition, and the long press reads it when it fires.
    val panelCoords = remember { arrayOfNulls<LayoutCoordinates>(1) }
    val clipboard = remember(context) { ClipboardManager.getInstance(context) }
    // null while no picker is open; the Layout below has a second child to measure only while this
    // is set.
    val tonePicker = remember { mutableStateOf<SkinTonePicker?>(null) }
    // Grid taps, plugin clicks and tone choices all come through here, so choosing a tone also
    // closes the picker. picked works as a bounded queue: once it holds RecentExpressions.LIMIT
    // entries, the oldest is dropped before the new one is added.
    val pick: (String) -> Unit = { emoji ->
        tonePicker.value = null
        onEmojiSelect(emoji)
        val updated = RecentExpressions.record(context, "recent_emojis", emoji)
        // The recent page keeps its order while it is shown, so a tap there does not move the grid.
        if (pager.settledPage != 0) {
            // Refilled in place, so categories[0] keeps the same SnapshotStateList and the recent
            // grid recomposes from it.
            recent.clear()
            recent.addAll(updated)
        }
        if (picked.size >= RecentExpressions.LIMIT) picked.removeFirst()
        picked.addLast(emoji)
    }
    // A Layout rather than a Box, because the picker's place depends on its measured size and the
    // anchor emoji. measurables[0] is always the tabs-and-pager column, and measurables[1] is the
    // picker when it is open.
    Layout(
        content = {
            Column(Modifier.fillMaxSize()) {
                // Every tab takes an equal share of the width, so the plugin tab, when present,
                // narrows all the others.
                Row(Modifier.fillMaxWidth().height(40.dp)) {
                    categories.forEachIndexed { index, category ->
                        Box(
                            Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .clickable { scope.launch { pager.scrollToPage(index) } }
                                .semantics { contentDescription = category.name }
                                .testTag("emoji-tab:$index"),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The highlight follows currentPage, which changes partway through a
                            // swipe, while pick checks settledPage.
                            Text(
                                category.icon,
                                fontSize = 18.sp,
                                color = if (pager.currentPage == index) accentColor else textColor,
                            )
                        }
                    }
                }
                // Plugin items are used whenever emojiItems is set; otherwise an empty list shows
                // the hint. The built-in lists are fixed and non-empty, so that hint can only
                // appear on the recent tab.
                HorizontalPager(pager, Modifier.fillMaxWidth().weight(1f)) { page ->
                    val emojis = categories[page].emojis
                    val items = categories[page].emojiItems
                    if (items != null) {
                        // Adaptive(44.dp) fits as many columns at least 44 dp wide as the page
                        // allows, for example 8 on a 360 dp page.
                        LazyVerticalGrid(GridCells.Adaptive(44.dp), Modifier.fillMaxSize()) {
                            items(items) { item ->
                                Box(
                                    Modifier
                                        .height(44.dp)
                                        .clickable(onClick = EmojiContentPluginClickAction(item, null, clipboard, context, pick))
                                        .testTag("emoji:${item.text}"),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // When an item has an image URL, Coil loads it at 36 dp and
                                    // uses the item's text as its content description; otherwise
                                    // the text itself is drawn.
                                    if (item.imageUrl != null) {
                                        AsyncImage(item.imageUrl, item.text, Modifier.size(36.dp))
                                    } else {
                                        Text(item.text, fontSize = 24.sp, color = textColor)
                                    }
                                }
                            }
                        }
                    } else if (emojis.isEmpty()) {
                        PanelEmptyHint("暂无表情记录", textColor, Modifier.fillMaxSize())
                    } else {
                        LazyVerticalGrid(GridCells.Adaptive(44.dp), Modifier.fillMaxSize()) {
                            items(emojis) { emoji ->
                                val tones = remember(emoji) { skinToneVariants(emoji) }
                                // The cell's coordinates are refreshed on every layout pass, so a
                                // long press anchors the picker where the cell is now, even after
                                // scrolling.
                                val coords = remember { arrayOfNulls<LayoutCoordinates>(1) }
                                Box(
                                    Modifier
                                        .height(44.dp)
                                        .onGloballyPositioned { coords[0] = it }
                                        .combinedClickable(
                                            onLongClick = if (tones.isEmpty()) null else ({
                                                // Runs only for emoji that have tones, and only once
                                                // the cell has been laid out and its coordinates are
                                                // set.
                                                coords[0]?.let { SkinTonePickerPlacementAction(panelCoords, null, tones, tonePicker)(it) }
                                            }),
                                            onClick = { pick(emoji) },
                                        )
                                        .testTag("emoji:$emoji"),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(emoji, fontSize = 24.sp, color = textColor)
                                }
                            }
                        }
                    }
                }
            }
            tonePicker.value?.let { picker ->
                Row(
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(accentColor.copy(alpha = 0.2f).compositeOver(backgroundColor))
                        .testTag("skin-tone-picker"),
                ) {
                    // Each tone is a 44 dp cell, the same size as the grid cells.
                    picker.variants.forEach { tone ->
                        Box(
                            Modifier.size(44.dp).clickable { pick(tone) }.testTag("skin-tone:$tone"),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(tone, fontSize = 24.sp)
                        }
                    }
                }
            }
        },
        modifier = modifier
            .onGloballyPositioned { panelCoords[0] = it }
            // A tap outside the picker closes it.
            .then(if (tonePicker.value != null) Modifier.pointerInput(Unit) { detectTapGestures { tonePicker.value = null } } else Modifier),
    ) { measurables, constraints ->
        val main = measurables[0].measure(constraints)
        // The picker may be as wide as the panel but is otherwise unconstrained, so five 44 dp
        // tone cells measure 220 dp wide.
        val pickerPlaceable = measurables.getOrNull(1)?.measure(Constraints(maxWidth = constraints.maxWidth))
        val anchor = tonePicker.value?.anchor
        // If either the picker or its anchor is missing, only the main content is placed.
        if (pickerPlaceable == null || anchor == null) {
            layout(main.width, main.height) { main.place(0, 0) }
        } else {
            // Centred over the emoji it belongs to, kept inside the panel, above the emoji where it fits.
            val x = (anchor.center.x - pickerPlaceable.width / 2f).toInt().coerceIn(0, (main.width - pickerPlaceable.width).coerceAtLeast(0))
            // above is negative when the picker does not fit between the panel's top and the
            // emoji. For example, an emoji at top 30 px under a 132 px picker gives -102, so the
            // picker goes below the emoji instead.
            val above = anchor.top.toInt() - pickerPlaceable.height
            // When placed below, the picker is moved up so that it ends within the panel's height.
            val y = if (above >= 0) above else anchor.bottom.toInt().coerceAtMost(main.height - pickerPlaceable.height)
            // The panel always keeps the main content's size; the picker overlaps the grid instead
            // of enlarging the panel.
            layout(main.width, main.height, placementBlock = SkinTonePickerPlacementLambda(main, pickerPlaceable, x, y))
        }
    }
}

/** The kaomoji tabs (recent first, then the built-in categories) over their pages. */
@Composable
private fun KaomojiPanel(
    textColor: Color,
    accentColor: Color,
    picked: ArrayDeque<String>,
    onSelect: (String) -> Unit,
    modifier: Modifier,
) {
    val context = LocalContext.current
    // Read once when the panel is composed; the recent list is page 0 of the pager and each
    // built-in category follows it, hence the page count of size + 1.
    val recent: MutableState<List<String>> = remember { mutableStateOf(RecentExpressions.get(context, "recent_kaomoji")) }
    val categories = BuiltinKaomojiCategories
    // Five built-in categories give six pages. As on the emoji side, the panel opens on the first
    // category when nothing is recent.
    val pager = rememberPagerState(if (recent.value.isEmpty()) 1 else 0) { categories.size + 1 }
    val scope = rememberCoroutineScope()
    // Keyed on settledPage, so the effect runs once each time the pager comes to rest, not on
    // every frame of a swipe.
    LaunchedEffect(pager.settledPage) { KaomojiRecentEffect(pager, context, recent, 0)(this) }
    Column(modifier) {
        Row(Modifier.fillMaxWidth().height(40.dp), verticalAlignment = Alignment.CenterVertically) {
            // The category row has its own list state, so its scroll position is separate from the
            // pager's page.
            KaomojiCategoryRow(rememberLazyListState(), categories, pager, textColor, accentColor, null, scope)
        }
        HorizontalPager(pager, Modifier.fillMaxWidth().weight(1f)) { page ->
            KaomojiPagerContent(page, categories, pager, textColor, context, picked, onSelect, recent)
        }
    }
}
