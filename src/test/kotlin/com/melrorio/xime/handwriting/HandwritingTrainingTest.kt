package com.melrorio.xime.handwriting

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.handwriting.training.BuiltinTrainingPrompts
import com.melrorio.xime.handwriting.training.TrainingPoint
import com.melrorio.xime.handwriting.training.TrainingPromptType
import com.melrorio.xime.handwriting.training.TrainingStroke
import com.melrorio.xime.ui.settings.HandwritingTrainingViewModel
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import com.melrorio.xime.ui.settings.TrainingEvent
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HandwritingTrainingTest {
    @Test
    fun writtenPromptIsKeptAsASampleAndSharedAsAFile() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val model = HandwritingTrainingViewModel(app, false)
        val prompt = BuiltinTrainingPrompts.prompts(TrainingPromptType.Latin).first()
        val stroke = TrainingStroke(listOf(TrainingPoint(1.234f, 2f, 0L), TrainingPoint(30f, 40f, 120L)), "stylus")
        runBlocking { model.checkAttempt(prompt, 300f, 300f, 0f, listOf(stroke)) }

        val sample = JSONObject(File(app.filesDir, "handwriting_training/samples.jsonl").readLines().single())
        assertEquals(prompt.label, sample.getString("label"))
        assertEquals("[[1.23,2,0],[30,40,120]]", sample.getJSONArray("strokes").getJSONObject(0).getJSONArray("points").toString())

        val events = ArrayList<TrainingEvent>()
        model.viewModelScope.launch { events += model.events.first() }
        model.export(true)
        waitFor { events.isNotEmpty() }
        val shared = (events.single() as TrainingEvent.Share).uri
        assertEquals(app.packageName + ".fileprovider", shared.authority)
        val exported = File(app.cacheDir, "handwriting-export").listFiles()!!.single()
        assertTrue(shared.path!!.endsWith(exported.name))
        assertEquals(sample.toString(), JSONObject(exported.readLines().single()).toString())
    }
}
