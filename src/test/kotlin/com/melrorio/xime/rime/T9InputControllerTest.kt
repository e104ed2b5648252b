/*
 * Drives T9InputController on the t9_pinyin schema. Digit presses, choices and deletes go through
 * the controller's queue in this scope, and results arrive through onResult into results. settle()
 * waits for the queue and then idles the main looper, where results are posted, so every assertion
 * follows a settle. end() clears the shared engine's composition and cancels the scope.
 */
package com.melrorio.xime.rime

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class T9InputControllerTest {
    /**
     * With a SupervisorJob, a failing child does not cancel the scope for later commands.
     */
    private val scope = CoroutineScope(SupervisorJob())
    private lateinit var controller: T9InputController
    private val results = ArrayList<RimeProcessResult>()
    private val deletes = ArrayList<T9InputController.DeleteResult>()

    @Before
    fun prepare() {
        RimeTestData.prepare()
        assertTrue(RimeEngine.instance.switchSchema("t9_pinyin"))
        controller = T9InputController(RimeEngine.instance, scope)
        controller.onResult = { results += it }
    }

    @After
    fun end() {
        RimeEngine.instance.clearComposition()
        scope.cancel()
    }

    /** Waits for the queued commands, then runs what they posted to the main thread. */
    private fun settle() {
        // Awaiting an empty command means the commands queued before it have run.
        runBlocking { controller.queue.execute {} }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Texts of the latest result's candidates; throws if no result has arrived yet.
     */
    private fun words() = results.last().candidates.map { it.text }

    @Test
    fun digitsGiveWordsAndSyllablesAndChoosingASyllableKeepsItsReading() {
        "64426".forEach { controller.onDigitPressed(it.toString()) }
        settle()
        assertTrue(words().toString(), "你好" in words())
        assertEquals(T9InputController.LeftPanelState.PINYIN, controller.leftPanelState)
        val options = controller.firstOptions
        // Options for the first key group come with the longest digit span first: two digits give
        // mi and ni, and one digit gives m, n and o.
        assertEquals(options.sortedByDescending { it.digitLength }, options)
        assertTrue(options.toString(), options.filter { it.digitLength == 2 }.map { it.pinyin }.containsAll(listOf("mi", "ni")))
        assertTrue(options.map { it.pinyin }.containsAll(listOf("m", "n", "o")))

        // Choosing mi fixes the first syllable's reading, so the panel switches to SELECTION and
        // 你好 drops out of the words.
        controller.onChoiceSelected(controller.firstOptions.first { it.pinyin == "mi" })
        settle()
        assertEquals(T9InputController.LeftPanelState.SELECTION, controller.leftPanelState)
        assertEquals("mi", controller.selectedOption?.pinyin)
        assertTrue(words().toString(), words().isNotEmpty() && words().none { it == "你好" })

        // The first delete undoes the choice rather than removing a digit, restoring the PINYIN
        // panel and 你好. The second delete removes the last digit, leaving 6442.
        controller.onDeleted { deletes += it }
        settle()
        assertEquals(T9InputController.DeleteResult.UNDO_CHOICE, deletes.last())
        assertTrue("你好" in words())
        assertEquals(T9InputController.LeftPanelState.PINYIN, controller.leftPanelState)

        controller.onDeleted { deletes += it }
        settle()
        assertEquals(T9InputController.DeleteResult.DELETED, deletes.last())
        assertEquals("6442", results.last().inputText)
    }

    @Test
    fun deleteWithNothingComposedPassesThroughAndStaleKeysAreDropped() {
        controller.onDeleted { deletes += it }
        settle()
        // With nothing composed, delete reports NOT_CONSUMED and a flicked letter is not taken.
        assertEquals(listOf(T9InputController.DeleteResult.NOT_CONSUMED), deletes)
        assertEquals(false, controller.onLetterFlicked("a"))

        // A key taken with a ticket no longer admitted is dropped.
        controller.isAdmitted = { false }
        // The digit is dropped: no result arrives and the engine's edit snapshot stays empty.
        controller.onDigitPressed("6")
        settle()
        assertTrue(results.isEmpty())
        assertEquals("", RimeEngine.instance.readPinyinEditSnapshot()[0])
    }
}
