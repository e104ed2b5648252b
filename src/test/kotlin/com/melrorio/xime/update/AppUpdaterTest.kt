/*
 * Tests AppUpdater.check against a MockWebServer standing in for the release feed, whose address
 * setUp writes into the app_update preferences. Each check consumes one enqueued JSON array of
 * releases, and the test then reads AppUpdater.state: a newer stable release should give Available
 * with its asset, and a feed of older releases only should give UpToDate.
 */
package com.melrorio.xime.update

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUpdaterTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()

    /**
     * Builds one feed entry whose single asset is named after the tag without its leading v,
     * downloads from this server and carries an uppercase sha256-prefixed digest.
     */
    private fun release(tag: String) = """
        {"tag_name":"$tag","draft":false,"prerelease":false,"html_url":"https://example.invalid/$tag",
         "assets":[{"name":"CyIME-${tag.removePrefix("v")}-universal.apk","size":1234,
                    "browser_download_url":"${server.url("/CyIME.apk")}","digest":"sha256:ABCD"}]}
    """.trimIndent()

    @Before
    fun setUp() {
        server.start()
        app.getSharedPreferences("app_update", Context.MODE_PRIVATE).edit()
            .putString("feed_url", server.url("/releases").toString()).commit()
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun checkReadsTheLocalFeed() {
        // The installed version is 1.15.108: a later release is offered, with the feed's asset.
        server.enqueue(MockResponse.Builder().body("[${release("v1.15.107")}, ${release("v1.16.0")}, ${release("v1.17.0-beta")}]").build())
        AppUpdater.check(app)
        // Of 1.15.107, 1.16.0 and 1.17.0-beta, only 1.16.0 is expected to be offered, and the
        // asset's digest is expected as lowercase hex without the sha256: prefix.
        val available = AppUpdater.state.value as AppUpdateState.Available
        assertEquals("1.16.0", available.release.version)
        assertEquals(server.url("/CyIME.apk").toString(), available.release.asset!!.url)
        assertEquals("abcd", available.release.asset!!.sha256)
        assertEquals("/releases", server.takeRequest().url.encodedPath)

        server.enqueue(MockResponse.Builder().body("[${release("v1.15.107")}]").build())
        AppUpdater.check(app)
        assertEquals(AppUpdateState.UpToDate("1.15.107"), AppUpdater.state.value)
    }
}
