package com.melrorio.xime.service

import android.view.View
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.drag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The sentence editor of the running keyboard: a drag along the composed sentence picks words to choose again. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SentenceEditTest {
    @Test
    fun aDragAlongTheSentencePicksAWordWhoseOtherSpellingTappedOnThePageIsCommittedInItsPlace() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.showInputView()
        host.leaveAsciiMode()
        "womenyiqiquchifan".forEach { service.keyboardCallbacks.onKeyPress(it.toString(), false) }
        until({ service.candidateState.value }) {
            service.candidateState.value.inputText == "womenyiqiquchifan" &&
                (service.candidateState.value.candidates.firstOrNull()?.length ?: 0) == 7
        }
        val sentence = service.candidateState.value.candidates.first()
        // From the start of the third character to the middle of the fourth (the finger past the
        // touch slop still on the third): the word of "yiqi".
        val node = semanticsNodes().last { it.tag == "candidate:0" }
        val pad = 10 * service.resources.displayMetrics.density
        val charWidth = (node.boundsInRoot.width - 2 * pad) / sentence.length
        val y = node.boundsInRoot.center.y
        drag(node.root as View, (0..8).map { node.boundsInRoot.left + pad + charWidth * (2.05f + 1.45f * it / 8f) to y })
        fun words() = semanticsNodes().filter { it.tag?.startsWith("expanded-candidate:") == true }.map { it.children.firstNotNullOfOrNull { word -> word.text } }
        until({ words() }) { words().size > 1 }
        // Every word offered spells all of "yiqi"; one other than the sentence's is chosen.
        val other = words().filterNotNull().first { it != sentence.substring(2, 4) }
        assertEquals(2, other.length)
        tapTag("expanded-candidate:${words().indexOf(other)}")
        until({ host.edit.text }) { host.edit.text.toString() == sentence.take(2) + other + sentence.drop(4) }
        until("the page to close") { semanticsNodes().none { it.tag == "candidate-page" } }
    }
}
