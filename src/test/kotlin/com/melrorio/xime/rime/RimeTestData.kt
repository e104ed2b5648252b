package com.melrorio.xime.rime

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking

/**
 * Points the test app's filesDir/rime at one folder per JVM, so librime deploys once however many
 * tests (each with its own filesDir) prepare the engine.
 */
object RimeTestData {
    private const val PREFIX = "xime-rime-test-"
    private val tmp = File(System.getProperty("java.io.tmpdir"))
    private val shared = File(tmp, PREFIX + ProcessHandle.current().pid())

    fun prepare(): Context {
        val context = ApplicationProvider.getApplicationContext<Context>()
        if (shared.mkdirs()) {
            // Folders left by earlier test JVMs that have ended.
            tmp.listFiles { f -> f.name.startsWith(PREFIX) }?.forEach { dir ->
                val pid = dir.name.removePrefix(PREFIX).toLongOrNull() ?: return@forEach
                if (ProcessHandle.of(pid).isEmpty) dir.deleteRecursively()
            }
        }
        val link = RimeConfigHelper.getRimeDir(context)
        // The app's own start may make the folder again meanwhile: then it goes once more.
        while (!Files.isSymbolicLink(link.toPath())) {
            link.deleteRecursively()
            link.parentFile?.mkdirs()
            runCatching { Files.createSymbolicLink(link.toPath(), shared.toPath()) }
        }
        check(runBlocking { RimeConfigHelper.prepareEngine(context) })
        return context
    }
}
