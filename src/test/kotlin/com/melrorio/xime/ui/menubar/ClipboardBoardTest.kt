package com.melrorio.xime.ui.menubar

import android.content.ClipData
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.resetClipboardSingletons
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ClipboardBoardTest {
    @Test
    fun boardListsSearchesPinsGroupsDeletesAndCommits() {
        resetClipboardSingletons()
        // frames come as the clock moves, so the menu popup's frame loop can't hold the looper
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val manager = ClipboardManager.getInstance(activity)
        manager.startListening()
        val committed = mutableListOf<String>()
        activity.setContent {
            val items by manager.clipboardItems.collectAsState()
            ConnectedClipboardBoard(
                items, false, false, { manager.clearUnpinned() }, {}, { committed += it.text },
                { manager.delete(listOf(it.id)) }, {}, { item, pin -> manager.setPinned(item.id, pin) },
                {}, { _, _ -> }, {}, null,
            )
        }
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        for (text in listOf("alpha one", "bravo two", "charlie three")) {
            clipboard.setPrimaryClip(ClipData.newPlainText("other app", text))
            waitFor { texts().contains(text) }
        }
        fun key(text: String) = "text:" + manager.clipboardItems.value.first { it.text == text }.id

        click(node { it.tag == key("bravo two") }!!)
        assertEquals(listOf("bravo two"), committed)

        manager.boardQuery.value = "charl"
        waitFor { texts().containsAll(listOf("charlie three")) && !texts().contains("alpha one") }
        manager.boardQuery.value = ""
        waitFor { texts().contains("alpha one") }

        longClick(node { it.tag == key("alpha one") }!!)
        click(node { it.text == "固定" }!!)
        waitFor { manager.clipboardItems.value.first { it.text == "alpha one" }.isPinned }
        waitFor { texts().count { it == "固定" } == 1 } // the menu has closed
        click(node { it.text == "固定" }!!) // the pinned tab
        waitFor { cards() == listOf(key("alpha one")) }

        ClipboardGroupStore.get(activity).add("工作", emptyList())
        click(node { it.text == "全部" }!!)
        longClick(node { it.tag == key("charlie three") }!!)
        click(node { it.text == "加入「工作」" }!!)
        click(node { it.text == "工作" }!!)
        waitFor { cards() == listOf(key("charlie three")) }

        click(node { it.text == "全部" }!!)
        longClick(node { it.tag == key("bravo two") }!!)
        click(node { it.text == "删除" }!!)
        waitFor { manager.clipboardItems.value.none { it.text == "bravo two" } && !texts().contains("bravo two") }
        manager.stopListening()
    }

    private val SemanticsNode.tag get() = config.getOrNull(SemanticsProperties.TestTag)
    private val SemanticsNode.text get() = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

    private fun roots(): List<SemanticsNode> =
        WindowManagerGlobal.getInstance().windowViews.flatMap { composeRoots(it) }
            .map { it.semanticsOwner.unmergedRootSemanticsNode }

    private fun composeRoots(view: View): List<RootForTest> = when {
        view is RootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun all(): List<SemanticsNode> {
        idle()
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        return roots().flatMap(::walk)
    }

    private fun texts() = all().mapNotNull { it.text }
    private fun cards() = all().mapNotNull { it.tag }.filter { it.startsWith("text:") }

    private fun node(match: (SemanticsNode) -> Boolean): SemanticsNode? {
        var found: SemanticsNode? = null
        waitFor { all().lastOrNull(match).also { found = it } != null }
        return found
    }

    /** Taps [node], or the nearest node above it that takes taps. */
    private fun click(node: SemanticsNode) {
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        target!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Moves the clock and runs the main looper until [done] holds, failing after 60 s. */
    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 60_000L
        while (!done()) {
            idle()
            if (System.currentTimeMillis() > until) throw AssertionError("timed out")
            Thread.sleep(10)
        }
    }

    private fun longClick(node: SemanticsNode) {
        node.config[SemanticsActions.OnLongClick].action!!.invoke()
        idle()
    }
}
