/*
 * Builds two composable lambdas for settings screens. The first fills a padded, scrollable lazy
 * list by forwarding every state holder to performanceSettingsItems. The second renders the online
 * speech API card, which keeps no state of its own: every value lives in a MutableState owned by
 * the caller. Each text field writes its holder and then calls saveOnlineSpeechSettings with the
 * full set, so saving and the status/apiReady refresh run on every keystroke. When plugins exist,
 * rows switch the route between the built-in interface and plugin ids, and a prefer-online toggle
 * appears only while onlineSpeechRouteReady accepts the current route.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.runtime.adaptation.PerformanceTiers.Verdict
import com.melrorio.xime.settings.PerformanceCosts.Load
import com.melrorio.xime.settings.PerformanceCosts.Source
import com.melrorio.xime.ui.i18n.Text
import kotlinx.coroutines.CoroutineScope

/**
 * 性能设置页 Scaffold 的内容：可搜索的设置列表。
 */
internal fun performanceSettingsContent(
    context: Context,
    selectedIndex: MutableIntState,
    autoAdapt: MutableState<Boolean>,
    highRefresh: MutableState<Boolean>,
    animations: MutableState<Boolean>,
    haptics: MutableState<Boolean>,
    sounds: MutableState<Boolean>,
    blur: MutableState<Boolean>,
    prefetch: MutableState<Boolean>,
    warmup: MutableState<Boolean>,
    tier: PerformanceTier?,
    verdict: Verdict,
    load: Load,
    estimatedLoad: Load,
    source: Source,
    summary: String,
    onRecheck: () -> Unit,
    scope: CoroutineScope,
    compact: Boolean,
): @Composable (PaddingValues) -> Unit = { padding ->
    val listState = rememberSettingsSearchListState()
    LazyColumn(
        modifier = Modifier
            .settingsGutterScroll(listState)
            .fillMaxSize()
            .padding(padding)
            .padding(horizontal = 16.dp),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Arguments are positional and their order differs from this function's parameters, since
        // highRefresh and animations come before autoAdapt. Any change here must follow the order
        // of performanceSettingsItems' own signature, not this one.
        performanceSettingsItems(
            context, selectedIndex, highRefresh, animations, autoAdapt, haptics, sounds, blur, prefetch, warmup,
            tier, verdict, load, estimatedLoad, source, summary, onRecheck, scope, compact,
        )
    }
}

/**
 * 在线语音接口卡片的内容：服务选择、接口参数、连接检测，以及插件路由的切换。
 */
internal fun onlineSpeechApiCardContent(
    plugins: List<Pair<String, *>>,
    route: MutableState<String>,
    context: Context,
    preferOnline: MutableState<Boolean>,
    usesAppId: Boolean,
    expanded: MutableState<Boolean>,
    testing: MutableState<Boolean>,
    provider: MutableState<String>,
    url: MutableState<String>,
    apiKey: MutableState<String>,
    appId: MutableState<String>,
    model: MutableState<String>,
    extraKey: MutableState<String>,
    extraValue: MutableState<String>,
    showAdvanced: MutableState<Boolean>,
    status: MutableState<String>,
    apiReady: MutableState<Boolean>,
    scope: CoroutineScope,
    pluginNames: Map<String, String>,
): @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The Box anchors the dropdown menu to the provider button so the menu opens beside it.
        Box {
            // The button is disabled while a connection test runs, so the provider and its fields
            // cannot be swapped in the middle of a test.
            OutlinedButton(onClick = { expanded.value = true }, enabled = !testing.value) {
                SpeechApiProviderLabel(provider, url)
            }
            // A single expanded holder drives the menu: the button sets it to true, and a dismiss
            // sets it back to false.
            DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                // The menu items receive the same holders that the fields below edit, plus
                // expanded, status and apiReady. Choosing a provider can therefore change what
                // every field shows.
                SpeechApiProviderMenuItems(
                    context, route, preferOnline, url, apiKey, appId, model, extraKey, extraValue, provider,
                    showAdvanced, expanded, status, apiReady,
                )
            }
        }
        // This toggle flips showAdvanced, which gates the URL and model fields and the extra key
        // pair.
        TextButton(onClick = { showAdvanced.value = !showAdvanced.value }) {
            SpeechApiAdvancedToggleLabel(showAdvanced)
        }
        if (showAdvanced.value) {
            // The URL field appears only in advanced mode. Like every field here, it writes its
            // own holder first, so the save call reads the new value.
            OutlinedTextField(
                value = url.value,
                onValueChange = { value ->
                    url.value = value
                    saveOnlineSpeechSettings(
                        context, url, apiKey, model, appId, extraKey, extraValue, status, apiReady, route,
                        preferOnline,
                    )
                },
                modifier = Modifier.fillMaxWidth().testTag("speech-api-url"),
                label = { SpeechApiUrlLabel() },
                singleLine = true,
            )
        }
        // App ID 只在需要它的服务上出现；高级选项收起时，已填过的仍然显示
        if (usesAppId && (showAdvanced.value || appId.value.isNotBlank())) {
            OutlinedTextField(
                value = appId.value,
                onValueChange = { value ->
                    appId.value = value
                    saveOnlineSpeechSettings(
                        context, url, apiKey, model, appId, extraKey, extraValue, status, apiReady, route,
                        preferOnline,
                    )
                },
                modifier = Modifier.fillMaxWidth().testTag("speech-api-app-id"),
                label = { SpeechApiAppIdLabel() },
                singleLine = true,
            )
        }
        // The key field has no condition and shows in every layout. Its text is masked, and its
        // label depends on appId and usesAppId.
        OutlinedTextField(
            value = apiKey.value,
            onValueChange = { value ->
                apiKey.value = value
                saveOnlineSpeechSettings(
                    context, url, apiKey, model, appId, extraKey, extraValue, status, apiReady, route, preferOnline,
                )
            },
            modifier = Modifier.fillMaxWidth().testTag("speech-api-key"),
            label = { SpeechApiKeyLabel(appId, usesAppId) },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )
        // The model field appears only in advanced mode. Its label changes with usesAppId.
        if (showAdvanced.value) {
            OutlinedTextField(
                value = model.value,
                onValueChange = { value ->
                    model.value = value
                    saveOnlineSpeechSettings(
                        context, url, apiKey, model, appId, extraKey, extraValue, status, apiReady, route,
                        preferOnline,
                    )
                },
                modifier = Modifier.fillMaxWidth().testTag("speech-api-model"),
                label = { SpeechApiModelLabel(usesAppId) },
                singleLine = true,
            )
        }
        // The extra key pair appears only in advanced mode for services without an App ID. For
        // example, with usesAppId true it stays hidden even when showAdvanced is true.
        if (showAdvanced.value && !usesAppId) {
            OutlinedTextField(
                value = extraKey.value,
                onValueChange = { value ->
                    extraKey.value = value
                    saveOnlineSpeechSettings(
                        context, url, apiKey, model, appId, extraKey, extraValue, status, apiReady, route,
                        preferOnline,
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                label = { SpeechApiExtraKeyLabel() },
                supportingText = { SpeechApiExtraKeyHint() },
            )
            // 第二个字段只有在第一个填了之后才有意义
            if (extraKey.value.isNotBlank()) {
                // If extraKey is cleared, this field disappears, but extraValue keeps its text.
                // That text is still passed to every later save call.
                OutlinedTextField(
                    value = extraValue.value,
                    onValueChange = { value ->
                        extraValue.value = value
                        saveOnlineSpeechSettings(
                            context, url, apiKey, model, appId, extraKey, extraValue, status, apiReady, route,
                            preferOnline,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { SpeechApiExtraValueLabel() },
                    placeholder = { SpeechApiExtraValuePlaceholder() },
                )
            }
        }
        // The status row has the status text take the remaining width, with the test button at the
        // end.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "\u72b6\u6001\uff1a" + status.value,
                modifier = Modifier.weight(1f).testTag("speech-api-status"),
                color = if (status.value.startsWith("\u53ef\u7528")) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                style = MaterialTheme.typography.bodyMedium,
            )
            // The test runs through testOnlineSpeechApi on the caller's scope and receives
            // testing, which the button and the provider selector both read to disable themselves.
            OutlinedButton(
                onClick = {
                    testOnlineSpeechApi(
                        scope, context, url, apiKey, model, appId, extraKey, extraValue, status, apiReady, route,
                        preferOnline, testing,
                    )
                },
                modifier = Modifier.testTag("speech-api-test"),
                enabled = !testing.value && apiReady.value,
            ) {
                // The test is enabled only when no test is running and apiReady is true. apiReady
                // is refreshed by the save calls above, which receive it.
                SpeechApiTestButtonLabel()
            }
        }
        // The hint below the card is chosen by usesAppId, so each service type sees its own note
        // about what to fill in.
        Text(
            text = if (usesAppId) {
                "\u65b0\u7248\u586b API Key\u3002\u65e7\u7248\u5728\u63a5\u53e3\u914d\u7f6e\u91cc\u586b\u5199 App ID \u548c Access Token\u3002"
            } else {
                "\u5bc6\u94a5\u4fdd\u5b58\u5728\u672c\u673a\u3002\u68c0\u6d4b\u8fde\u63a5\u4f1a\u5411\u6240\u9009\u670d\u52a1\u53d1\u9001\u4e00\u79d2\u6d4b\u8bd5\u9759\u97f3\u3002"
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // 有插件提供在线语音时，列出内置接口和各插件，点一下切换路由
    if (plugins.isNotEmpty()) {
        // The built-in row is matched by the literal id "builtin:online_speech". While that id is
        // the route, the row shows a badge; otherwise the badge is null.
        SettingsItem(
            Icons.Default.GraphicEq,
            "\u4e0a\u9762\u586b\u7684\u63a5\u53e3",
            if (route.value == "builtin:online_speech") {
                "\u5728\u7ebf\u8bed\u97f3\u7528\u8fd9\u4e00\u8def"
            } else {
                "\u70b9\u4e00\u4e0b\u6539\u7528\u8fd9\u4e00\u8def"
            },
            { selectOnlineSpeechRoute(context, "builtin:online_speech", route, plugins, apiReady, preferOnline) },
            badge = if (route.value == "builtin:online_speech") "\u6b63\u5728\u7528" else null,
        )
        // There is one row per plugin. Only the pair's first element, the id, is used here.
        for (plugin in plugins) {
            val id = plugin.first
            val active = id == route.value
            // The name falls back to the raw id when pluginNames has no entry for it. The subtitle
            // covers three cases: not active; active and ready per onlineSpeechRouteReady; active
            // but not ready, which points to that plugin's own page.
            SettingsItem(
                Icons.Default.GraphicEq,
                pluginNames[id] ?: id,
                if (!active) {
                    "\u70b9\u4e00\u4e0b\u6539\u7528\u8fd9\u4e2a\u63d2\u4ef6"
                } else if (onlineSpeechRouteReady(plugins, apiReady, id)) {
                    "\u5728\u7ebf\u8bed\u97f3\u7528\u8fd9\u4e2a\u63d2\u4ef6"
                } else {
                    "\u5148\u5728\u300c\u6269\u5c55 \u203a \u63d2\u4ef6\u300d\u91cc\u8fd9\u4e2a\u63d2\u4ef6\u7684\u9875\u9762\u586b\u597d\u63a5\u53e3"
                },
                { selectOnlineSpeechRoute(context, id, route, plugins, apiReady, preferOnline) },
                badge = if (active) "\u6b63\u5728\u7528" else null,
            )
        }
    }
    if (onlineSpeechRouteReady(plugins, apiReady, route.value)) {
        // The toggle appears only when onlineSpeechRouteReady accepts the current route. A change
        // goes through setPreferOnlineSpeech together with the route, not straight into
        // preferOnline.
        SettingsToggleItem(
            Icons.Default.GraphicEq,
            "\u4f18\u5148\u4f7f\u7528\u5728\u7ebf\u8bed\u97f3",
            "\u5728\u7ebf\u8bc6\u522b\u5931\u8d25\u65f6\u6539\u7528\u672c\u5730\u6a21\u578b",
            preferOnline.value,
            { checked -> setPreferOnlineSpeech(context, preferOnline, route, checked) },
        )
    }
}
