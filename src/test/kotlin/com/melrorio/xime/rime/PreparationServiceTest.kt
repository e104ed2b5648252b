package com.melrorio.xime.rime

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import java.util.Collections
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Dictionary preparation on a first start: it reports its steps, and the service keeping it in the foreground stops at the end. */
@RunWith(RobolectricTestRunner::class)
class PreparationServiceTest {
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 180_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    @Test
    fun aPreparationReportsEachStepAndItsServiceStopsItselfWhenDone() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val steps = Collections.synchronizedList(ArrayList<PreparationProgress.Step?>())
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { PreparationProgress.state.collect { steps += it.step } }
        // This test's own user folder, never deployed: the engine is prepared on it as on a first start.
        val preparing = thread { runBlocking { RimeConfigHelper.prepareAutomatically(context) } }
        waitFor { PreparationProgress.Step.COPY in steps }
        val service = Robolectric.buildService(PreparationService::class.java).create().startCommand(0, 1).get()
        waitFor { shadowOf(service).isStoppedBySelf }
        preparing.join()
        watch.cancel()
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(PreparationProgress.Step.entries.toList(), steps.dropWhile { it != PreparationProgress.Step.COPY }.distinct())
    }
}
