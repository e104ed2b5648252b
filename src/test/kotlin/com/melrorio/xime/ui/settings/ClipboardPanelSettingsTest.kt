/*
 * Robolectric tests that drive the clipboard settings pages and check that what they show and
 * store matches the clipboard's own state. Two tests launch MainActivity straight onto a named
 * page through the EXTRA_PAGE extra, after committing setup_completed and refreshing the
 * view-model factory; the limits test hosts the panel content in pageHost instead. Each test
 * resets the clipboard singletons first. end() then finishes any activity, restores the manager's
 * limits, empties its history, cancels its scope, closes its database and deletes the board
 * preferences and export file, so nothing reached through ClipboardManager.instance carries into
 * the next test.
 */
package com.melrorio.xime.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.MainActivity
import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.tag
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.SettingsPageDriver.description
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.idle
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.melrorio.xime.clipboard.ClipboardHistoryLimits
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.resetClipboardSingletons
import com.melrorio.xime.rime.text
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import java.io.File
import com.melrorio.xime.clipboard.db.ClipboardDao_Impl
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The clipboard panel page: the history limits chosen there are the ones the clipboard trims to. */
@RunWith(RobolectricTestRunner::class)
// The pages in the app's Chinese (the app's texts follow the locale; Robolectric's own is English).
@Config(qualifiers = "zh-rCN")
class ClipboardPanelSettingsTest {
    /**
     * Set only by the tests that launch MainActivity; it stays null in the limits test, and end()
     * skips the lifecycle teardown then.
     */
    private var activity: ActivityController<MainActivity>? = null

    @After
    fun end() {
        // The null-checked chain takes the activity through pause, stop and destroy only when one
        // was built.
        activity?.pause()?.stop()?.destroy()
        // The limits, history and files the pages' tests leave go with them.
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The manager is torn down only when instance is non-null, that is when some test brought
        // one up.
        ClipboardManager.instance?.let { manager ->
            runBlocking { manager.setHistoryLimits(ClipboardHistoryLimits(300, 0)) }
            manager.clearAll()
            // waitFor polls exportItems until the history is empty, so the clear has landed before
            // the scope below is cancelled.
            waitFor { runBlocking { manager.exportItems() }.isEmpty() }
            // Its background work and database end here, not in the next test class.
            manager.scope.cancel()
            (manager.dao as ClipboardDao_Impl).__db.close()
        }
        // These run whether or not a manager existed: the board preferences are cleared and the
        // exported Markdown file is removed.
        context.getSharedPreferences("clipboard_board", Context.MODE_PRIVATE).edit().clear().commit()
        File(context.cacheDir, "clipboard.md").delete()
        // Singletons are reset last, after the manager they hold has been shut down.
        resetClipboardSingletons()
    }

    /** On the groups page a group is made, renamed and deleted, and the clipboard's group store follows. */
    @Test
    fun aGroupMadeRenamedAndDeletedOnTheGroupsPageIsWhatTheStoreHolds() {
        // Starting from reset singletons, the group store and manager are built fresh for this
        // test.
        resetClipboardSingletons()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // commit() writes the flag synchronously, so it is stored before the activity below is
        // built.
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        repostDroppedFrame()
        freshViewModelFactory()
        // EXTRA_PAGE opens MainActivity directly on the groups page; setup() takes it through
        // create, start and resume.
        activity = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "clipboard_groups"),
        ).setup()
        val store = ClipboardGroupStore.get(context)
        click(node { it.text == "新建分组" })
        name("工作")
        // waitFor polls the store's state until the group list is exactly one group, named 工作.
        waitFor { store.state.value.groups.map { it.name } == listOf("工作") }
        // A group's tab key is its id prefixed with "group:", and a new group must also show up in
        // tabOrder.
        val key = "group:" + store.state.value.groups.single().id
        assertTrue(key in store.state.value.tabOrder)
        // Rename and delete are icon buttons, so they are found by content description rather than
        // text.
        click(node { it.description == "改名" })
        name("项目")
        waitFor { store.state.value.groups.single().name == "项目" }
        // The first click opens a confirmation; the second, matched by the text 删除, confirms it.
        click(node { it.description == "删除" })
        click(node { it.text == "删除" })
        // Deletion must drop both the group and its tab key from tabOrder.
        waitFor { store.state.value.groups.isEmpty() && key !in store.state.value.tabOrder }
    }

    /**
     * Fills the group name dialog and confirms it with 确定; used for both the create and the rename
     * dialog.
     */
    private fun name(value: String) {
        // SetText is invoked directly on the tagged field, so no keyboard is involved; !! fails
        // the test if the field has no such action.
        node { it.tag == "clipboard-group-name" }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        // idle() lets the new text compose before 确定 is clicked, so the dialog confirms the typed
        // name.
        idle()
        click(node { it.text == "确定" })
    }

    @Test
    fun historyLimitsChosenOnThePanelPageReachTheClipboard() {
        resetClipboardSingletons()
        // pageHost hosts the panel content on its own, without MainActivity or its navigation.
        val page = pageHost()
        page.setContent { ClipboardPanelSettingsContent(onBack = {}) }
        // The manager is fetched with the page as context so its limits can be compared after each
        // click.
        val manager = ClipboardManager.getInstance(page)
        click(node { it.text == "1000 条" })
        // Both the stored limits, 1000 items and 0 days, and the chip's selected state must follow
        // the click.
        waitFor { manager.historyLimits() == ClipboardHistoryLimits(1000, 0) && chosen("1000 条") }
        // The days keep the count just chosen.
        click(node { it.text == "7 天" })
        // Choosing 7 天 after 1000 条 must give the pair (1000, 7).
        waitFor { manager.historyLimits() == ClipboardHistoryLimits(1000, 7) }
    }

    @Test
    fun theExportRowWritesTheClipboardAsAMarkdownFile() {
        resetClipboardSingletons()
        val context = ApplicationProvider.getApplicationContext<Context>()
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        repostDroppedFrame()
        freshViewModelFactory()
        activity = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "clipboard_panel"),
        ).setup()
        // The activity instance is needed for its shadow, which records the activity the export
        // row starts.
        val page = activity!!.get()
        // Markdown is chosen as the format before the export row is clicked.
        click(node { it.text == "Markdown" })
        click(node { it.text == "导出剪贴板" })
        // The export row starts an activity for result; its intent carries the suggested file name
        // in EXTRA_TITLE.
        val request = shadowOf(page).nextStartedActivityForResult
        assertEquals("clipboard.md", request.intent.getStringExtra(Intent.EXTRA_TITLE))
        val file = File(page.cacheDir, "clipboard.md")
        // The picker's answer is fed back by hand with a file Uri in cacheDir, the same file end()
        // deletes.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The history is empty here: the Markdown file holds its heading alone.
        waitFor { SettingsPageDriver.texts().contains("已导出 0 条") }
        val text = file.readText()
        // The file text is the assertion message, so a failure prints it; the first line must be a
        // heading that carries the count 0.
        assertTrue(text, text.startsWith("# ") && "0" in text.lineSequence().first())
    }

    /** Whether the chip labelled [label] shows as chosen. */
    private fun chosen(label: String) =
        generateSequence(node { it.text == label }) { it.parent }.any { it.config.getOrNull(SemanticsProperties.Selected) == true }
}
