/*
 * Runs one long scenario on ConnectedClipboardBoard in a bare ComponentActivity, fed by the
 * ClipboardManager singleton's item flow. Three system clipboard copies are added first. The test
 * then commits, filters, pins, groups, deletes and multi-selects through the board's semantics
 * nodes. Each step is checked on the manager's item state or on the texts the board shows, with
 * waitFor letting frames run. Singletons are reset first, and tearDown lifts the choreographer
 * pause.
 */
package com.melrorio.xime.ui.menubar

import android.content.ClipData
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.resetClipboardSingletons
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.ui.settings.SettingsPageDriver.all
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.idle
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class ClipboardBoardTest {
    @After
    fun tearDown() = ShadowChoreographer.setPaused(false)

    @Test
    fun boardListsSearchesPinsGroupsDeletesAndCommits() {
        // Clears the clipboard singletons so items and state from other tests do not show.
        resetClipboardSingletons()
        repostDroppedFrame()
        // frames come as the clock moves, so the menu popup's frame loop can't hold the looper
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val manager = ClipboardManager.getInstance(activity)
        // Listening must start before the clips are set, or the copies below would not reach
        // clipboardItems.
        manager.startListening()
        val committed = mutableListOf<String>()
        activity.setContent {
            val items by manager.clipboardItems.collectAsState()
            // Only clear, commit, delete and pin are wired to the manager or the committed list;
            // the other handlers do nothing.
            ConnectedClipboardBoard(
                items, false, false, { manager.clearUnpinned() }, {}, { committed += it.text },
                { manager.delete(listOf(it.id)) }, {}, { item, pin -> manager.setPinned(item.id, pin) },
                {}, { _, _ -> }, {}, null,
            )
        }
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        for (text in listOf("alpha one", "bravo two", "charlie three")) {
            // Each copy is awaited before the next, so every one shows as its own card.
            clipboard.setPrimaryClip(ClipData.newPlainText("other app", text))
            waitFor { texts().contains(text) }
        }
        // Card tags are text: plus the item's id, so the id is looked up from the manager by text.
        fun key(text: String) = "text:" + manager.clipboardItems.value.first { it.text == text }.id

        click(node { it.tag == key("bravo two") })
        assertEquals(listOf("bravo two"), committed)

        // The query is set on the manager directly. The board must hide cards that do not match
        // and show them all again once the query is cleared.
        manager.boardQuery.value = "charl"
        waitFor { texts().containsAll(listOf("charlie three")) && !texts().contains("alpha one") }
        manager.boardQuery.value = ""
        waitFor { texts().contains("alpha one") }

        // A long press opens the item menu, where the pin entry is chosen.
        longClick(node { it.tag == key("alpha one") })
        click(node { it.text == "固定" })
        waitFor { manager.clipboardItems.value.first { it.text == "alpha one" }.isPinned }
        waitFor { texts().count { it == "固定" } == 1 } // the menu has closed
        click(node { it.text == "固定" }) // the pinned tab
        // Only the pinned card is listed under the pinned tab.
        waitFor { cards() == listOf(key("alpha one")) }

        // An empty group added to the store gives the item menu an add-to-group entry named after
        // it.
        ClipboardGroupStore.get(activity).add("工作", emptyList())
        click(node { it.text == "全部" })
        longClick(node { it.tag == key("charlie three") })
        click(node { it.text == "加入「工作」" })
        click(node { it.text == "工作" })
        waitFor { cards() == listOf(key("charlie three")) }

        click(node { it.text == "全部" })
        // A tap beside the menu closes it and does nothing.
        longClick(node { it.tag == key("bravo two") })
        // Clicking the menu's own container, outside its action list, closes it without deleting.
        click(node { it.tag == "clipboard-item-menu" })
        waitFor { all().none { it.tag == "clipboard-item-actions" } && texts().contains("bravo two") }
        longClick(node { it.tag == key("bravo two") })
        click(node { it.text == "删除" })
        waitFor { manager.clipboardItems.value.none { it.text == "bravo two" } && !texts().contains("bravo two") }

        // Selecting: each section's select-all takes its cards in, or out when all were in.
        longClick(node { it.tag == key("charlie three") })
        click(node { it.text == "多选" })
        // The selection starts with charlie three. The fixed section's select-all adds alpha one,
        // giving 2. The recent section holds only charlie three, already selected, so its
        // select-all takes it out, leaving 1.
        click(node { it.tag == "clipboard-select-fixed" })
        waitFor { texts().contains("已选 2 项") }
        click(node { it.tag == "clipboard-select-recent" })
        waitFor { texts().contains("已选 1 项") }
        manager.stopListening()
    }

    /**
     * Tags of the cards on screen in tree order, keeping only those starting with text:.
     */
    private fun cards() = all().mapNotNull { it.tag }.filter { it.startsWith("text:") }

    private fun longClick(node: SemanticsNode) {
        // Calls the long-click semantics action directly, then idles so the menu composes.
        node.config[SemanticsActions.OnLongClick].action!!.invoke()
        idle()
    }
}
