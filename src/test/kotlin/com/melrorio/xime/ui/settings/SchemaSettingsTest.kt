package com.melrorio.xime.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SchemaSettingsTest {
    private val wubi = "schema:\n  schema_id: wubi86\n  name: 五笔86\n  version: \"1.0\"\n"
    private var qiuPinyin: File? = null

    @After
    fun tearDown() {
        // The engine's folder is shared by the JVM's tests: the schema goes, and the list is deployed without it.
        val file = qiuPinyin ?: return
        file.delete()
        runBlocking { RimeConfigHelper.redeploy(ApplicationProvider.getApplicationContext()) }
    }

    @Test
    fun aSchemaTurnedOnOnThePageIsDeployedAndTheKeyboardTypesOnIt() {
        val host = ImeTestHost(schema = null)
        // The keyboard in use (its engine deployed and running) when the schema is turned on.
        host.startInput()
        val activity = pageHost()
        val dir = SchemaManager.getRimeDir(activity)
        // 秋拼音: the shipped full pinyin under another id and name.
        qiuPinyin = File(dir, "qiu_pinyin.schema.yaml").apply {
            writeText(File(dir, "rime_ice.schema.yaml").readText().replace("rime_ice", "qiu_pinyin").replace("name: 全拼", "name: 秋拼音"))
        }
        activity.setContent { PluginEntries.SchemaSettingsContent(onBack = {}, onMarket = {}) }

        click(node { it.tag == "settings-search-anchor:秋拼音" })
        // Deployed, and the keyboard is on it.
        until({ RimeEngine.instance.getAvailableSchemas() }) { RimeEngine.instance.getCurrentSchema() == "qiu_pinyin" }
        host.showInputView()
        host.leaveAsciiMode()
        host.typeWord("qiutian")
        assertEquals("qiu_pinyin", RimeEngine.instance.getCurrentSchema())
        assertEquals("\u79cb\u5929", host.edit.text.toString())
        host.service.onDestroy()
    }

    @Test
    fun aSchemaInTheUserFolderIsListedAndTappedBecomesTheOneTheKeyboardStartsWith() {
        val activity = pageHost()
        File(SchemaManager.getRimeDir(activity).apply { mkdirs() }, "wubi86.schema.yaml").writeText(wubi)
        activity.setContent { PluginEntries.SchemaSettingsContent(onBack = {}, onMarket = {}) }

        click(node { it.tag == "settings-search-anchor:五笔86" })
        // The service reads the current schema when an input starts; the schema menu lists the enabled ones.
        waitFor { SettingsPreferences.getCurrentSchema(activity) == "wubi86" }
        assertTrue("wubi86" in SchemaManager.getEnabledSchemas(activity))
        waitFor { "当前" in texts() }
    }

    @Test
    fun theImportRouteCopiesThePickedSchemaFileIntoTheUserFolderAndListsIt() {
        val activity = pageHost()
        val picked = File(activity.cacheDir, "wubi86.schema.yaml").apply { writeText(wubi) }
        val notes = File(activity.cacheDir, "notes.txt").apply { writeText("not a schema") }
        activity.setContent { PluginEntries.SchemaSettingsContent(onBack = {}, onMarket = {}, openImport = true) }

        node { it.tag == "schema-settings" }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        val result = Intent().apply {
            clipData = android.content.ClipData.newUri(activity.contentResolver, "", Uri.fromFile(picked))
                .apply { addItem(android.content.ClipData.Item(Uri.fromFile(notes))) }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)

        node { it.tag == "settings-search-anchor:五笔86" }
        assertEquals(wubi, File(SchemaManager.getRimeDir(activity), "wubi86.schema.yaml").readText())
        assertTrue(!File(SchemaManager.getRimeDir(activity), "notes.txt").exists())
        waitFor { "已导入 1 个文件，重新部署后可用" in texts() }
    }
}
