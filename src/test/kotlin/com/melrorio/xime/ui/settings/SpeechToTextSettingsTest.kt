/*
 * Drives the speech-to-text page against a local MockWebServer. Picking a preset fills in and
 * saves the service address and model. The typed address and key are saved as they are entered.
 * The connection test then posts to the typed address with the key as a bearer token. The server
 * is closed after each test.
 */
package com.melrorio.xime.ui.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.melrorio.xime.speech.OnlineSpeechApi
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.idle
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class SpeechToTextSettingsTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.close()

    /**
     * Sets the field through its semantics action and idles, so the page has saved before the
     * caller reads the config.
     */
    private fun type(tag: String, value: String) {
        node { it.tag == tag }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    @Test
    fun aPresetAndKeyAreSavedAndTheConnectionTestReachesTheService() {
        // frames come as the clock moves, so the menu popup's frame loop can't hold the looper
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { PluginEntries.SpeechToTextSettingsContent(onBack = {}) }

        // A preset fills address and model and is saved at once.
        click(node { it.tag == "speech-api-preset" })
        click(node { it.text == "Groq" })
        waitFor { OnlineSpeechApi.config(activity).baseUrl == "https://api.groq.com/openai/v1" }
        assertEquals("whisper-large-v3-turbo", OnlineSpeechApi.config(activity).model)

        // The test sends a second of silence to the address typed, with the key typed.
        server.enqueue(MockResponse.Builder().body("""{"text":""}""").build())
        server.start()
        // server.url gives a base ending in /v1; the request path below is that base plus the
        // endpoint.
        type("speech-api-url", server.url("/v1").toString())
        type("speech-api-key", "sk-test")
        // Read with no wait, since type has already idled the looper.
        assertEquals("sk-test", OnlineSpeechApi.config(activity).apiKey)
        click(node { it.tag == "speech-api-test" })
        waitFor { node { it.tag == "speech-api-status" }.text == "状态：可用" }
        // takeRequest blocks until a request is received; by now the status has changed, so one
        // has been.
        val request = server.takeRequest()
        assertEquals("/v1/audio/transcriptions", request.url.encodedPath)
        assertEquals("Bearer sk-test", request.headers["Authorization"])
    }
}
