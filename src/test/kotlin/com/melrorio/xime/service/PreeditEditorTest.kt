package com.melrorio.xime.service

import android.view.View
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tap
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The preedit editor of the running keyboard: a tap on the composition opens it, its caret and keys edit the code. */
@RunWith(RobolectricTestRunner::class)
class PreeditEditorTest {
    @Test
    fun aTapOnTheCompositionOpensItsEditorWhereTheCaretMovesAndASyllableTypedAnewChangesTheWords() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.showInputView()
        host.leaveAsciiMode()
        fun type(vararg keys: String) = keys.forEach { service.keyboardCallbacks.onKeyPress(it, false) }
        fun editorShows(text: String) = until({ semanticsNodes().filter { it.tag == "preedit-editor" }.map { it.text } }) {
            semanticsNodes().any { it.tag == "preedit-editor" && it.text == text }
        }
        type("n", "i", "h", "a", "o")
        until({ service.candidateState.value }) {
            service.candidateState.value.inputText == "nihao" && semanticsNodes().any { it.tag == "preedit" }
        }
        // A tap at the composition's first letter opens the editor with the caret before it.
        val preedit = semanticsNodes().last { it.tag == "preedit" }
        tap(preedit.root as View, preedit.boundsInRoot.left + 1f, preedit.boundsInRoot.center.y)
        editorShows("\u2038nihao")
        // A tap at the code's end in the editor puts the caret there.
        val editor = semanticsNodes().last { it.tag == "preedit-editor" }
        tap(editor.root as View, editor.boundsInRoot.right - 1f, editor.boundsInRoot.center.y)
        editorShows("nihao\u2038")
        // The space bar's drag moves the editor's caret, not the field's.
        service.keyboardCallbacks.onCursorMove!!(-3)
        editorShows("ni\u2038hao")
        service.keyboardCallbacks.onCursorMove!!(3)
        editorShows("nihao\u2038")
        for (i in 1..3) {
            type("delete")
            editorShows("nihao".dropLast(i) + "\u2038")
        }
        type("m", "e", "n")
        editorShows("nimen\u2038")
        // The engine composes the new code: its first word (你们, in the script the engine is set to) goes in.
        until({ service.candidateState.value }) {
            service.candidateState.value.inputText == "nimen" &&
                service.candidateState.value.candidates.firstOrNull()?.let { it.length == 2 && it[0] == '\u4f60' } == true
        }
        val word = service.candidateState.value.candidates.first()
        service.keyboardCallbacks.onCandidateSelect(0)
        until({ host.edit.text }) { host.edit.text.toString() == word }
        until("the editor to close") { semanticsNodes().none { it.tag == "preedit-editor" } }
    }

    @Test
    fun enterAfterAnEditCommitsTheCodeAsEdited() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.showInputView()
        host.leaveAsciiMode()
        fun type(vararg keys: String) = keys.forEach { service.keyboardCallbacks.onKeyPress(it, false) }
        type("n", "i", "h", "a", "o")
        until({ service.candidateState.value }) {
            service.candidateState.value.inputText == "nihao" && semanticsNodes().any { it.tag == "preedit" }
        }
        val preedit = semanticsNodes().last { it.tag == "preedit" }
        tap(preedit.root as View, preedit.boundsInRoot.right - 1f, preedit.boundsInRoot.center.y)
        until("the editor") { semanticsNodes().any { it.tag == "preedit-editor" && it.text == "nihao\u2038" } }
        type("delete", "delete", "delete", "m", "e", "n")
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "nimen" }
        type("enter")
        until({ host.edit.text }) { host.edit.text.toString() == "nimen" }
    }
}
