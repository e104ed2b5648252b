/*
 * Checks contact suggestions drawn from an address book served by an in-test ContentProvider
 * registered under the contacts authority. keyboardWithAddressBook grants READ_CONTACTS, installs
 * a tool plugin whose manifest turns contacts on, and shows the keyboard. It then polls until
 * suggest finds the first contact by its initials. One test queries ContactSuggestions directly by
 * initials, keypad digits and full pinyin. The other types pinyin on the on-screen keys and picks
 * the contact's candidate row into the text field. The plugin is uninstalled after each test.
 */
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
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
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

    /** The phone's address book, with two contacts. */
    class AddressBook : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor(projection).apply {
                    addRow(arrayOf<Any>(7L, "021-5555 0100", ContactsContract.CommonDataKinds.Phone.TYPE_WORK, 0))
                    addRow(arrayOf<Any>(7L, "138 0013 8000", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, 0))
                }
            } else {
                MatrixCursor(projection).apply {
                    addRow(arrayOf<Any>(7L, "\u90dd\u6625\u96e8"))
                    addRow(arrayOf<Any>(8L, "\u6b27\u9633\u660e"))
                }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @After
    fun tearDown() {
        // Removing the plugin by its id keeps one test's contacts plugin from carrying into the
        // next.
        PluginManager.uninstallPlugin(id)
    }

    /** The address book allowed and the contacts plugin on, then the keyboard shown on a field. */
    private fun keyboardWithAddressBook(): ImeTestHost {
        val host = ImeTestHost()
        Robolectric.setupContentProvider(AddressBook::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        host.installToolPlugin(id, "Contacts", """{"contacts":true}""", "function on_panel_action(action, text) return {} end")
        host.startInput()
        host.showInputView()
        until("the contacts indexed") { ContactSuggestions.suggest("hcy", false).isNotEmpty() }
        return host
    }

    @Test
    fun contactShowsAsCandidateForItsInitials() {
        keyboardWithAddressBook()
        // Each contact with a number yields a name item carrying the number and a number item
        // carrying the name. The mobile number is expected even though the work row comes first.
        assertEquals(
            listOf(ContactItem("\u90dd\u6625\u96e8", "138 0013 8000", isName = true), ContactItem("138 0013 8000", "\u90dd\u6625\u96e8", isName = false)),
            ContactSuggestions.suggest("hcy", false),
        )
        // The digits are haochunyu on a phone keypad (h4 a2 o6 c2 h4 u8 n6 y9 u8). Only name items
        // are kept, so number items in the result don't affect the check.
        assertEquals(listOf("\u90dd\u6625\u96e8"), ContactSuggestions.suggest("426248698", true).filter { it.isName }.map { it.text })
        // Contact 8 has no phone row, so its item's second field is empty and no number item
        // follows it.
        assertEquals(listOf(ContactItem("\u6b27\u9633\u660e", "", isName = true)), ContactSuggestions.suggest("ouyangming", false))
        assertTrue(ContactSuggestions.isContactText("+86 138 0013 8000"))
    }

    @Test
    fun aContactsNameIsOfferedOnTheKeyboardForItsPinyinAndGoesInWhenPicked() {
        val host = keyboardWithAddressBook()
        val service = host.service
        // ASCII mode is left first so the letter taps compose pinyin.
        host.leaveAsciiMode()
        "haochunyu".forEach { tapTag("letter-key:$it") }
        // The contact's row: its name, with its number beside it.
        fun row() = service.candidateState.value.let { state ->
            state.candidates.indices.firstOrNull { state.candidates[it] == "\u90dd\u6625\u96e8" && state.comments.getOrNull(it) == "138 0013 8000" }
        }
        // Polls with the candidate state as the failure message until both the composition and the
        // contact row are present.
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "haochunyu" && row() != null }
        service.keyboardCallbacks.onCandidateSelect(row()!!)
        until({ host.edit.text }) { host.edit.text.toString() == "\u90dd\u6625\u96e8" }
    }
}
