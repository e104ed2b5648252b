/*
 * Gathers several settings-screen handlers into one callable class: search edits, speech model
 * choice, plugin config teardown, the plugin market list, plugin switches, appearance choice, SMS
 * permission results and backdrop drawing. Each secondary constructor either fixes a classId or
 * takes one, and moves its arguments into the four slots. invoke then casts those slots, and its
 * single argument p1, to the types that branch expects. The caller must pass the p1 type the
 * chosen branch casts to. Every branch returns Unit except the disposal branch, which returns the
 * onDispose result.
 */
package com.melrorio.xime.ui.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.melrorio.xime.plugin.PluginConfigStoreImpl
import com.melrorio.xime.plugin.core.model.PluginInfo
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.speech.AsrModelManager
import com.melrorio.xime.speech.SpeechModelSelection
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.ui.i18n.UiTranslations
import com.melrorio.xime.ui.theme.BackgroundImageSlot
import com.melrorio.xime.ui.theme.GlassTopFeatherSource
import com.melrorio.xime.ui.theme.SharedKeyboardBackdrop
import com.melrorio.xime.ui.theme.drawUnderTopFeather
import com.melrorio.xime.update.ReleaseNote
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.viewmodel.PluginMarketState
import com.melrorio.xime.viewmodel.PluginMarketViewModel
import com.melrorio.xime.viewmodel.PluginsSettingsViewModel
import com.melrorio.xime.viewmodel.ThemeSettingsViewModel
import com.melrorio.xime.viewmodel.ThemeUiState

import kotlinx.coroutines.CoroutineScope

/**
 * One function object that does one of eight jobs, picked by classId. Its four captured values sit
 * in untyped slots and are cast only when invoke runs. A value of the wrong type in a slot
 * therefore fails with ClassCastException on the first call, not at construction.
 */
class SettingsSearchCallback private constructor(
    val classId: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
) : (Any?) -> Any? {

    /**
     * Fixes classId 8 and reorders the arguments, so the context lands in second, enabledState in
     * third and promptState in fourth, matching the casts in branch 8.
     */
    constructor(
        launcher: ManagedActivityResultLauncher<*, *>,
        promptState: MutableState<*>,
        context: Context,
        enabledState: MutableState<*>,
    ) : this(8, launcher, context, enabledState, promptState)

    /**
     * Moves the leading state argument to the fourth slot. The other three keep their order, and
     * classId picks the branch.
     */
    constructor(
        state: MutableState<*>,
        first: Any?,
        second: Any?,
        third: Any?,
        classId: Int,
    ) : this(classId, first, second, third, state)


    /**
     * Fixes classId 9, which has no branch of its own and so reaches the else branch. The slot is
     * stored third and the position state fourth, as that branch reads them.
     */
    constructor(
        backdrop: SharedKeyboardBackdrop,
        source: GlassTopFeatherSource?,
        positionState: MutableState<*>,
        slot: BackgroundImageSlot,
    ) : this(9, backdrop, source, slot, positionState)

    /**
     * Gives the same slot layout as the state-first constructor: the state goes to the fourth slot
     * and the other three keep their order.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        state: MutableState<*>,
        classId: Int,
    ) : this(classId, first, second, third, state)

    /**
     * Picks the branch on every call by classId. Each branch casts p1 to its own type, so a
     * mismatched argument throws ClassCastException here.
     */
    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> { // Search field value change
                val t = first as UiTranslations
                val committedQuery = second as String
                val onQueryChanged = third as (String) -> Unit
                val internalQueryState = fourth as MutableState<TextFieldValue>

                val legacyFieldValue = p1 as TextFieldValue
                // The raw field value is stored on every edit, even when the derived query stays
                // the same, so the text field always shows what was typed.
                internalQueryState.value = legacyFieldValue
                // The query is derived from the text together with its composition range.
                val legacyQuery =
                    searchTextFor(
                        legacyFieldValue.annotatedString.text,
                        legacyFieldValue.composition,
                        t,
                    )
                // Fires onQueryChanged only on a real change. If the committed query is "ab" and
                // the new value still yields "ab", as after a cursor move, no callback runs.
                if (legacyQuery != committedQuery) onQueryChanged(legacyQuery)
                Unit
            }
            1 -> { // Speech model selection for a language
                val storageModelManager = first as AsrModelManager
                val storageInputLanguage = second as InputLanguage
                val storageSelectedPrimaryLabels = third as SnapshotStateMap<InputLanguage, String>
                val storageDeleteFailedState = fourth as MutableState<String?>
                val targetPrimaryId = p1 as String

                // The current selection is read before setModel so that its correction setting can
                // be carried over to the new primary model.
                val currentSelection = storageModelManager.getSelectedModelId(storageInputLanguage)
                // An unknown id throws IllegalArgumentException before setModel runs, so a bad
                // choice leaves the stored model unchanged.
                require(targetPrimaryId in SpeechModelSelection.primaryIds)
                val preservedCorrection = SpeechModelSelection.hasCorrection(currentSelection)
                val target = SpeechModelSelection.withCorrection(targetPrimaryId, preservedCorrection)
                storageModelManager.setModel(target, storageInputLanguage)

                // The label is read back from the manager rather than taken from target, so the
                // map shows what the manager actually stored. Any earlier delete-failure message
                // is then cleared.
                storageSelectedPrimaryLabels[storageInputLanguage] = storageModelManager.getSelectedModelId(storageInputLanguage)
                storageDeleteFailedState.value = null
                Unit
            }
            2 -> { // Plugin config form disposal
                val pluginCfgDataStore = first as PluginConfigStoreImpl
                val pluginCfgPluginId = second as String
                val pluginCfgLifecycleOwner = third as Context
                val pluginCfgLifecycle = fourth as MutableState<Boolean>

                (p1 as DisposableEffectScope).onDispose {
                    // Runs when the effect leaves composition. The lifecycle flag is cleared
                    // before validation, and the DisposableEffectResult from onDispose becomes the
                    // return value of invoke.
                    pluginCfgLifecycle.value = false
                    PluginConfigValidation.validateAndDisable(pluginCfgDataStore, pluginCfgPluginId, pluginCfgLifecycleOwner)
                }
            }
            3 -> { // Plugin market list content
                val marketViewModel = first as PluginMarketViewModel
                val marketPendingInstall = second as MutableState<Any?>
                val marketPendingRemove = third as MutableState<Any?>
                val marketState = fourth as MutableState<PluginMarketState>
                (p1 as LazyListScope).apply {
                    // A leading spacer item is always emitted, even when the list below it is
                    // empty.
                    item { Spacer(Modifier.height(8.dp)) }

                    // The empty-state block appears only when there are no plugins and no refresh
                    // is running. During a refresh with an empty list, only the spacer shows.
                    if (marketState.value.plugins.isEmpty() && !marketState.value.refreshing) {
                        item {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 40.dp)
                                    .testTag("PLUGIN_EMPTY_STATE"),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Text(
                                    text = "当前插件源暂无插件",
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                Spacer(Modifier.height(8.dp))
                                Text(
                                    text = "在插件源管理中添加或切换插件源",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                Spacer(Modifier.height(16.dp))
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    OutlinedButton(onClick = { marketViewModel.selectSource(DEFAULT_SOURCE.id) }) {
                                        Text("使用默认源")
                                    }
                                    Button(onClick = { marketViewModel.refresh() }) {
                                        Text("重新检查")
                                    }
                                }
                            }
                        }
                    }

                    // Items are keyed by plugin id, so ids must be unique within the list. The
                    // install and remove callbacks only record the plugin in the pending states;
                    // they do not act on it here.
                    items(marketState.value.plugins, key = { it.id }) { plugin ->
                        PluginCatalogCard(
                            plugin = plugin,
                            downloading = plugin.id in marketState.value.downloading,
                            onInstall = { marketPendingInstall.value = plugin },
                            onRemove = { marketPendingRemove.value = plugin },
                        )
                    }

                    // The catalogue address footer is added only for a non-blank source string.
                    if (marketState.value.source.isNotBlank()) {
                        item {
                            Text(
                                text = "目录地址：${marketState.value.source}",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
                Unit
            }
            4 -> { // Plugin enable switch
                val pluginPendingSmsPermissionEnable = first as (Boolean, Any?) -> Unit
                val pluginSettingsViewModel = second as PluginsSettingsViewModel
                val pluginToEnableVerificationCode = third as PluginInfo
                val pluginGrantSmsPermission = fourth as MutableState<Boolean>

                val enabled = p1 as Boolean
                // The callee gets the new switch value and a deferred action, and decides whether
                // and when that action runs. The action applies the enabled state through the view
                // model and clears the permission-grant flag.
                pluginPendingSmsPermissionEnable(
                    enabled,
                    {
                        pluginSettingsViewModel.setEnabled(pluginToEnableVerificationCode, enabled)
                        pluginGrantSmsPermission.value = false
                    },
                )
                Unit
            }
            7 -> { // Appearance selection
                val themeViewModel = first as ThemeSettingsViewModel
                val themeContext = second as Context
                val onThemeApplied = third as () -> Unit
                val themeUiState = fourth as State<ThemeUiState>

                val colorTheme = p1 as String
                // Themes are refreshed on every selection, including a re-selection of the current
                // theme.
                themeViewModel.refreshThemes()
                // setColorTheme and its error handling run only when the chosen theme differs from
                // the current colour theme. Choosing the current one only runs onThemeApplied.
                if (themeUiState.value.colorTheme != colorTheme) {
                    try {
                        themeViewModel.setColorTheme(colorTheme)
                        onThemeApplied()
                    } catch (e: RuntimeException) {
                        // Only a RuntimeException from setColorTheme or onThemeApplied is caught.
                        // In that case onThemeApplied does not complete, the failure is logged and
                        // a long toast is shown. Any other throwable propagates to the caller.
                        FileLogger.e("Appearance", "Appearance change failed", e)
                        Toast.makeText(
                            themeContext,
                            UiTexts.text(themeContext, "图标切换失败，未保存此次选择，请重试"),
                            Toast.LENGTH_LONG,
                        ).show()
                    }
                } else {
                    onThemeApplied()
                }
                Unit
            }
            8 -> { // SMS permission result
                val permissionLauncher = first as ManagedActivityResultLauncher<String, Boolean>
                val pluginNeedsSmsSnapshot = fourth as MutableState<Boolean>
                val shellSmsLifecycleOwner = second as Context
                val shellSmsEnablePluginId = third as MutableState<Boolean>

                val granted = p1 as Boolean
                // The prompt flag is cleared first, whatever the result, so the prompt closes
                // before any further request.
                pluginNeedsSmsSnapshot.value = false
                // When the user agreed but RECEIVE_SMS is not yet held, the system permission
                // request is launched and nothing is enabled yet.
                if (granted &&
                    ContextCompat.checkSelfPermission(shellSmsLifecycleOwner, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                ) {
                    permissionLauncher.launch(Manifest.permission.RECEIVE_SMS)
                } else {
                    // Otherwise the granted value is applied directly. For example, false disables
                    // the plugin, and true with the permission already held enables it.
                    PluginEntries.`VerificationCodeSettings$setEnabled`(shellSmsLifecycleOwner, granted, shellSmsEnablePluginId)
                }
                Unit
            }
            else -> { // Keyboard backdrop drawn under the top feather
                val topFeatherGlassEnabled = first as SharedKeyboardBackdrop
                val topFadeSource = second as GlassTopFeatherSource?
                val visibleContentTopPx = third as BackgroundImageSlot
                val surfacePositionInRoot = fourth as MutableState<Offset>

                val drawScope = p1 as ContentDrawScope
                // Drawing the backdrop is skipped at zero opacity. The content below is still
                // drawn either way.
                if (topFeatherGlassEnabled.opacity > 0f) {
                    val contentTopRoot = topFadeSource?.top?.value
                    // Converts the feather top from root coordinates to this surface's
                    // coordinates. A source top of 120 with the surface at y 40 gives 80. A null
                    // source gives a null top and a feather height of 0.
                    val visibleTopFadePx = contentTopRoot?.minus(surfacePositionInRoot.value.y)
                    drawScope.drawUnderTopFeather(
                        topPx = visibleTopFadePx,
                        featherPx = topFadeSource?.heightPx ?: 0f,
                    ) {
                        topFeatherGlassEnabled.drawPlacement(this, visibleContentTopPx, surfacePositionInRoot.value)
                    }
                }
                // Content is drawn after the backdrop, so it always sits on top of it.
                drawScope.drawContent()
                Unit
            }
        }
    }
}
