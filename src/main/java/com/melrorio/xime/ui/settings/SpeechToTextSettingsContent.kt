/*
 * Renders the speech-to-text settings as a composable body for a caller's column: a preset button
 * with its dropdown, the endpoint and credential fields, a status row with a connection test, then
 * an engine picker and an online-first switch. Every value lives in MutableState objects handed in
 * by the caller. Each field edit writes its state and then calls OnlineSpeechApiSection$save with
 * the whole set of states, so the stored settings, statusState and apiReady follow every
 * keystroke. The dropdown's items come from SpeechToTextSettingsPresetMenu, whose actions write
 * the same states. Layout nodes open with startReusableNode and close with end(true) in strict
 * nesting, and every optional section opens a keyed replace group in both branches so later slots
 * keep their positions.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import coil.util._FileSystems
import com.melrorio.xime.speech.OnlineSpeechApi
import com.melrorio.xime.ui.i18n.UiTextKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Composable content that takes ColumnScope, the Composer and change flags, and keeps no state
 * beyond the references it is built with. Only the first element of each plugins pair is read
 * here, as the plugin id. pluginLabels maps that id to a display title and falls back to the id
 * itself. showAppFields switches the form between two field layouts and label sets.
 */
class SpeechToTextSettingsContent(
    private val plugins: List<Pair<String, String>>,
    private val selectedEngine: MutableState<String>,
    private val context: Context,
    private val preferOnline: MutableState<Boolean>,
    private val showAppFields: Boolean,
    private val menuExpanded: MutableState<Boolean>,
    private val isTesting: MutableState<Boolean>,
    private val customPreset: MutableState<Boolean>,
    private val urlState: MutableState<String>,
    private val apiKeyState: MutableState<String>,
    private val appIdState: MutableState<String>,
    private val modelState: MutableState<String>,
    private val secretState: MutableState<String>,
    private val accessTokenState: MutableState<String>,
    private val showUrlField: MutableState<Boolean>,
    private val statusState: MutableState<String>,
    private val apiReady: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val pluginLabels: Map<String, String>
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * Reading any MutableState.value in this body subscribes the composition to it. Writes from
     * the callbacks, the preset menu or the test coroutine therefore recompose the parts that read
     * them.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        val composer1 = composer as GapComposer
        // When shouldExecute reports no work, the whole body is skipped and the earlier output is
        // kept through skipToGroupEnd in the final branch.
        if (composer1.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            val companion = Modifier
            // The outer column fills the width with 16 dp padding on every side, and its children
            // are stacked 8 dp apart, aligned to the top and start.
            val modifier = OffsetKt.padding_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 16.0f)
            val columnPolicy = ColumnKt.columnMeasurePolicy(
                Arrangement.SpacedAligned(8.dp, true) { size: Int, _: LayoutDirection ->
                    Alignment.Top.align(0, size)
                },
                Alignment.Start, composer1, 6
            )
            // Column node holding the API settings
            val columnKeyHash = composer1.compositeKeyHashCode.hashCode()
            val columnLocals = composer1.currentCompositionLocalScope()
            val columnModifier = ZIndexModifierKt.materializeModifier(composer1, modifier)
            val constructor = ComposeUiNode.Constructor
            // Opens the column's layout node. A new node is created while the composer is
            // inserting, otherwise the existing one is reused. The matching end(true) closes it
            // after the hint text.
            composer1.startReusableNode()
            if (composer1.inserting) {
                composer1.createNode(constructor)
            } else {
                composer1.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            // Each updater writes its value into the node only on insert or when it differs from
            // the last applied value, so recompositions with the same policy, locals, key hash and
            // modifier do no work here. The same updater objects are reused for the box and the
            // row below.
            Updater.set_impl(composer1, columnPolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.SetResolvedCompositionLocals
            Updater.set_impl(composer1, columnLocals, setLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            Updater.set_impl(composer1, columnKeyHash, setKeyHash)
            val applyOnDeactivated = ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            Updater.reconcile_impl(composer1, applyOnDeactivated)
            val setModifier = ComposeUiNode.SetModifier
            Updater.set_impl(composer1, columnModifier, setModifier)

            // 预设选择
            val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            // The box wraps the preset button together with its DropdownMenu. The menu is emitted
            // inside the same node, so it is positioned against the button, and the box closes at
            // the end(true) after the menu.
            val boxKeyHash = composer1.compositeKeyHashCode.hashCode()
            val boxLocals = composer1.currentCompositionLocalScope()
            val boxModifier = ZIndexModifierKt.materializeModifier(composer1, companion)
            composer1.startReusableNode()
            if (composer1.inserting) {
                composer1.createNode(constructor)
            } else {
                composer1.useNode()
            }
            Updater.set_impl(composer1, boxPolicy, setMeasurePolicy)
            Updater.set_impl(composer1, boxLocals, setLocals)
            Updater.set_impl(composer1, boxKeyHash, setKeyHash)
            Updater.reconcile_impl(composer1, applyOnDeactivated)
            Updater.set_impl(composer1, boxModifier, setModifier)
            val empty = Composer.Empty
            // rememberedValue returns Composer.Empty on the first composition, so the lambda is
            // built once and stored. It captures only the menuExpanded state object and never
            // needs rebuilding.
            var openMenu = composer1.rememberedValue()
            if (openMenu === empty) {
                openMenu = { menuExpanded.value = true }
                composer1.updateRememberedValue(openMenu)
            }
            // The preset button is disabled while isTesting is true, but the other fields stay
            // editable during a test.
            CardKt.OutlinedButton(
                openMenu as () -> Unit, null, !isTesting.value, null, null, null, null,
                Thread_jvmKt.rememberComposableLambda(
                    -345364698,
                    { _: RowScope, buttonComposer: Composer, buttonChanged: Int ->
                        val textComposer = buttonComposer as GapComposer
                        if (textComposer.shouldExecute(buttonChanged and 1, (buttonChanged and 0x11) != 16)) {
                            // Custom mode decides the label first. Otherwise the first preset
                            // whose url equals the current URL supplies its name, and with no
                            // match the generic label shows. Example: customPreset false and a
                            // hand-typed URL that matches no preset gives "快速预设".
                            val label = if (customPreset.value) {
                                "自定义配置"
                            } else {
                                OnlineSpeechApi.presets.firstOrNull { it.url == urlState.value }?.name ?: "快速预设"
                            }
                            UiTextKt.Text__4IGK_g(label, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, textComposer, 0, 0, 65534)
                        } else {
                            textComposer.skipToGroupEnd()
                        }
                    },
                    composer1
                ),
                composer1, 805306374, 506
            )
            // Reading menuExpanded here makes the menu open and close on recomposition. Dismissing
            // it through closeMenu sets the state back to false, as picking any item does.
            val expanded = menuExpanded.value
            var closeMenu = composer1.rememberedValue()
            if (closeMenu === empty) {
                closeMenu = { menuExpanded.value = false }
                composer1.updateRememberedValue(closeMenu)
            }
            // SpeechToTextSettingsPresetMenu builds the items from the same state objects. A
            // chosen preset therefore changes the URL, model and credentials shown below, and the
            // preset button's label, at once.
            AndroidMenu_androidKt.DropdownMenu_IlH_yew(
                expanded, closeMenu as () -> Unit, null, 0L, null, null, null, 0L, 0.0f,
                Thread_jvmKt.rememberComposableLambda(
                    1942793625,
                    SpeechToTextSettingsPresetMenu(
                        context, selectedEngine, preferOnline, urlState, apiKeyState, appIdState, modelState,
                        secretState, accessTokenState, customPreset, showUrlField, menuExpanded, statusState, apiReady
                    ),
                    composer1
                ),
                composer1, 48, 48, 2044
            )
            // Closes the box node opened for the preset button.
            composer1.end(true)

            var toggleUrlField = composer1.rememberedValue()
            if (toggleUrlField === empty) {
                // Only the visibility flips here. customPreset is left untouched, so the preset
                // button keeps its label, and nothing is saved until a field is edited.
                toggleUrlField = { showUrlField.value = !showUrlField.value }
                composer1.updateRememberedValue(toggleUrlField)
            }
            CardKt.TextButton(
                toggleUrlField as () -> Unit, null, false, null, null, null,
                Thread_jvmKt.rememberComposableLambda(
                    96133355,
                    { _: RowScope, buttonComposer: Composer, buttonChanged: Int ->
                        val textComposer = buttonComposer as GapComposer
                        if (textComposer.shouldExecute(buttonChanged and 1, (buttonChanged and 0x11) != 16)) {
                            // The button text follows the same flag: "关闭自定义" while the fields are
                            // shown, "自定义配置" otherwise.
                            UiTextKt.Text__4IGK_g(if (showUrlField.value) "关闭自定义" else "自定义配置", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, textComposer, 0, 0, 65534)
                        } else {
                            textComposer.skipToGroupEnd()
                        }
                    },
                    composer1
                ),
                composer1, 805306374, 510
            )

            if (showUrlField.value) {
                // Each optional field sits in a replace group with its own key. The else branch
                // opens and closes an empty group with a different key, so the slot table records
                // which branch ran and the remembered callbacks after it stay aligned.
                composer1.startReplaceGroup(-54217619)
                val url = urlState.value
                val urlModifier = TestTagKt.testTag(SizeKt.fillMaxWidth(companion, 1.0f), "speech-api-url")
                // The remembered callback is rebuilt only on first use or when context,
                // selectedEngine or preferOnline differ from the previous composition.
                val urlChanged = composer1.changedInstance(context) or composer1.changed(selectedEngine) or
                    composer1.changed(preferOnline)
                var onUrlChange = composer1.rememberedValue()
                if (urlChanged || onUrlChange === empty) {
                    // Each keystroke stores the new URL first and then saves, so the save call
                    // sees the updated value alongside every other field. statusState and apiReady
                    // are passed along as arguments.
                    onUrlChange = { newUrl: String ->
                        urlState.value = newUrl
                        PluginEntries.`OnlineSpeechApiSection$save`(
                            OnlineSpeechApi, context, urlState, apiKeyState, modelState, appIdState, secretState,
                            accessTokenState, statusState, apiReady, selectedEngine, preferOnline
                        )
                    }
                    composer1.updateRememberedValue(onUrlChange)
                }
                CardKt.OutlinedTextField(
                    url, onUrlChange as (String) -> Unit, urlModifier, false, false, null,
                    Thread_jvmKt.rememberComposableLambda(
                        582582947,
                        { labelComposer: Composer, labelChanged: Int ->
                            val textComposer = labelComposer as GapComposer
                            if (textComposer.shouldExecute(labelChanged and 1, (labelChanged and 3) != 2)) {
                                UiTextKt.Text__4IGK_g("Speech API URL", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, textComposer, 6, 0, 65534)
                            } else {
                                textComposer.skipToGroupEnd()
                            }
                        },
                        composer1
                    ),
                    null, null, null, false, null, null, null, true, 0, 0, null, null,
                    composer1, 1573248, 12582912, 8257464
                )
                // Closes the URL group. The empty group in the else branch keeps the same slot
                // shape when the field is hidden.
                composer1.end(false)
            } else {
                composer1.startReplaceGroup(-54026380)
                composer1.end(false)
            }

            // App ID shows only in the showAppFields layout, and then only when the custom fields
            // are open or an App ID is already stored. Example: with the custom fields closed, an
            // App ID of "abc" shows the field, and clearing it to blank hides the field on the
            // next recomposition.
            if (showAppFields && (showUrlField.value || !appIdState.value.isBlank())) {
                composer1.startReplaceGroup(-53928916)
                val appId = appIdState.value
                val appIdModifier = TestTagKt.testTag(SizeKt.fillMaxWidth(companion, 1.0f), "speech-api-app-id")
                val appIdChanged = composer1.changedInstance(context) or composer1.changed(selectedEngine) or
                    composer1.changed(preferOnline)
                var onAppIdChange = composer1.rememberedValue()
                if (appIdChanged || onAppIdChange === empty) {
                    onAppIdChange = { newAppId: String ->
                        appIdState.value = newAppId
                        PluginEntries.`OnlineSpeechApiSection$save`(
                            OnlineSpeechApi, context, urlState, apiKeyState, modelState, appIdState, secretState,
                            accessTokenState, statusState, apiReady, selectedEngine, preferOnline
                        )
                    }
                    composer1.updateRememberedValue(onAppIdChange)
                }
                CardKt.OutlinedTextField(
                    appId, onAppIdChange as (String) -> Unit, appIdModifier, false, false, null,
                    Thread_jvmKt.rememberComposableLambda(
                        2070895130,
                        { labelComposer: Composer, labelChanged: Int ->
                            val textComposer = labelComposer as GapComposer
                            if (textComposer.shouldExecute(labelChanged and 1, (labelChanged and 3) != 2)) {
                                UiTextKt.Text__4IGK_g("App ID", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, textComposer, 6, 0, 65534)
                            } else {
                                textComposer.skipToGroupEnd()
                            }
                        },
                        composer1
                    ),
                    null, null, null, false, null, null, null, true, 0, 0, null, null,
                    composer1, 1573248, 12582912, 8257464
                )
                composer1.end(false)
            } else {
                composer1.startReplaceGroup(-53736716)
                composer1.end(false)
            }

            val apiKey = apiKeyState.value
            // The key field is always shown and masked. A new PasswordVisualTransformation is
            // created on every composition.
            val transformation = PasswordVisualTransformation()
            val apiKeyModifier = TestTagKt.testTag(SizeKt.fillMaxWidth(companion, 1.0f), "speech-api-key")
            val apiKeyChanged = composer1.changedInstance(context) or composer1.changed(selectedEngine) or
                composer1.changed(preferOnline)
            var onApiKeyChange = composer1.rememberedValue()
            if (apiKeyChanged || onApiKeyChange === empty) {
                onApiKeyChange = { newApiKey: String ->
                    apiKeyState.value = newApiKey
                    PluginEntries.`OnlineSpeechApiSection$save`(
                        OnlineSpeechApi, context, urlState, apiKeyState, modelState, appIdState, secretState,
                        accessTokenState, statusState, apiReady, selectedEngine, preferOnline
                    )
                }
                composer1.updateRememberedValue(onApiKeyChange)
            }
            CardKt.OutlinedTextField(
                apiKey, onApiKeyChange as (String) -> Unit, apiKeyModifier, false, false, null,
                Thread_jvmKt.rememberComposableLambda(
                    818373704,
                    { labelComposer: Composer, labelChanged: Int ->
                        val textComposer = labelComposer as GapComposer
                        if (textComposer.shouldExecute(labelChanged and 1, (labelChanged and 3) != 2)) {
                            // The label depends on showAppFields, matching the hint text further
                            // down.
                            UiTextKt.Text__4IGK_g(if (showAppFields) "新版 API Key (volc-x-api-key)" else "API Key", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, textComposer, 0, 0, 65534)
                        } else {
                            textComposer.skipToGroupEnd()
                        }
                    },
                    composer1
                ),
                null, null, null, false, transformation, null, null, true, 0, 0, null, null,
                composer1, 1573248, 12582912, 8241080
            )

            if (showUrlField.value) {
                composer1.startReplaceGroup(-53249148)
                // The model can only be edited with the custom fields open. Otherwise it keeps
                // whatever a preset or an earlier edit stored.
                val model = modelState.value
                val modelModifier = TestTagKt.testTag(SizeKt.fillMaxWidth(companion, 1.0f), "speech-api-model")
                val modelChanged = composer1.changedInstance(context) or composer1.changed(selectedEngine) or
                    composer1.changed(preferOnline)
                var onModelChange = composer1.rememberedValue()
                if (modelChanged || onModelChange === empty) {
                    onModelChange = { newModel: String ->
                        modelState.value = newModel
                        PluginEntries.`OnlineSpeechApiSection$save`(
                            OnlineSpeechApi, context, urlState, apiKeyState, modelState, appIdState, secretState,
                            accessTokenState, statusState, apiReady, selectedEngine, preferOnline
                        )
                    }
                    composer1.updateRememberedValue(onModelChange)
                }
                CardKt.OutlinedTextField(
                    model, onModelChange as (String) -> Unit, modelModifier, false, false, null,
                    Thread_jvmKt.rememberComposableLambda(
                        -1005792549,
                        { labelComposer: Composer, labelChanged: Int ->
                            val textComposer = labelComposer as GapComposer
                            if (textComposer.shouldExecute(labelChanged and 1, (labelChanged and 3) != 2)) {
                                UiTextKt.Text__4IGK_g(if (showAppFields) "流式模型 (resource id)" else "Model", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, textComposer, 0, 0, 65534)
                            } else {
                                textComposer.skipToGroupEnd()
                            }
                        },
                        composer1
                    ),
                    null, null, null, false, null, null, null, true, 0, 0, null, null,
                    composer1, 1573248, 12582912, 8257464
                )
                composer1.end(false)
            } else {
                composer1.startReplaceGroup(-53018508)
                composer1.end(false)
            }

            // Secret appears only in the plain layout with the custom fields open. In the
            // showAppFields layout this form shows neither a Secret nor an Access Token field.
            if (showUrlField.value && !showAppFields) {
                composer1.startReplaceGroup(-52956973)
                val secret = secretState.value
                val secretModifier = SizeKt.fillMaxWidth(companion, 1.0f)
                val secretChanged = composer1.changedInstance(context) or composer1.changed(selectedEngine) or
                    composer1.changed(preferOnline)
                var onSecretChange = composer1.rememberedValue()
                if (secretChanged || onSecretChange === empty) {
                    onSecretChange = { newSecret: String ->
                        secretState.value = newSecret
                        PluginEntries.`OnlineSpeechApiSection$save`(
                            OnlineSpeechApi, context, urlState, apiKeyState, modelState, appIdState, secretState,
                            accessTokenState, statusState, apiReady, selectedEngine, preferOnline
                        )
                    }
                    composer1.updateRememberedValue(onSecretChange)
                }
                // Secret carries an "可选" hint and, like the access token field, has no test tag.
                CardKt.OutlinedTextField(
                    secret, onSecretChange as (String) -> Unit, secretModifier, false, false, null,
                    Thread_jvmKt.rememberComposableLambda(
                        212487068,
                        { labelComposer: Composer, labelChanged: Int ->
                            val textComposer = labelComposer as GapComposer
                            if (textComposer.shouldExecute(labelChanged and 1, (labelChanged and 3) != 2)) {
                                UiTextKt.Text__4IGK_g("Secret", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, textComposer, 6, 0, 65534)
                            } else {
                                textComposer.skipToGroupEnd()
                            }
                        },
                        composer1
                    ),
                    null, null,
                    Thread_jvmKt.rememberComposableLambda(
                        -671169495,
                        { hintComposer: Composer, hintChanged: Int ->
                            val textComposer = hintComposer as GapComposer
                            if (textComposer.shouldExecute(hintChanged and 1, (hintChanged and 3) != 2)) {
                                UiTextKt.Text__4IGK_g("可选", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, textComposer, 6, 0, 65534)
                            } else {
                                textComposer.skipToGroupEnd()
                            }
                        },
                        composer1
                    ),
                    false, null, null, null, false, 0, 0, null, null,
                    composer1, 1573248, 384, 8384440
                )
                // The access token field only appears once a secret is set
                if (!secretState.value.isBlank()) {
                    // This group is nested inside the secret group. The first non-blank secret
                    // character makes the access token field appear, and blanking the secret hides
                    // it again while its stored value stays.
                    composer1.startReplaceGroup(-52552826)
                    val accessToken = accessTokenState.value
                    val accessTokenModifier = SizeKt.fillMaxWidth(companion, 1.0f)
                    val accessTokenChanged = composer1.changedInstance(context) or composer1.changed(selectedEngine) or
                        composer1.changed(preferOnline)
                    var onAccessTokenChange = composer1.rememberedValue()
                    if (accessTokenChanged || onAccessTokenChange === empty) {
                        onAccessTokenChange = { newAccessToken: String ->
                            accessTokenState.value = newAccessToken
                            PluginEntries.`OnlineSpeechApiSection$save`(
                                OnlineSpeechApi, context, urlState, apiKeyState, modelState, appIdState, secretState,
                                accessTokenState, statusState, apiReady, selectedEngine, preferOnline
                            )
                        }
                        composer1.updateRememberedValue(onAccessTokenChange)
                    }
                    CardKt.OutlinedTextField(
                        accessToken, onAccessTokenChange as (String) -> Unit, accessTokenModifier, false, false, null,
                        Thread_jvmKt.rememberComposableLambda(
                            -957171337,
                            { labelComposer: Composer, labelChanged: Int ->
                                val textComposer = labelComposer as GapComposer
                                if (textComposer.shouldExecute(labelChanged and 1, (labelChanged and 3) != 2)) {
                                    UiTextKt.Text__4IGK_g("Access Token", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, textComposer, 6, 0, 65534)
                                } else {
                                    textComposer.skipToGroupEnd()
                                }
                            },
                            composer1
                        ),
                        Thread_jvmKt.rememberComposableLambda(
                            922355286,
                            { placeholderComposer: Composer, placeholderChanged: Int ->
                                val textComposer = placeholderComposer as GapComposer
                                if (textComposer.shouldExecute(placeholderChanged and 1, (placeholderChanged and 3) != 2)) {
                                    UiTextKt.Text__4IGK_g("可选", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, textComposer, 6, 0, 65534)
                                } else {
                                    textComposer.skipToGroupEnd()
                                }
                            },
                            composer1
                        ),
                        null, null, false, null, null, null, false, 0, 0, null, null,
                        composer1, 14156160, 0, 8388408
                    )
                    composer1.end(false)
                } else {
                    composer1.startReplaceGroup(-52354860)
                    composer1.end(false)
                }
                // Closes the outer secret group after either inner branch.
                composer1.end(false)
            } else {
                composer1.startReplaceGroup(-52340972)
                composer1.end(false)
            }

            // 状态行 + 测试按钮
            val rowModifier = SizeKt.fillMaxWidth(companion, 1.0f)
            // Status row: children are laid out from the start and centred vertically. The node
            // opened below closes at the end(true) after the test button.
            val rowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, Alignment.CenterVertically, composer1, 48)
            val rowKeyHash = composer1.compositeKeyHashCode.hashCode()
            val rowLocals = composer1.currentCompositionLocalScope()
            val rowMaterialized = ZIndexModifierKt.materializeModifier(composer1, rowModifier)
            composer1.startReusableNode()
            if (composer1.inserting) {
                composer1.createNode(constructor)
            } else {
                composer1.useNode()
            }
            Updater.set_impl(composer1, rowPolicy, setMeasurePolicy)
            Updater.set_impl(composer1, rowLocals, setLocals)
            Updater.set_impl(composer1, rowKeyHash, setKeyHash)
            Updater.reconcile_impl(composer1, applyOnDeactivated)
            Updater.set_impl(composer1, rowMaterialized, setModifier)
            // The status colour uses startsWith, not equality. "可用" and any status beginning with
            // it get the primary colour, while "不可用" gets onSurfaceVariant.
            val statusText = "状态：" + statusState.value
            // Typography and the colour scheme are read from their composition locals, so theme
            // changes recompose this row.
            val bodyMedium = (composer1.consume(TypographyKt.LocalTypography) as Typography).bodyMedium
            val statusColor = if (statusState.value.startsWith("可用")) {
                // Both branches open a keyed group around their consume call and share the single
                // end(false) below. The slot layout stays consistent whichever colour is chosen.
                composer1.startReplaceGroup(1368148665)
                (composer1.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary
            } else {
                composer1.startReplaceGroup(1368149922)
                (composer1.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant
            }
            composer1.end(false)
            // The status text takes weight 1 with fill, so it uses the width left over after the
            // test button, which stays at the row's end.
            UiTextKt.Text__4IGK_g(
                statusText, TestTagKt.testTag(LayoutWeightElement(1.0f, true), "speech-api-status"),
                statusColor, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyMedium, composer1, 0, 0,
                65528
            )
            // Testing needs apiReady and no test already running. isTesting also disables the
            // preset button above.
            val testEnabled = !isTesting.value && apiReady.value
            val testModifier = TestTagKt.testTag(companion, "speech-api-test")
            // Unlike the field callbacks, this one is also keyed on scope, because it launches
            // into it.
            val testChanged = composer1.changedInstance(context) or composer1.changed(selectedEngine) or
                composer1.changed(preferOnline) or composer1.changedInstance(scope)
            var onTest = composer1.rememberedValue()
            if (testChanged || onTest === empty) {
                // isTesting is set synchronously before the coroutine starts, so the buttons it
                // controls disable on the next recomposition.
                onTest = {
                    isTesting.value = true
                    scope.launch {
                        try {
                            // Field values are read as the coroutine makes the call, so edits made
                            // while the test runs are not picked up by it. secretState is not
                            // passed.
                            val ok = OnlineSpeechApi.testConnection(
                                context, urlState.value, apiKeyState.value,
                                modelName = modelState.value,
                                appId = appIdState.value, accessToken = accessTokenState.value
                            )
                            // A false result and any thrown Exception both end as "不可用".
                            // Cancellation of scope is an Exception too and lands in the catch.
                            statusState.value = if (ok) "可用" else "不可用"
                        } catch (_: Exception) {
                            statusState.value = "不可用"
                        }
                        // Runs after either branch and re-enables the test and preset buttons.
                        isTesting.value = false
                    }
                }
                composer1.updateRememberedValue(onTest)
            }
            CardKt.OutlinedButton(
                onTest as () -> Unit, testModifier, testEnabled, null, null, null, null,
                Thread_jvmKt.rememberComposableLambda(
                    886166148,
                    { _: RowScope, buttonComposer: Composer, buttonChanged: Int ->
                        val textComposer = buttonComposer as GapComposer
                        if (textComposer.shouldExecute(buttonChanged and 1, (buttonChanged and 0x11) != 16)) {
                            UiTextKt.Text__4IGK_g("检测连接", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, textComposer, 6, 0, 65534)
                        } else {
                            textComposer.skipToGroupEnd()
                        }
                    },
                    composer1
                ),
                composer1, 805306416, 504
            )
            // Closes the status row.
            composer1.end(true)
            // The hint text follows showAppFields, like the field labels, and sits in the padded
            // column below the row.
            val hint = if (showAppFields) "新版填 API Key。旧版在接口配置里填写 App ID 和 Access Token。" else "密钥保存在本机。检测连接会向所选服务发送一秒测试静音。"
            val bodySmall = (composer1.consume(TypographyKt.LocalTypography) as Typography).bodySmall
            UiTextKt.Text__4IGK_g(
                hint, null,
                (composer1.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L, null, null,
                0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer1, 0, 0, 65530
            )
            // Closes the padded column. The engine picker and the switch below are emitted
            // straight into the caller's column, outside the 16 dp padding and 8 dp spacing.
            composer1.end(true)

            // 插件引擎选择
            if (plugins.isNotEmpty()) {
                // The engine picker appears only when at least one plugin exists. The built-in
                // entry comes first, followed by one entry per plugin in list order.
                composer1.startReplaceGroup(600619954)
                val builtinIcon = _FileSystems.getGraphicEq()
                // "builtin:online_speech" is the built-in entry's engine id. The subtitle and the
                // "正在用" trailing text mark it when it is the selected engine.
                val builtinSubtitle = if (selectedEngine.value == "builtin:online_speech")
                    "在线语音用这一路" else "点一下改用这一路"
                val builtinTrailing = if (selectedEngine.value == "builtin:online_speech") "正在用" else null
                val builtinChanged = composer1.changed(selectedEngine) or composer1.changedInstance(context) or
                    composer1.changedInstance(plugins) or composer1.changed(preferOnline)
                var onUseBuiltin = composer1.rememberedValue()
                if (builtinChanged || onUseBuiltin === empty) {
                    // Choosing the built-in entry also forces preferOnline to true before the
                    // engine id is saved.
                    onUseBuiltin = {
                        selectedEngine.value = "builtin:online_speech"
                        preferOnline.value = true
                        saveEngine(context, "builtin:online_speech")
                    }
                    composer1.updateRememberedValue(onUseBuiltin)
                }
                PluginEntries.SettingsItem(
                    builtinIcon, "上面填的接口", builtinSubtitle, onUseBuiltin as () -> Unit,
                    false, builtinTrailing, null, null, composer1, 48, 208
                )
                // Callbacks are remembered inside a loop without keys, so slots are matched by
                // position. changed(id) rebuilds a callback when a different plugin id lands at
                // that position, for example after the list is reordered.
                for (plugin in plugins) {
                    val id = plugin.first
                    val selected = id == selectedEngine.value
                    val pluginIcon = _FileSystems.getGraphicEq()
                    val title = pluginLabels[id] ?: id
                    // An unselected plugin offers to switch to it. A selected one reports ready
                    // when OnlineSpeechApiSection$routeReady accepts its id with the current
                    // apiReady, and otherwise shows the setup instruction.
                    val subtitle = when {
                        !selected -> "点一下改用这个插件"
                        PluginEntries.`OnlineSpeechApiSection$routeReady`(plugins, apiReady, id) -> "在线语音用这个插件"
                        else -> "先在「扩展 › 插件」里这个插件的页面填好接口"
                    }
                    val trailing = if (selected) "正在用" else null
                    val pluginChanged = composer1.changed(selectedEngine) or composer1.changedInstance(context) or
                        composer1.changedInstance(plugins) or composer1.changed(preferOnline) or composer1.changed(id)
                    var onUsePlugin = composer1.rememberedValue()
                    if (pluginChanged || onUsePlugin === empty) {
                        // Selecting a plugin always records it in selectedEngine and as the proxy
                        // plugin, but what gets saved depends on routeReady at click time.
                        // Example: routeReady true saves "builtin:online_speech" and sets
                        // preferOnline to true. routeReady false saves the plugin id itself and
                        // leaves preferOnline as it was.
                        onUsePlugin = {
                            selectedEngine.value = id
                            PluginEntries.setOnlineSpeechProxyPlugin(context, id)
                            if (PluginEntries.`OnlineSpeechApiSection$routeReady`(plugins, apiReady, id)) {
                                preferOnline.value = true
                                saveEngine(context, "builtin:online_speech")
                            } else {
                                saveEngine(context, id)
                            }
                        }
                        composer1.updateRememberedValue(onUsePlugin)
                    }
                    PluginEntries.SettingsItem(
                        pluginIcon, title, subtitle, onUsePlugin as () -> Unit, false, trailing, null, null,
                        composer1, 0, 208
                    )
                }
                composer1.end(false)
            } else {
                composer1.startReplaceGroup(601350314)
                composer1.end(false)
            }

            // 在线优先开关
            if (PluginEntries.`OnlineSpeechApiSection$routeReady`(plugins, apiReady, selectedEngine.value)) {
                composer1.startReplaceGroup(-1227526207)
                val toggleIcon = _FileSystems.getGraphicEq()
                val checked = preferOnline.value
                val toggleChanged = composer1.changed(preferOnline) or composer1.changedInstance(context) or
                    composer1.changed(selectedEngine)
                var onCheckedChange = composer1.rememberedValue()
                if (toggleChanged || onCheckedChange === empty) {
                    // Toggling writes preferOnline and saves the current selectedEngine value as
                    // the engine.
                    onCheckedChange = { isChecked: Boolean ->
                        preferOnline.value = isChecked
                        saveEngine(context, selectedEngine.value)
                    }
                    composer1.updateRememberedValue(onCheckedChange)
                }
                PluginEntries.SettingsToggleItem(
                    toggleIcon, "优先使用在线语音", "在线识别失败时改用本地模型", checked,
                    onCheckedChange as (Boolean) -> Unit, null, false, null, null, null, null, null,
                    composer1, 432, 0, 4064
                )
                composer1.end(false)
            } else {
                composer1.startReplaceGroup(601740170)
                composer1.end(false)
            }
        } else {
            // On a skipped composition the earlier output stays in place and no callbacks are
            // rebuilt.
            composer1.skipToGroupEnd()
        }
    }

}
