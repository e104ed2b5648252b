/*
 * Sends an ordered broadcast for the DEV_LEARNING action, limited to the app's own package, and
 * passes a collector as its final receiver. It then runs the main looper and checks the result
 * data that the manifest-declared receiver left, which reports that dev tools are off in this
 * build.
 */
package com.melrorio.xime.service

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DevLearningReceiverTest {
    @Test
    fun manifestReceiverAnswersOrderedBroadcast() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        var answer: String? = null
        val collector = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // As the final receiver of an ordered broadcast, the collector runs after the
                // manifest receiver and reads the result data that receiver set.
                answer = resultData
            }
        }
        val intent = Intent("com.example.xime.DEV_LEARNING").setPackage(context.packageName)
        context.sendOrderedBroadcast(intent, null, collector, null, Activity.RESULT_OK, null, null)
        // Running the main looper delivers the queued broadcast before the assertion reads the
        // answer.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("dev tools off in this build", answer)
    }
}
