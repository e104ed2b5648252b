package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.data.EmojiCategory
import kotlinx.coroutines.launch

/** How many emoji the recent tab keeps. */
private const val RECENT_EMOJI_LIMIT = 32

/** The built-in emoji tabs, each under its first emoji. */
internal val BuiltinEmojiCategories: List<EmojiCategory> = listOf(
    "表情" to "😀 😃 😄 😁 😆 😅 😂 🤣 😊 😇 🙂 🙃 😉 😌 😍 🥰 😘 😋 😛 😜 🤪 🤨 🤓 😎 🥳 😏 😒 😞 😔 😟 😕 🙁 😣 😖 😫 😩 🥺 😢 😭 😤 😠 😡 🤯 😳 🥵 🥶 😱 😨 😰 😥 😓 🤗 🤔 🤭 🤫 😶 😐 😑 😬 🙄 😯 😮 😲 🥱 😴 🤤 😪 😵 🤐 🥴 🤢 🤮 🤧 😷",
    "手势" to "👍 👎 👌 ✌️ 🤞 🤟 🤘 🤙 👈 👉 👆 👇 ☝️ ✋ 🤚 🖐️ 🖖 👋 👏 🙌 👐 🤲 🤝 🙏 ✍️ 💪",
    "动物" to "🐶 🐱 🐭 🐹 🐰 🦊 🐻 🐼 🐨 🐯 🦁 🐮 🐷 🐸 🐵 🐔 🐧 🐦 🐤 🦆 🦅 🦉 🐺 🐴 🦄 🐝 🐛 🦋 🐌 🐞 🐢 🐍 🐙 🐠 🐟 🐬 🐳",
    "食物" to "🍏 🍎 🍐 🍊 🍋 🍌 🍉 🍇 🍓 🍒 🍑 🍍 🥝 🍅 🥑 🍆 🥔 🥕 🌽 🥒 🥦 🍄 🥜 🍞 🥐 🧀 🍖 🍗 🍔 🍟 🍕 🌭 🌮 🍜 🍲 🍣 🍱 🥟 🍚 🍙 🍰 🎂 🍦 🍩 🍪 ☕ 🍵 🍺 🍷",
    "符号" to "❤️ 🧡 💛 💚 💙 💜 🖤 🤍 💔 ❣️ 💕 💞 💓 💗 💖 💘 💝 ✨ ⭐ 🌟 🔥 💯 ✅ ❌ ⭕ ❓ ❗ 💤 🎉 🎊 🎁 🏆",
).map { (name, emojis) -> emojis.split(" ").let { EmojiCategory(name, it.first(), it) } }

/**
 * The emoji panel: a tab row (recent emoji first, then the built-in categories), the chosen tab's
 * emoji in a grid that pages sideways, and a bottom row with the way back ([onSwitchKeyboard])
 * and delete ([onBackspace]). A tapped emoji goes to [onEmojiSelect] and to the front of
 * [recentEmojis]. [bottomInsetDp] is kept clear at the bottom, as the other overlay panels do.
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
    val recent = remember(recentEmojis) { mutableStateListOf<String>().apply { addAll(recentEmojis) } }
    val categories = listOf(EmojiCategory("最近", "🕘", recent)) + BuiltinEmojiCategories
    // Opens on the recent tab only when it has something to show.
    val pager = rememberPagerState(if (recent.isEmpty()) 1 else 0) { categories.size }
    val scope = rememberCoroutineScope()
    Column(modifier.background(backgroundColor).padding(bottom = bottomInsetDp.dp).testTag("emoji-panel")) {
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
                    Text(
                        category.icon,
                        fontSize = 18.sp,
                        color = if (pager.currentPage == index) accentColor else textColor,
                    )
                }
            }
        }
        HorizontalPager(pager, Modifier.fillMaxWidth().weight(1f)) { page ->
            LazyVerticalGrid(GridCells.Adaptive(44.dp), Modifier.fillMaxSize()) {
                items(categories[page].emojis) { emoji ->
                    Box(
                        Modifier
                            .height(44.dp)
                            .clickable {
                                onEmojiSelect(emoji)
                                recentEmojis.remove(emoji)
                                recentEmojis.addFirst(emoji)
                                while (recentEmojis.size > RECENT_EMOJI_LIMIT) recentEmojis.removeLast()
                            }
                            .testTag("emoji:$emoji"),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(emoji, fontSize = 24.sp, color = textColor)
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth().height(44.dp)) {
            KeyButton(
                text = LocalTextModeLabel.current,
                onClick = onSwitchKeyboard,
                backgroundColor = accentColor.copy(alpha = 0.15f),
                textColor = textColor,
                modifier = Modifier.weight(1f).fillMaxHeight().testTag("emoji-back"),
                fontSize = 14.sp,
            )
            Box(Modifier.weight(3f))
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
