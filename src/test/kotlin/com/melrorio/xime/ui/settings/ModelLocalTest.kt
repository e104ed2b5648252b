package com.melrorio.xime.ui.settings

import androidx.activity.compose.setContent
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.rime.text
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelLocalTest {
    @Test
    fun theLocalModelsPageListsAnInstalledModelAndDeletesIt() {
        val activity = pageHost()
        val model = ModelManager.getModel("sensevoice-multilingual-int8")!!
        val data = File(javaClass.getResource("/asr/tokens.txt")!!.toURI()).parentFile
        ModelManager.installLocal(activity, model, model.versions.first()) { File(data, if (it.name == "tokens.txt") "tokens.txt" else "tiny-ctc.onnx") }
        activity.setContent { GuideText.ModelLocalContent(onBack = {}) }

        node { it.text == model.name }
        click(node { it.text == "删除" })
        // The speech engine looks for the model where the page deleted it.
        waitFor { !ModelManager.isModelDownloaded(activity, model) }
        assertFalse(ModelManager.getModelStorageDir(activity, model)!!.exists())
        node { it.text == "暂无模型" }
    }
}
