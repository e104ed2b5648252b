package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Mic
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.speech.OnlineSpeechApi
import com.melrorio.xime.ui.i18n.Text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The provider the online speech form follows: one of [OnlineSpeechApi.presets], or null for an address typed by hand. */
data class SelectedPreset(val preset: OnlineSpeechApi.Preset?)

/** The outcome of the last connection test: whether the service answered, and what to tell the user. */
data class TestResult(val ok: Boolean, val message: String)

/** A preset's name as the provider menu lists it. */
@Composable
fun OnlineSpeechApi.Preset.presetLabel() = Text(name)

/** The provider menu's last item, which only closes the menu. */
internal val menuLabel: @Composable () -> Unit = { Text("取消") }

private fun presetFor(url: String) = SelectedPreset(OnlineSpeechApi.presets.firstOrNull { it.url == url.trim() })

/**
 * Stores the form in [api]: address, key, model and App ID (the form's secret and region have no
 * place in [OnlineSpeechApi.Config] and stay on screen only). A save makes the last test result
 * stale, so it is dropped; [timer] takes the time of the save, which re-reads the stored status.
 */
fun PluginEntries.saveOnlineSpeechApiSection(
    api: OnlineSpeechApi,
    context: Context,
    url: MutableState<String>,
    apiKey: MutableState<String>,
    model: MutableState<String>,
    secret: MutableState<String>,
    appId: MutableState<String>,
    region: MutableState<String>,
    testResult: MutableState<TestResult?>,
    testing: MutableState<Boolean>,
    selectedPreset: MutableState<SelectedPreset>,
    timer: MutableState<Long>,
) {
    val old = api.config(context)
    api.save(context, old.copy(baseUrl = url.value, apiKey = apiKey.value, model = model.value, appId = appId.value))
    selectedPreset.value = presetFor(url.value)
    testResult.value = null
    testing.value = false
    timer.value = System.currentTimeMillis()
}

/** Voice input on or off: the keyboard offers its voice key only while it is on. */
@Composable
fun SttEnabledSwitch(context: Context, enabled: MutableState<Boolean>) {
    PluginEntries.SettingsToggleItem(null, "语音输入", "键盘上显示语音键", enabled.value, { on ->
        enabled.value = on
        SettingsPreferences.setSttEnabled(context, on)
    })
}

/**
 * The online speech service: a provider picked from the presets fills address and model, then the
 * key; every edit is saved at once. The test sends one second of silence to the service.
 */
@Composable
fun PluginEntries.OnlineSpeechApiSection() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val stored = remember { OnlineSpeechApi.config(context) }
    val url = remember { mutableStateOf(stored.baseUrl) }
    val apiKey = remember { mutableStateOf(stored.apiKey) }
    val model = remember { mutableStateOf(stored.model) }
    val appId = remember { mutableStateOf(stored.appId) }
    val secret = remember { mutableStateOf("") }
    val region = remember { mutableStateOf("") }
    val selectedPreset = remember { mutableStateOf(presetFor(stored.baseUrl)) }
    val testResult = remember { mutableStateOf<TestResult?>(null) }
    val testing = remember { mutableStateOf(false) }
    val timer = remember { mutableStateOf(0L) }
    val showProvDropdown = remember { mutableStateOf(false) }
    val showModelDropdown = remember { mutableStateOf(false) }
    val showTestDropdown = remember { mutableStateOf(false) }
    fun save() = saveOnlineSpeechApiSection(
        OnlineSpeechApi, context, url, apiKey, model, secret, appId, region, testResult, testing, selectedPreset, timer,
    )

    SettingsSection("在线语音") {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Box {
                OutlinedButton({ showProvDropdown.value = true }, Modifier.testTag("speech-api-preset"), enabled = !testing.value) {
                    Text(selectedPreset.value.preset?.name ?: "自定义")
                }
                DropdownMenu(
                    expanded = showProvDropdown.value,
                    onDismissRequest = { showProvDropdown.value = false },
                    content = presetMenuContent(
                        context, selectedPreset, timer, url, apiKey, secret, model, appId, region,
                        showProvDropdown, showModelDropdown, showTestDropdown, testResult, testing,
                    ),
                )
            }
            listOf(
                Triple(url, "接口地址", "speech-api-url"),
                Triple(apiKey, "API Key", "speech-api-key"),
                Triple(model, "模型", "speech-api-model"),
                Triple(appId, "App ID（火山引擎）", "speech-api-app-id"),
            ).forEach { (state, label, tag) ->
                OutlinedTextField(
                    value = state.value,
                    onValueChange = { state.value = it; save() },
                    modifier = Modifier.fillMaxWidth().testTag(tag),
                    label = { Text(label) },
                    singleLine = true,
                    visualTransformation = if (state === apiKey) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
                )
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                val stored = remember(timer.value) { OnlineSpeechApi.status(context) }
                val status = testResult.value?.message ?: stored
                Text(
                    "状态：$status",
                    Modifier.weight(1f).testTag("speech-api-status"),
                    color = if (testResult.value?.ok == true) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
                OutlinedButton(
                    onClick = {
                        testing.value = true
                        scope.launch {
                            val result = withContext(Dispatchers.IO) {
                                OnlineSpeechApi.transcribe(context, ByteArray(32000), InputLanguage.CHINESE)
                            }
                            testResult.value = TestResult(result.isSuccess, if (result.isSuccess) "可用" else result.exceptionOrNull()?.message ?: "不可用")
                            testing.value = false
                        }
                    },
                    modifier = Modifier.testTag("speech-api-test"),
                    enabled = !testing.value && apiKey.value.isNotBlank(),
                ) { Text(if (testing.value) "检测中…" else "检测连接") }
            }
            Text(
                "密钥保存在本机。检测连接会向所选服务发送一秒测试静音。",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * The speech page (route speech_to_text): voice input on or off, the way to the speech models
 * ([onToModels]), then the online speech service.
 */
@Composable
fun PluginEntries.SpeechToTextSettingsContent(onBack: () -> Unit, onToModels: () -> Unit = {}) {
    val context = LocalContext.current
    KeyboardSettingsScaffold("语音输入", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("speech-page")) {
            val sttEnabled = remember { mutableStateOf(SettingsPreferences.isSttEnabled(context)) }
            SettingsSection("语音输入") { SttEnabledSwitch(context, sttEnabled) }
            SettingsSection("语音模型") {
                SettingsItem(Icons.TwoTone.Mic, "选择语音模型", "下载或切换本机识别用的模型", onToModels)
            }
            OnlineSpeechApiSection()
        }
    }
}
