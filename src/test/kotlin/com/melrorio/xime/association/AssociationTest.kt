/*
 * Exercises the association layer from three sides. AssociationManager learns from committed text
 * and predicts what follows, and its learning data survives an export and a checked decode.
 * AssociationService completes English prefixes. The manager is released after every test, so
 * learned sequences do not carry over into the next one.
 */
package com.melrorio.xime.association

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AssociationTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun release() = AssociationManager.release()

    @Test
    fun committedTextIsLearnedAndPredictedAfterItsContext() = runBlocking {
        assertTrue(AssociationManager.initialize(context))
        AssociationManager.recordInput("你好吗")
        AssociationManager.recordInput("你好啊")
        // The context differs from both recorded inputs but ends in 你好, which each of them
        // continued. The two continuations are compared as a set because the test does not fix
        // their order.
        val next = AssociationManager.predict("我说你好", afterWholeWord = true).map { it.text }
        assertEquals(setOf("吗", "啊"), next.toSet())
    }

    @Test
    fun learningDataSurvivesExportAndAnythingElseIsRefused() = runBlocking {
        val data = PersonalLearningData(
            listOf(LearnedSequence(listOf("早", "上"), 3)), listOf(LearnedSequence(listOf("早", "上", "好"), 2)),
            emptyList(), "1", emptyList(),
        )
        // With replaceExisting set to true, what the manager holds afterwards is this data alone,
        // so the export below can be compared with it directly.
        AssociationManager.importLearningData(context, data, replaceExisting = true)
        val text = AssociationManager.learningData(context).encodeForEditing()
        // Only bigrams and trigrams are compared after the round trip through the editable text.
        val back = PersonalLearningData.decodeChecked(text, false)
        assertEquals(data.bigrams, back.bigrams)
        assertEquals(data.trigrams, back.trigrams)
        // A JSON object that is not learning data must be refused with NotLearningFileException
        // rather than decoded as empty data.
        val refused = runCatching { PersonalLearningData.decodeChecked("""{"name":"x"}""", false) }
        assertTrue(refused.exceptionOrNull() is NotLearningFileException)
    }

    @Test
    fun englishCompletionFollowsTheTypedPrefixAndCase() {
        // "hel" yields two words under a limit of 5. In the second call only the last word of "say
        // Hel" is completed, its capital H carries into the suggestion, and a limit of 1 keeps
        // just one result.
        assertEquals(listOf("help", "hello"), AssociationService.getPredictions("hel", context, 5))
        assertEquals(listOf("Help"), AssociationService.getPredictions("say Hel", context, 1))
        assertEquals(emptyList<String>(), AssociationService.getPredictions("", context, 5))
    }
}
