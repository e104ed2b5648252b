/*
 * Drives the clipboard history through the platform clipboard and the keyboard's clipboard board.
 * Each copy is set as the system's primary clip. The app's ClipboardManager listener records it
 * into the database and publishes it in clipboardItems, which the tests poll with waitFor or
 * until. Before each test the singletons are reset and a fresh listener started. Tests that run
 * the keyboard stop that listener first, because the keyboard starts its own. Board tests look
 * only at nodes in the keyboard's own window and tap them at the centre of their bounds.
 */
package com.melrorio.xime.clipboard

import android.Manifest
import android.app.Application
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.PersistableBundle
import android.view.View
import androidx.activity.compose.setContent
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.clipboard.db.ClipboardDatabase
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeTestData
import com.melrorio.xime.rime.holdTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tap
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.ClipboardSyncSettingsContent
import com.melrorio.xime.ui.settings.SettingsPageDriver
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.io.StringWriter

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class ClipboardHistoryTest {
    private lateinit var context: Context
    private lateinit var manager: ClipboardManager

    @Before
    fun start() {
        // The reset has to come first, so that getInstance builds a manager for this test's
        // application instead of returning one kept from an earlier test.
        resetClipboardSingletons()
        context = ApplicationProvider.getApplicationContext()
        manager = ClipboardManager.getInstance(context)
        manager.startListening()
    }

    @After
    fun end() {
        manager.stopListening()
        // The sort test pauses the choreographer. Unpausing here, even when that test fails, lets
        // later tests' frames run.
        ShadowChoreographer.setPaused(false)
    }

    /**
     * Sets the primary clip as another app would. With sensitive set, the clip's description
     * carries EXTRA_IS_SENSITIVE, the platform flag for passwords and codes.
     */
    private fun copy(text: String, sensitive: Boolean = false) {
        val clip = ClipData.newPlainText("other app", text)
        if (sensitive) clip.description.extras = PersistableBundle().apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).setPrimaryClip(clip)
    }

    /**
     * Gives null until the listener has recorded a copy, which is why the tests wait on it.
     */
    private fun item(text: String) = manager.clipboardItems.value.firstOrNull { it.text == text }

    @Test
    fun copyInAnotherAppLandsInTheKeyboardsHistory() {
        RimeTestData.prepare()
        manager.stopListening() // the keyboard starts the listener
        // The service is only created, not bound to any field. It is enough to start the listener
        // and expose clipboardItemsState.
        val service = Robolectric.buildService(XimeInputMethodService::class.java).create().get()
        copy("会议改到三点")
        // Polls the service's own state, so the copy must have reached it through the listener the
        // service started.
        waitFor { service.clipboardItemsState.value.any { it.text == "会议改到三点" } }
        assertEquals(listOf("会议改到三点"), manager.getRecentItems(true).map { it.text })
        service.onDestroy()
    }

    @Test
    fun anImageCopiedShowsInTheKeyboardsBoardWhereATapSendsItIntoTheField() {
        manager.stopListening() // the keyboard starts the listener
        val host = ImeTestHost()
        val received = mutableListOf<Uri>()
        // Collects the URI the keyboard commits as image content. Returning null tells the view
        // that the whole payload was consumed.
        host.edit.setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> received += payload.clip.getItemAt(0).uri; null }
        host.startInput()
        host.showInputView()
        // FileProvider keeps the roots it first read in a static map: an earlier test's data folder.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        // A small file in the cache directory that FileProvider can share. Its bytes are compared
        // with what the field receives.
        val shot = File(context.cacheDir, "Screenshot_20261217.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71)) }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", shot)
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager)
            .setPrimaryClip(ClipData.newUri(context.contentResolver, "screenshot", uri))
        // The toolbar's clipboard button opens the board (its page 4) over the keys.
        host.service.keyboardViewModel.openFullSettings(4)
        // Windows of earlier tests stay listed: look in the keyboard's own window only.
        fun image() = semanticsNodes().lastOrNull { it.tag?.startsWith("image:") == true && (it.root as View).rootView === host.service.window.window!!.decorView }
        until("the image in the board's strip") { image() != null }
        // An image clip adds no text entry, so the recent text items stay empty.
        assertTrue(manager.getRecentItems(true).isEmpty())
        image()!!.let { tap(it.root as View, it.boundsInRoot.center.x, it.boundsInRoot.center.y) }
        until("the image in the field") { received.size == 1 }
        // Reading the received URI back must give the file's exact bytes, so the field got this
        // file and not some other content.
        assertEquals(shot.readBytes().toList(), context.contentResolver.openInputStream(received[0])!!.use { it.readBytes() }.toList())
        host.service.onDestroy()
    }

    @Test
    fun recentScreenshotsWithoutPhotoAccessAskForItOnTheBoardThroughTheImageAccessPage() {
        manager.stopListening() // the keyboard starts the listener
        // Turned on before the keyboard starts. Without photo access, the board then shows the
        // allow notice in place of screenshots.
        ClipboardImages.getInstance(context).enableRecentScreenshots(true)
        val host = ImeTestHost()
        host.startInput()
        host.showInputView()
        host.service.keyboardViewModel.openFullSettings(4)
        fun allow() = semanticsNodes().lastOrNull { it.tag == "clipboard-screenshot-allow" && (it.root as View).rootView === host.service.window.window!!.decorView }
        until("the photo access notice") { allow() != null }
        allow()!!.let { tap(it.root as View, it.boundsInRoot.center.x, it.boundsInRoot.center.y) }
        // The notice starts the access page from the application context, so the started intent is
        // read from the application's shadow.
        val page = shadowOf(context as Application).nextStartedActivity
        assertEquals(ImageAccessActivity::class.java.name, page.component!!.className)
        // Access granted there, the page keeps recent screenshots on and closes; the notice goes.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        // The permissions are granted before the activity is built, so it sees access at creation
        // and finishes at once.
        val activity = Robolectric.buildActivity(ImageAccessActivity::class.java, page).setup().get()
        assertTrue(activity.isFinishing)
        // The board opened again has no notice.
        host.service.keyboardViewModel.openFullSettings(4)
        // Calling openFullSettings(4) while the board is open closes it. The second call below
        // then opens it fresh.
        until("the board to close") { allow() == null }
        host.service.keyboardViewModel.openFullSettings(4)
        until("the board without the notice") {
            // The 全部 label in the keyboard's window shows that the board is actually open, not
            // merely that the notice is missing.
            allow() == null && semanticsNodes().any { it.text == "全部" && (it.root as View).rootView === host.service.window.window!!.decorView }
        }
        host.service.onDestroy()
    }

    @Test
    fun whileIncognitoTheBoardSaysCopiesAreNotKeptAndItsKeyTurnsIncognitoOff() {
        manager.stopListening() // the keyboard starts the listener
        // Set before the keyboard starts, so the copy that follows happens while incognito.
        SettingsPreferences.setIncognito(context, true)
        val host = ImeTestHost()
        host.startInput()
        host.showInputView()
        copy("不记的")
        // Running the looper lets the listener handle the copy before the test checks that nothing
        // was kept.
        shadowOf(Looper.getMainLooper()).idle()
        host.service.keyboardViewModel.openFullSettings(4)
        fun inKeyboard(node: androidx.compose.ui.semantics.SemanticsNode) = (node.root as View).rootView === host.service.window.window!!.decorView
        fun off() = semanticsNodes().lastOrNull { it.tag == "clipboard-incognito-off" && inKeyboard(it) }
        until("the incognito notice") { off() != null }
        assertEquals(null, item("不记的"))
        off()!!.let { tap(it.root as View, it.boundsInRoot.center.x, it.boundsInRoot.center.y) }
        until("the notice to go") { off() == null }
        // Tapping the notice's key turns incognito off in the stored settings, not just on the
        // board.
        assertEquals(false, SettingsPreferences.isIncognito(context))
        // A copy now is kept and shows on the board.
        copy("记下的")
        until("the copy on the board") { semanticsNodes().any { it.text == "记下的" && inKeyboard(it) } }
        host.service.onDestroy()
    }

    @Test
    @Config(qualifiers = "w411dp") // the board's header (tabs, 排序, five icons) as wide as a common phone
    fun aGroupsCardsDraggedInItsSortViewKeepThatOrder() {
        manager.stopListening() // the keyboard starts the listener
        // frames come as the clock moves, so the dragged card's edge scroll can't hold the looper
        ShadowChoreographer.setPaused(true)
        val host = ImeTestHost()
        host.startInput()
        host.showInputView()
        for (text in listOf("一号", "二号", "三号")) {
            copy(text)
            // Each copy is awaited before the next one, so the three become separate entries with
            // 三号 the newest.
            waitFor { item(text) != null }
        }
        // Records are keyed as "text:" plus the item's id, the same form the group store and the
        // sort tags use.
        fun key(text: String) = "text:" + item(text)!!.id
        val store = ClipboardGroupStore.get(context)
        // A null result from add is taken as success, creating one group that holds all three
        // records.
        assertEquals(null, store.add("工作", listOf(key("一号"), key("二号"), key("三号"))))
        host.service.keyboardViewModel.openFullSettings(4)
        fun node(match: (androidx.compose.ui.semantics.SemanticsNode) -> Boolean) =
            semanticsNodes().lastOrNull { match(it) && (it.root as View).rootView === host.service.window.window!!.decorView }
        fun tapNode(match: (androidx.compose.ui.semantics.SemanticsNode) -> Boolean) =
            node(match)!!.let { tap(it.root as View, it.boundsInRoot.center.x, it.boundsInRoot.center.y) }
        until("the group's tab") { node { it.text == "工作" } != null }
        tapNode { it.text == "工作" }
        until("the sort key") { node { it.tag == "clipboard-sort" } != null }
        tapNode { it.tag == "clipboard-sort" }
        until("the sort view") { node { it.tag == "sort:" + key("二号") } != null }
        // The second card, held, is dragged above the newest.
        fun row(text: String) = node { it.tag == "sort:" + key(text) }!!.boundsInRoot
        // The sort view lists the newest first: 三号, 二号, 一号. 二号 is held for 800 and moved by the
        // distance from its centre to 三号's top, which puts it first, so the saved order becomes
        // 二号, 三号, 一号.
        holdTag("sort:" + key("二号"), 800, 0f, row("三号").top - row("二号").center.y)
        // single() also checks that exactly one group exists.
        val groupId = store.state.value.groups.single().id
        until("the saved order") { store.state.value.recordOrder[groupId] == listOf(key("二号"), key("三号"), key("一号")) }
        host.service.onDestroy()
    }

    @Test
    fun boardListsSearchesPinsGroupsAndDeletes() {
        copy("alpha one")
        waitFor { item("alpha one") != null }
        copy("你好世界")
        waitFor { item("你好世界") != null }
        // The list runs newest first.
        assertEquals(listOf("你好世界", "alpha one"), manager.clipboardItems.value.map { it.text })

        // The search ignores case. "nhsj" finds 你好世界 by the initials of its pinyin.
        assertEquals(listOf("alpha one"), runBlocking { manager.search("ALPHA") }.map { it.text })
        assertEquals(listOf("你好世界"), runBlocking { manager.search("nhsj") }.map { it.text })

        val alpha = item("alpha one")!!.id
        manager.setPinned(alpha, true)
        waitFor { item("alpha one")?.isPinned == true }

        val hello = item("你好世界")!!.id
        val store = ClipboardGroupStore.get(context)
        assertEquals(null, store.add("工作", listOf("text:$hello")))
        assertEquals("工作", store.state.value.groupOf("text:$hello")?.name)
        // The database row's grouped flag follows group membership, but it is written later, so
        // the test waits for it.
        waitFor { runBlocking { manager.dao.findById(hello) }?.grouped == true }

        manager.delete(listOf(hello))
        waitFor { item("你好世界") == null }
        // Deleting removes the row from the published list as well, leaving only the other copy.
        assertEquals(listOf("alpha one"), manager.clipboardItems.value.map { it.text })
    }

    @Test
    fun exportThenImportGivesTheSameItems() {
        copy("first note")
        waitFor { item("first note") != null }
        copy("second note")
        waitFor { item("second note") != null }
        manager.setPinned(item("first note")!!.id, true)
        waitFor { item("first note")?.isPinned == true }
        // A set of text and pinned pairs, so the comparison after import does not depend on order.
        val before = runBlocking { manager.exportItems() }.map { it.text to it.isPinned }.toSet()

        val writer = StringWriter()
        ClipboardExport.write(runBlocking { manager.exportItems() }, ClipboardExportFormat.JSON, writer, 0L) { null }
        manager.clearAll()
        waitFor { manager.clipboardItems.value.isEmpty() }

        val result = runBlocking { manager.importItems(ClipboardImport.parse(writer.toString())) }
        assertEquals(1, result.added)
        assertEquals(1, result.pinned)
        // Whatever import counts as added or pinned, the items left afterwards must match the
        // snapshot taken before the export.
        assertEquals(before, runBlocking { manager.exportItems() }.map { it.text to it.isPinned }.toSet())
    }

    @Test
    fun sensitiveClipIsRecordedOnlyWhenAskedAndThenKeptOutOfSearchAndTheCandidateBar() {
        // Not recorded unless "record passwords" is on; a code in it is offered all the same.
        copy("Your verification code is A7K29Q.", sensitive = true)
        copy("after-the-password")
        waitFor { item("after-the-password") != null }
        // A null from findSameText means no row holds this text, so the sensitive copy was not
        // recorded.
        assertEquals(null, runBlocking { manager.dao.findSameText("Your verification code is A7K29Q.") })
        // The code is taken from the sensitive clip even though the clip itself is not stored.
        assertEquals("A7K29Q", manager.verificationCode.value?.text)
        // "Record passwords" turned on in the clipboard settings.
        SettingsPageDriver.pageHost().setContent { ClipboardSyncSettingsContent({}, {}, {}) }
        // The switch is toggled by its label on the clipboard settings page, which is hosted on
        // its own.
        SettingsPageDriver.click(SettingsPageDriver.node { it.text == "记录密码等敏感内容" })
        copy("hunter2-password", sensitive = true)
        waitFor { runBlocking { manager.dao.findSameText("hunter2-password") } != null }
        val row = runBlocking { manager.dao.findSameText("hunter2-password") }!!
        assertTrue(row.sensitive)
        assertEquals("", row.searchKey)
        // A sensitive row is left out of search, even when the query matches its text.
        assertEquals(emptyList<ClipboardItem>(), runBlocking { manager.search("hunter2") })
        // The recent items feed the candidate bar, and the sensitive row must not appear there.
        assertTrue(manager.getRecentItems(true).none { it.text == "hunter2-password" })
    }
}

/** Fresh clipboard singletons for each test, as each test has a fresh app and files. */
internal fun resetClipboardSingletons() {
    // Stopping the old manager's listener keeps it from recording copies made in the next test.
    ClipboardManager.instance?.stopListening()
    ClipboardManager.instance = null
    ClipboardImages.instance = null
    ClipboardGroupStore.instance = null
    // The database's instance field is private, so it is cleared through reflection. The next
    // access then does not return the previous test's database.
    ClipboardDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/** Runs the main looper until [done] holds, failing after 60 s. */
internal fun waitFor(done: () -> Boolean) {
    // The deadline is 60 000 ms from the first call. It is only checked after a round of idling,
    // so a condition that already holds returns at once.
    val until = System.currentTimeMillis() + 60_000L
    while (!done()) {
        // Idling runs the main thread's posted work, such as the listener's callbacks. The 20 ms
        // sleep gives work on other threads time to finish before the next check.
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > until) throw AssertionError("timed out")
        Thread.sleep(20)
    }
}
