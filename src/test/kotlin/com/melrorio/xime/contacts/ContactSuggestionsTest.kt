package com.melrorio.xime.contacts

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.clipboard.waitFor
import com.melrorio.xime.plugin.PluginConfigStoreImpl
import com.melrorio.xime.plugin.core.config.PluginEnablementStore
import com.melrorio.xime.plugin.core.model.PluginSource
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.plugin.core.runtime.installer.InstallerManager
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.until
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactSuggestionsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val id = "com.example.contacts"

    /** The phone's address book, with one contact. */
    class AddressBook : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor(projection).apply {
                    addRow(arrayOf<Any>(7L, "021-5555 0100", ContactsContract.CommonDataKinds.Phone.TYPE_WORK, 0))
                    addRow(arrayOf<Any>(7L, "138 0013 8000", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, 0))
                }
            } else {
                MatrixCursor(projection).apply { addRow(arrayOf<Any>(7L, "张三")) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @After
    fun tearDown() {
        PluginManager.uninstallPlugin(id)
    }

    /** The address book with the contacts plugin enabled, indexed as the keyboard's start indexes it. */
    private fun syncAddressBook() {
        Robolectric.setupContentProvider(AddressBook::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        File(app.filesDir, "rime").mkdirs()
        File(app.filesDir, "rime/luna_pinyin.dict.yaml").writeText("---\nname: luna_pinyin\n...\n张\tzhang\n三\tsan\n")
        PluginManager.configStoreFactory = { PluginConfigStoreImpl(app, it) }
        PluginManager.initialize(app) {}
        val pkg = File(app.cacheDir, "contacts.xipk")
        ZipOutputStream(pkg.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("manifest.json"))
            zip.write("""{"id":"$id","name":"Contacts","version":"1.0","type":"tool","capabilities":{"contacts":true}}""".toByteArray())
            zip.putNextEntry(ZipEntry("main.lua"))
            zip.write("function on_panel_action(action, text) return {} end".toByteArray())
        }
        assertTrue(PluginManager.installerManager.installPlugin(pkg, true, PluginSource.LOCAL, expectedPluginId = id) is InstallerManager.InstallResult.Success)
        PluginEnablementStore.setEnabled(app, id, true)
        runBlocking { PluginManager.loadEnabledPlugins() }

        ContactSuggestions.sync(app)
        waitFor { ContactSuggestions.suggest("zs", false).isNotEmpty() }
    }

    @Test
    fun contactShowsAsCandidateForItsInitials() {
        syncAddressBook()

        assertEquals(
            listOf(ContactItem("张三", "138 0013 8000", isName = true), ContactItem("138 0013 8000", "张三", isName = false)),
            ContactSuggestions.suggest("zs", false),
        )
        assertEquals(listOf("张三"), ContactSuggestions.suggest("94264726", true).filter { it.isName }.map { it.text })
        assertTrue(ContactSuggestions.isContactText("+86 138 0013 8000"))
    }

    @Test
    fun aContactsNameIsOfferedOnTheKeyboardForItsPinyinAndGoesInWhenPicked() {
        // The engine first: its folder is filesDir/rime, where the index reads the readings (taken out again once read).
        val host = ImeTestHost()
        val service = host.service
        syncAddressBook()
        File(app.filesDir, "rime/luna_pinyin.dict.yaml").delete()
        host.startInput()
        host.leaveAsciiMode()
        "zhangsan".forEach { service.keyboardCallbacks.onKeyPress(it.toString(), false) }
        // The contact's row: its name, with its number beside it.
        fun row() = service.candidateState.value.let { state ->
            state.candidates.indices.firstOrNull { state.candidates[it] == "\u5f20\u4e09" && state.comments.getOrNull(it) == "138 0013 8000" }
        }
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "zhangsan" && row() != null }
        service.keyboardCallbacks.onCandidateSelect(row()!!)
        until({ host.edit.text }) { host.edit.text.toString() == "\u5f20\u4e09" }
    }
}
