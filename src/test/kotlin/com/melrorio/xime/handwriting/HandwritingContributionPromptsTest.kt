/*
 * Tests ContributePromptDeck. paragraph turns text into prompts for its non-space characters in
 * first-seen order, each typed as Chinese, kana, Latin or custom with a matching kind, the source
 * contribute and an id of the form contribute:kind:label. fromBuiltin turns the built-in kana
 * prompts into a deck with the same labels and unique ids, and equal arguments give an equal deck.
 */
package com.melrorio.xime.handwriting

import com.melrorio.xime.handwriting.training.BuiltinTrainingPrompts
import com.melrorio.xime.handwriting.training.ContributePromptDeck
import com.melrorio.xime.handwriting.training.TrainingPromptType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 34: prompts for handwriting training and sample contribution. */
class HandwritingContributionPromptsTest {
    @Test
    fun paragraphAndBuiltinPromptsBecomeContributionPrompts() {
        val paragraph = ContributePromptDeck.paragraph("你好 あa你！")
        // Seven characters give five prompts: the space is skipped and the second 你 is dropped as
        // a repeat.
        assertEquals(listOf("你", "好", "あ", "a", "！"), paragraph.map { it.label })
        assertEquals(
            listOf(TrainingPromptType.Chinese, TrainingPromptType.Chinese, TrainingPromptType.Kana, TrainingPromptType.Latin, TrainingPromptType.Custom),
            paragraph.map { it.type },
        )
        assertEquals(listOf("char", "char", "kana", "latin", "text"), paragraph.map { it.kind })
        // The id is checked against each prompt's own kind and label, so the id format is fixed by
        // this check.
        assertTrue(paragraph.all { it.source == "contribute" && it.id == "contribute:${it.kind}:${it.label}" })

        val kana = BuiltinTrainingPrompts.prompts(TrainingPromptType.Kana)
        assertTrue(kana.all { it.source == "builtin" && it.type.key == "kana" })
        val deck = ContributePromptDeck.fromBuiltin(kana, "kana", 7L)
        assertEquals(kana.map { it.label }.toSet(), deck.map { it.label }.toSet())
        assertEquals(deck.size, deck.map { it.id }.toSet().size)
        assertTrue(deck.all { it.kind == "kana" && it.id.startsWith("contribute:kana:") })
        // Building again with the same prompts, kind and 7L must give an equal list, order
        // included.
        assertEquals(deck, ContributePromptDeck.fromBuiltin(kana, "kana", 7L))
    }
}
