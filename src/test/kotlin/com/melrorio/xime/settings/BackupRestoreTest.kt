/*
 * Round-trips a backup through BackupManager. writeLocalBackup writes settings, other preference
 * files and files under the RIME folder into a zip stream. The test then changes or deletes each
 * of these, and importBackup restores them from the bytes. The second test feeds hand-built zips
 * with a bad type tag, an unexpected file and a path that climbs out of its folder. Each import
 * must fail and leave settings and files as they were.
 */
package com.melrorio.xime.settings

import android.content.Context
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeTestData
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {
    /**
     * The settings file the backup reads and restores, opened under the name kime_settings.
     */
    private fun settings(context: Context) = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)

    @Test
    fun backupArchiveRestoresSettingsAndUserFilesButNotDeviceState() {
        val context = RimeTestData.prepare()
        val theme = File(RimeConfigHelper.getRimeDir(context), "themes/backup-test.yaml")
        theme.parentFile!!.mkdirs()
        theme.writeText("name: 备份测试\n")
        settings(context).edit().putBoolean("smart_prediction_enabled", false).putInt("candidate_count", 7)
            .putString("deployment_hash", "this-phone").commit()
        context.getSharedPreferences("handwriting", Context.MODE_PRIVATE).edit().putFloat("stroke_width", 3.5f).commit()

        val archive = ByteArrayOutputStream()
        // The archive goes into an in-memory stream so its bytes can be handed straight back to
        // importBackup.
        assertTrue(BackupManager.writeLocalBackup(context, archive, false, null) >= 1)

        // Every backed-up value is now changed, deleted or cleared, so each restored one can be
        // told apart from the current state.
        theme.delete()
        settings(context).edit().putBoolean("smart_prediction_enabled", true).putInt("candidate_count", 5)
            .putString("deployment_hash", "after").commit()
        context.getSharedPreferences("handwriting", Context.MODE_PRIVATE).edit().clear().commit()

        // importBackup suspends, so runBlocking waits for its Result; the exception text is the
        // message if it failed.
        val result = runBlocking { BackupManager.importBackup(context, archive.toByteArray()) }
        assertTrue(result.exceptionOrNull()?.toString(), result.isSuccess)
        assertEquals("name: 备份测试\n", theme.readText())
        assertFalse(settings(context).getBoolean("smart_prediction_enabled", true))
        assertEquals(7, settings(context).getInt("candidate_count", 0))
        // Device state never rides in an archive: this phone's value stays.
        assertEquals("after", settings(context).getString("deployment_hash", null))
        assertEquals(3.5f, context.getSharedPreferences("handwriting", Context.MODE_PRIVATE).getFloat("stroke_width", 0f))
        // The theme file is removed again so later tests in this JVM do not find it.
        theme.delete()
    }

    @Test
    fun badArchiveChangesNothingAndAnEscapingPathIsNeverWritten() {
        val context = RimeTestData.prepare()
        settings(context).edit().putInt("candidate_count", 5).commit()
        // Builds a zip in memory from name-to-text pairs, one entry each, with no checks on the
        // names.
        fun zip(vararg entries: Pair<String, String>) = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { z -> entries.forEach { (n, t) -> z.putNextEntry(ZipEntry(n)); z.write(t.toByteArray()); z.closeEntry() } }
        }.toByteArray()
        // Type tag q is rejected while i, used in the next archive, is accepted; both archives
        // must still fail the import.
        val badType = zip("_xime_backup/settings.json" to "{\"candidate_count\":{\"t\":\"q\",\"v\":9}}", "b.custom.yaml" to "x")
        val unknownFile = zip("_xime_backup/settings.json" to "{\"candidate_count\":{\"t\":\"i\",\"v\":9}}", "_xime_backup/files/secrets.db" to "x")
        for (bytes in listOf(badType, unknownFile)) {
            assertTrue(runBlocking { BackupManager.importBackup(context, bytes) }.isFailure)
        }
        // Both failed imports carried 9, yet candidate_count stays 5, and the yaml beside the bad
        // settings is not written.
        assertEquals(5, settings(context).getInt("candidate_count", 0))
        assertFalse(File(RimeConfigHelper.getRimeDir(context), "b.custom.yaml").exists())

        // The settings here are valid; only the entry name ../../evil.txt climbs out of the target
        // folder.
        val escaping = zip("_xime_backup/settings.json" to "{\"candidate_count\":{\"t\":\"i\",\"v\":8}}", "../../evil.txt" to "x")
        assertTrue(runBlocking { BackupManager.importBackup(context, escaping) }.isFailure)
        // The file is looked for in the parent of filesDir, and settings stay at 5 because the
        // whole import fails.
        assertFalse(File(context.filesDir.parentFile, "evil.txt").exists())
        assertEquals(5, settings(context).getInt("candidate_count", 0))
    }
}
