/*
 * Thirty bodies share this Function2, and classId chooses one. first and second hold the two
 * captured values, which each id casts to its own types, so an instance works only when its id
 * matches what it was built with. Most ids read the invoke arguments as a composer and changed
 * bits, then either emit a small piece of UI or let the composer skip to the group end. Ids 1, 2,
 * 4, 8, 10, 11, 22, 24 to 27 and the fallback call a named composable again with the captured
 * values. Ids 9 and 18 are plain callbacks: one edits a preferences string set and the other
 * replaces a map state.
 */
package com.melrorio.xime.ui.settings

import ai.onnxruntime.`MapInfo$$ExternalSyntheticOutline0`
import android.content.Context
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.AppBarKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.ExitUntilCollapsedScrollBehavior
import androidx.compose.material3.`SliderDefaults$$ExternalSyntheticLambda3`
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.platform.TestTagKt
import coil.request.`CachePolicy$EnumUnboxingLocalUtility`
import com.melrorio.xime.`CustomLayoutActivityKt$$ExternalSyntheticLambda26`
import com.melrorio.xime.keyboard.KeyboardPanelLaunch
import com.melrorio.xime.model.`InputPlan$$ExternalSyntheticOutline0`
import com.melrorio.xime.model.SetupFacts
import com.melrorio.xime.plugin.core.model.PluginInfo
import com.melrorio.xime.settings.BackgroundMotionSpeed
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.KeyGapLightConfig
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.keyboard.DoublePinyinKeyHintsKt
import com.melrorio.xime.ui.keyboard.SideSymbolTarget
import com.melrorio.xime.ui.theme.KeyShape
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.ui.theme.LiquidGlassStrength
import com.melrorio.xime.ui.theme.VisualStyles
import com.melrorio.xime.viewmodel.CustomPhraseUiState
import com.melrorio.xime.viewmodel.CustomPhraseViewModel
import com.melrorio.xime.viewmodel.ModelItemState
import com.melrorio.xime.viewmodel.ModelManagementViewModel
import com.melrorio.xime.viewmodel.SchemaMarketUiState
import com.melrorio.xime.viewmodel.SchemaMarketViewModel
import java.util.Collections
import kotlin.UnsignedKt
import kotlin.collections.MapsKt__MapsKt
import kotlin.text.`Regex$$ExternalSyntheticLambda1`
import okio.internal.`ResourceFileSystem$$ExternalSyntheticLambda0`

/* Shared two-argument body; classId selects which one runs. */
class DeviceHostPanelKtExternalSyntheticLambda6(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val classId: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * Takes an extra Int between the captured values and the id and drops it. classId is still the
     * last argument.
     */
    constructor(first: Any?, second: Any?, ignored: Int, classId: Int) : this(first, second, classId)

    /**
     * Returns Unit for every id. What the two arguments mean depends on the id, as each branch's
     * casts show.
     */
    override fun invoke(firstArg: Any?, secondArg: Any?): Any? {
        val empty = Composer.Companion.Empty
        val companion = Modifier.Companion
        when (classId) {
            // QR content: a centered column spaced 8 dp. It holds the bitmap at 240 dp on a white
            // background, followed by a line built from the remaining seconds.
            0 -> {
                val bitmap = first as AndroidImageBitmap
                val secondsState = second as MutableIntState
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                // The body runs when the low two change bits are not 2 or when the composer is not
                // skipping; otherwise skipToGroupEnd keeps the earlier output. Every branch below
                // that checks changed uses this same test.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val centerHorizontally = Alignment.Companion.CenterHorizontally
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.SpacedAligned(8.0f, true,
                        `Arrangement$$ExternalSyntheticLambda1`(2)), centerHorizontally, composer, 54)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, companion)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    ImageKt.Image_5h_nEew(bitmap, "\u8fde\u63a5\u4e8c\u7ef4\u7801",
                        TestTagKt.testTag(ImageKt.background_bw27NRU(SizeKt.size_3ABfNKs(companion, 240.0f),
                            Color.White, ColorKt.RectangleShape), "device-host-qr"), composer, 432, 120)
                    // secondsState.intValue is read during composition, so each change to the
                    // count recomposes this text.
                    UiTextKt.Text__4IGK_g(`InputPlan$$ExternalSyntheticOutline0`.m(secondsState.intValue,
                        " \u79d2\u5185\u6709\u6548\uff0c\u53ea\u80fd\u4f7f\u7528\u4e00\u6b21"),
                        null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium, composer, 0,
                        0, 65534)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Calls MotionSpeedRow again with the captured speed and callback. secondArg is
            // ignored, and the change bits come from Updater.updateChangedFlags. Ids 2, 4, 8, 10,
            // 11, 22, 24 to 27 and the fallback have the same shape with other targets.
            1 -> {
                val speed = first as BackgroundMotionSpeed
                val onChange = second as Function1<*, *>
                val composer = firstArg as Composer
                AboutScreenKt.MotionSpeedRow(speed, onChange, composer, Updater.updateChangedFlags(1))
            }
            // Same shape as id 1, calling SampleStrip with a look and its composable content.
            2 -> {
                val look = first as SampleLook
                val content = second as ComposableLambdaImpl
                val composer = firstArg as Composer
                CandidateBarSampleKt.SampleStrip(look, content, composer, Updater.updateChangedFlags(49))
            }
            // A text button whose click callback captures the action from first and the state from
            // second. The callback is rebuilt only when action changes.
            3 -> {
                val action = second.let { first as Function0<*> }
                val state = second as MutableState<*>
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val actionChanged = composer.changed(action)
                    var onClick = composer.rememberedValue()
                    if (actionChanged || onClick === empty) {
                        onClick = `CustomLayoutActivityKt$$ExternalSyntheticLambda26`(action, state, 16)
                        composer.updateRememberedValue(onClick)
                    }
                    CardKt.TextButton(onClick as Function0<*>, null, false, null, null, null,
                        DoublePinyinSettingsScreenKt.`lambda$1529897846`, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Same shape as id 1, calling CustomPhraseTabContent with the view model and its UI
            // state.
            4 -> {
                val model = first as CustomPhraseViewModel
                val uiState = second as CustomPhraseUiState
                val composer = firstArg as Composer
                GuideText.CustomPhraseTabContent(model, uiState, composer, Updater.updateChangedFlags(9))
            }
            // The add button shows only while the tab index is 0. Any other index opens an empty
            // group with a different key, so the button leaves composition when the tab changes.
            5 -> {
                val model = first as CustomPhraseViewModel
                val tabState = second as MutableIntState
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (tabState.intValue == 0) {
                        composer.startReplaceGroup(-842140065)
                        // The add callback captures model and is rebuilt when the model instance
                        // changes.
                        val modelChanged = composer.changedInstance(model)
                        var onAdd = composer.rememberedValue()
                        if (modelChanged || onAdd === empty) {
                            onAdd = `ResourceFileSystem$$ExternalSyntheticLambda0`(14, model)
                            composer.updateRememberedValue(onAdd)
                        }
                        CardKt.FloatingActionButton_X_z6DiA(onAdd as Function0<*>, null, null,
                            (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary, 0L, null,
                            DoublePinyinSettingsScreenKt.`_lambda$_1486246739`, composer, 12582912)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-841808520)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Label for one double-pinyin final: its display label, a fixed separator, then the
            // key in upper case, or a question mark when the key is null. For example, key 'q'
            // ends the label with 'Q'.
            6 -> {
                val finalKey = first as String
                val key = second as Char?
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    UiTextKt.Text__4IGK_g(DoublePinyinKeyHintsKt.doublePinyinFinalLabel(finalKey) + " \u00b7 " +
                        (if (key != null) Character.toUpperCase(key) else "?").toString(), null,
                        0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0,
                        131070)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Text button whose callback captures the model and the state. It is rebuilt only when
            // the model instance changes.
            7 -> {
                val model = first as HandwritingTrainingViewModel
                val state = second as MutableState<*>
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val modelChanged = composer.changedInstance(model)
                    var onClick = composer.rememberedValue()
                    if (modelChanged || onClick === empty) {
                        onClick = `HandwritingTrainingScreenKt$$ExternalSyntheticLambda19`(model, state, 0)
                        composer.updateRememberedValue(onClick)
                    }
                    CardKt.TextButton(onClick as Function0<*>, null, false, null, null, null,
                        DoublePinyinSettingsScreenKt.`lambda$992540865`, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Same shape as id 1, calling PassthroughAppsSection with the app set and the toggle
            // callback.
            8 -> {
                val apps = first as Set<*>
                val onToggle = second as Function2<*, *, *>
                val composer = firstArg as Composer
                GuideText.PassthroughAppsSection(apps, onToggle, composer, Updater.updateChangedFlags(1))
            }
            // Toggle callback for a passthrough app: firstArg is the package name and secondArg is
            // whether it is checked. Nothing is composed here.
            9 -> {
                val context = first as Context
                val appsState = second as MutableState<Any?>
                val packageName = firstArg as String
                val checked = secondArg as Boolean
                // The stored set is copied before editing, because the instance returned by
                // SharedPreferences must not be modified. A missing set starts as an empty
                // LinkedHashSet.
                val prefsPublic = SettingsPreferences.getPrefsPublic(context)
                val stringSet = prefsPublic.getStringSet("hardware_keyboard_passthrough_apps", null)
                val apps: MutableSet<String>
                if (stringSet != null) {
                    apps = stringSet.toMutableSet()
                } else {
                    apps = LinkedHashSet()
                }
                // Checking adds the package and unchecking removes it. Adding a name already
                // present, or removing one that is absent, leaves the set unchanged. For example,
                // {a} with b checked becomes {a, b}.
                if (checked) {
                    apps.add(packageName)
                } else {
                    apps.remove(packageName)
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                prefsPublic.edit().putStringSet("hardware_keyboard_passthrough_apps", apps).apply()
                // appsState is then replaced with whatever UnsignedKt.read returns for the
                // context.
                appsState.value = UnsignedKt.read(context)
            }
            // Same shape as id 1, calling KeyGapLightDetailSettings with the config and its change
            // callback.
            10 -> {
                val config = first as KeyGapLightConfig
                val onChange = second as Function1<*, *>
                val composer = firstArg as Composer
                GuideText.KeyGapLightDetailSettings(config, onChange, composer, Updater.updateChangedFlags(1))
            }
            // Same shape as id 1, calling KeyboardPanelSettingsContent with the panel and the back
            // callback.
            11 -> {
                val panel = first as KeyboardPanelLaunch.Panel
                val onBack = second as Function0<*>
                val composer = firstArg as Composer
                GuideText.KeyboardPanelSettingsContent(panel, onBack, composer, Updater.updateChangedFlags(7))
            }
            // Error state for the schema market: a centered column with the error message in the
            // error color, a 12 dp spacer and a retry button.
            12 -> {
                val model = first as SchemaMarketViewModel
                val uiState: State<*> = second as MutableState<*>
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val centerHorizontally = Alignment.Companion.CenterHorizontally
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, centerHorizontally, composer, 48)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, companion)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    // A null errorMessage falls back to a fixed label. Reading uiState.value here
                    // makes the text follow state changes.
                    val errorMessage = (uiState.value as SchemaMarketUiState).errorMessage
                    UiTextKt.Text__4IGK_g(errorMessage ?: "\u52a0\u8f7d\u5931\u8d25", null,
                        (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error, 0L, null, null,
                        0L, null, null, 0L, 0, false, 0, 0, null,
                        (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium, composer, 0,
                        0, 65530)
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 12.0f))
                    // The retry callback captures the model and is rebuilt when the model instance
                    // changes.
                    val modelChanged = composer.changedInstance(model)
                    var onRetry = composer.rememberedValue()
                    if (modelChanged || onRetry === empty) {
                        onRetry = `MarketHubScreenKt$$ExternalSyntheticLambda29`(model, 1)
                        composer.updateRememberedValue(onRetry)
                    }
                    CardKt.Button(onRetry as Function0<*>, null, false, null, null, null, null, null,
                        `ComposableSingletons$SettingsSearchKt`.`lambda$737509001`, composer, 805306368, 510)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Network access section for a plugin, inside a column padded 16 dp.
            13 -> {
                val info = first as PluginInfo
                val hosts = second as List<*>
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val columnModifier = OffsetKt.padding_3ABfNKs(companion, 16.0f)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top,
                        Alignment.Companion.Start, composer, 0)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, columnModifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    val id = info.id
                    val name = info.name
                    // A plugin with an empty name is shown by its id instead. For example, name ""
                    // with id "p1" passes "p1" as the display name.
                    PluginsSettingsScreenKt.NetworkAccessSection(id, if (name.length == 0) info.id else name, hosts,
                        null, false, composer, 0, 24)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Top app bar with a fixed title, a back icon that uses onBack and an actions slot
            // tied to the model, colored surface with onSurface content.
            14 -> {
                val onBack = first as Function0<*>
                val model = second as ModelManagementViewModel
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val title = `ComposableSingletons$SettingsSearchKt`.`_lambda$_1266680119`
                    // The icon and actions lambdas are remembered by the composer under fixed
                    // keys, so they are not rebuilt on every recomposition.
                    val navigationIcon = Thread_jvmKt.rememberComposableLambda(-921851957,
                        `GlidePracticeKt$$ExternalSyntheticLambda28`(25, onBack), composer)
                    val actions = Thread_jvmKt.rememberComposableLambda(15313908,
                        `SliderDefaults$$ExternalSyntheticLambda3`(24, model), composer)
                    val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
                    AppBarKt.TopAppBar_GHTll3U(title, null, navigationIcon, actions, 0.0f, null,
                        CardKt.topAppBarColors_5tl4gsc((composer.consume(colorSchemeLocal) as ColorScheme).surface,
                            0L, 0L, (composer.consume(colorSchemeLocal) as ColorScheme).onSurface, 0L, composer, 54),
                        composer, 3462, 178)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Delete confirmation text naming the model. Its last part is a newline plus detail
            // when detail is present, and empty when detail is null.
            15 -> {
                val itemState = first as ModelItemState
                val detail = second as String?
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    UiTextKt.Text__4IGK_g(`MapInfo$$ExternalSyntheticOutline0`.m("\u5220\u9664\u300c",
                        itemState.model.name, "\u300d\uff1f\u5220\u9664\u540e\u4e0d\u80fd\u6062\u590d\u3002",
                        if (detail != null) "\n" + detail else ""), null, 0L, 0L, null, null, 0L, null, null, 0L, 0,
                        false, 0, 0, null, null, composer, 0, 0, 131070)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Top app bar whose title comes from the plugin info and whose navigation icon uses
            // onBack. No actions slot is passed.
            16 -> {
                val info = first as PluginInfo
                val onBack = second as Function0<*>
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val title = Thread_jvmKt.rememberComposableLambda(-1970728687,
                        `MarketHubScreenKt$$ExternalSyntheticLambda3`(info, 2), composer)
                    val navigationIcon = Thread_jvmKt.rememberComposableLambda(-446966065,
                        `PluginMarketTabKt$$ExternalSyntheticLambda10`(6, onBack), composer)
                    val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
                    AppBarKt.TopAppBar_GHTll3U(title, null, navigationIcon, null, 0.0f, null,
                        CardKt.topAppBarColors_5tl4gsc((composer.consume(colorSchemeLocal) as ColorScheme).surface,
                            0L, 0L, (composer.consume(colorSchemeLocal) as ColorScheme).onSurface, 0L, composer, 54),
                        composer, 390, 186)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Warning body for a plugin not marked official: a column spaced 8 dp with the plugin
            // name and its source, a fixed caution line and, when present, the description.
            17 -> {
                val info = first as PluginInfo
                val origin = second as Pair<*, *>
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.SpacedAligned(8.0f, true,
                        `Arrangement$$ExternalSyntheticLambda1`(2)), Alignment.Companion.Start, composer, 6)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, companion)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    val name = info.name
                    // origin.first is the source named in the first line. When it is null, a fixed
                    // fallback label is used instead.
                    val source = origin.first as String?
                    UiTextKt.Text__4IGK_g(`CachePolicy$EnumUnboxingLocalUtility`.m("\u63d2\u4ef6\u300c", name,
                        "\u300d\u672a\u88ab\u6807\u8bb0\u4e3a\u5b98\u65b9(",
                        source ?: "\u672a\u77e5\u6765\u6e90", ")\u3002"), null, 0L, 0L, null,
                        null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                    UiTextKt.Text__4IGK_g("\u975e\u5b98\u65b9\u63d2\u4ef6\u53ef\u80fd\u8bbf\u95ee\u60a8\u8f93\u5165\u7684\u5185\u5bb9\u6216\u7f51\u7edc\uff0c\u8bf7\u786e\u8ba4\u6765\u6e90\u53ef\u4fe1\u540e\u518d\u542f\u7528\u3002",
                        null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6,
                        0, 131070)
                    // An empty description skips the extra line. Each case opens its own group so
                    // the two cases keep separate slots.
                    if (info.description.length > 0) {
                        composer.startReplaceGroup(-628982980)
                        val descriptionText = `MapInfo$$ExternalSyntheticOutline0`.m("\u63cf\u8ff0\uff1a",
                            info.description)
                        // The description is drawn in bodySmall with onSurfaceVariant, so it reads
                        // as secondary to the two lines above.
                        val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                        UiTextKt.Text__4IGK_g(descriptionText, null,
                            (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant,
                            0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 0,
                            0, 65530)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-628722828)
                        composer.end(false)
                    }
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Change callback for one entry of a string map: firstArg is the key and secondArg the
            // new value. The captured map is never changed; a new map is stored in the state.
            18 -> {
                val entries = first as Map<*, *>
                val mapState = second as MutableState<Any?>
                val key = firstArg as String
                val value = secondArg as String
                val updated: Map<*, *>
                // An empty value removes the key and keeps the other entries. For example, {a=1,
                // b=2} with key a and value "" gives {b=2}.
                if (value.length == 0) {
                    updated = MapsKt__MapsKt.minus(entries, key)
                } else if (entries.isEmpty()) {
                    updated = Collections.singletonMap(key, value)
                } else {
                    // Otherwise the entries are copied into a LinkedHashMap, keeping their order,
                    // and the key is set or replaced. For example, {a=1} with b=2 gives {a=1,
                    // b=2}.
                    val copy = LinkedHashMap<Any?, Any?>(entries)
                    copy.put(key, value)
                    updated = copy
                }
                // Assigning a new map instance, not changing the old one, is what lets readers of
                // mapState see the update.
                mapState.value = updated
            }
            // Picker for copying symbols into the given corner variant: a caption naming that
            // variant, then one radio row for each other variant.
            19 -> {
                val variant = first as CornerVariant
                val selectedState: State<*> = second as MutableState<*>
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top,
                        Alignment.Companion.Start, composer, 0)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, companion)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    UiTextKt.Text__4IGK_g(`MapInfo$$ExternalSyntheticOutline0`.m("\u9009\u4e00\u5957\u590d\u5236\u5230\u300c",
                        variant.label,
                        "\u300d\uff0c\u8fd9\u4e00\u5957\u7684\u7b26\u53f7\u4f1a\u88ab\u8986\u76d6\u3002"), null,
                        0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall, composer, 0,
                        0, 65534)
                    composer.startReplaceGroup(1677010991)
                    // Every CornerVariant entry except the current one becomes a choice. With
                    // entries A, B and C and variant B, rows appear for A and C.
                    val others = ArrayList<CornerVariant>()
                    val iterator = CornerVariant.entries.iterator()
                    while (iterator.hasNext()) {
                        val entry = iterator.next()
                        if (entry != variant) {
                            others.add(entry)
                        }
                    }
                    for (other in others) {
                        val taggedModifier = TestTagKt.testTag(SizeKt.fillMaxWidth(companion, 1.0f),
                            "symbol-copy:" + other.id)
                        // Each row's select callback is remembered in its own slot and rebuilt
                        // when that row's variant ordinal changes.
                        val otherChanged = composer.changed(other.ordinal)
                        var onSelect = composer.rememberedValue()
                        if (otherChanged || onSelect === empty) {
                            onSelect = `Regex$$ExternalSyntheticLambda1`(other, selectedState, 13)
                            composer.updateRememberedValue(onSelect)
                        }
                        // The whole row is clickable, has 4 dp vertical padding and carries a test
                        // tag made from the variant id.
                        val rowModifier = OffsetKt.`padding_VpY3zN4$default`(ImageKt.`clickable_oSLSa3U$default`(
                            taggedModifier, false, null, null, onSelect as Function0<*>, 15), 0.0f, 4.0f, 1)
                        val centerVertically = Alignment.Companion.CenterVertically
                        val rowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, centerVertically, composer, 48)
                        val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                        val rowLocals = composer.currentCompositionLocalScope()
                        val rowMaterialized = ZIndexModifierKt.materializeModifier(composer, rowModifier)
                        val rowConstructor = ComposeUiNode.Companion.Constructor
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(rowConstructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, rowPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(composer, rowLocals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, rowKeyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                        Updater.set_impl(composer, rowMaterialized, ComposeUiNode.Companion.SetModifier)
                        // The radio button is selected when selectedState holds this row's
                        // variant. It has no click handler of its own; the row handles clicks.
                        CardKt.RadioButton(selectedState.value as CornerVariant == other, null, null, false, null,
                            composer, 48, 60)
                        UiTextKt.Text__4IGK_g(other.label,
                            OffsetKt.`padding_qDBjuR0$default`(companion, 8.0f, 0.0f, 0.0f, 0.0f, 14), 0L, 0L,
                            null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                            (composer.consume(TypographyKt.LocalTypography) as Typography).bodyLarge, composer,
                            48, 0, 65532)
                        composer.end(true)
                    }
                    // Closes the group that wraps the loop, then the column.
                    composer.end(false)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // A vertically scrolling column holding the given body text, a 12 dp spacer, a fixed
            // notice and a text button that uses the URI handler.
            20 -> {
                val body = first as String
                val uriHandler = second as AndroidUriHandler
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val scrollModifier = ImageKt.`verticalScroll$default`(companion,
                        ImageKt.rememberScrollState(composer), 14)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top,
                        Alignment.Companion.Start, composer, 0)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, scrollModifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    UiTextKt.Text__4IGK_g(body, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        null, composer, 0, 0, 131070)
                    OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 12.0f))
                    UiTextKt.Text__4IGK_g("\u6211\u6709\u6743\u8d21\u732e\u8fd9\u4e9b\u6837\u672c\uff0c\u540c\u610f\u6309 CC0 1.0 \u5c06\u5176\u8d21\u732e\u81f3\u516c\u5171\u9886\u57df\u3002\u6837\u672c\u53ef\u516c\u5f00\uff0c\u4efb\u4f55\u4eba\u53ef\u590d\u5236\u3001\u4fee\u6539\u3001\u518d\u53d1\u5e03\u6216\u5546\u7528\u3002\u5df2\u7ecf\u6388\u4e88\u7684\u8bb8\u53ef\u65e0\u6cd5\u64a4\u56de\u3002",
                        null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6,
                        0, 131070)
                    // The open callback captures the URI handler and is rebuilt when the handler
                    // instance changes.
                    val handlerChanged = composer.changedInstance(uriHandler)
                    var onOpen = composer.rememberedValue()
                    if (handlerChanged || onOpen === empty) {
                        onOpen = `AboutScreenKt$$ExternalSyntheticLambda10`(uriHandler, 4)
                        composer.updateRememberedValue(onOpen)
                    }
                    CardKt.TextButton(onOpen as Function0<*>, null, false, null, null, null,
                        `ComposableSingletons$SettingsSearchKt`.`lambda$843685055`, composer, 805306368, 510)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Settings card: a column whose modifier carries a search anchor for the anchor string
            // and the current visual style, with children from the captured content.
            21 -> {
                val anchor = first as String
                val content = second as ComposableLambdaImpl
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val cardModifier = UnsignedKt.`visualMaterial___FCswI$default`(
                        SettingsSearchKt.`settingsSearchAnchor_4j6BHR0$default`(companion, anchor, 6),
                        VisualStyles.getCurrent(), 12.0f, 2, 8)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top,
                        Alignment.Companion.Start, composer, 0)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, cardModifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.Companion.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    // content runs with ColumnScopeInstance as its receiver, so it can use
                    // column-scoped modifiers.
                    content.invoke(ColumnScopeInstance, composer, 6)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Same shape as id 1, calling LiquidGlassStrengthChoice with the strength and its
            // callback.
            22 -> {
                val strength = first as LiquidGlassStrength
                val onChange = second as Function1<*, *>
                val composer = firstArg as Composer
                SettingsIllustrationsKt.LiquidGlassStrengthChoice(strength, onChange, composer,
                    Updater.updateChangedFlags(1))
            }
            // Medium top app bar with only a navigation icon that uses the callback. It is colored
            // from surface and collapses with the given scroll behavior.
            23 -> {
                val behavior = first as ExitUntilCollapsedScrollBehavior
                val callback = second as Function1<*, *>
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val navigationIcon = Thread_jvmKt.rememberComposableLambda(408709800,
                        `SetupGuideScreenKt$$ExternalSyntheticLambda39`(8, callback), composer)
                    val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
                    val surface = (composer.consume(colorSchemeLocal) as ColorScheme).surface
                    val scrolledSurface = (composer.consume(colorSchemeLocal) as ColorScheme).surface
                    val unspecified = Color.Unspecified
                    AppBarKt.MediumTopAppBar_oKE7A98(null, null, navigationIcon, 0.0f, 0.0f, null,
                        CardKt.topAppBarColors_5tl4gsc(surface, scrolledSurface, unspecified,
                            (composer.consume(colorSchemeLocal) as ColorScheme).onSurface, unspecified, composer, 32),
                        behavior, composer, 3078)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Same shape as id 1, calling KeepSection with the items and the title.
            24 -> {
                val items = first as ArrayList<*>
                val title = second as String
                val composer = firstArg as Composer
                PluginEntries.KeepSection(items, title, composer, Updater.updateChangedFlags(1))
            }
            // Same shape as id 1, calling DeviceSection with the setup facts and the action.
            25 -> {
                val facts = first as SetupFacts
                val onAction = second as Function0<*>
                val composer = firstArg as Composer
                PluginEntries.DeviceSection(facts, onAction, composer, Updater.updateChangedFlags(1))
            }
            // Same shape as id 1, calling SideSymbolEditor with the target and its change
            // callback.
            26 -> {
                val target = first as SideSymbolTarget
                val onChange = second as Function1<*, *>
                val composer = firstArg as Composer
                PluginEntries.SideSymbolEditor(target, onChange, composer, Updater.updateChangedFlags(49))
            }
            // Same shape as id 1, calling CommonSymbolSketch with the symbols and their content.
            27 -> {
                val symbols = first as List<*>
                val content = second as ComposableLambdaImpl
                val composer = firstArg as Composer
                PluginEntries.CommonSymbolSketch(symbols, content, composer, Updater.updateChangedFlags(49))
            }
            // Keyboard preview for the scheme, dark or light as the preview page says, filling the
            // space with small horizontal padding.
            28 -> {
                val scheme = first as KeyboardColorScheme
                val page = second as PreviewPage
                val composer = firstArg as GapComposer
                val changed = secondArg as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    val isDark = page.isDark
                    val previewModifier = OffsetKt.`padding_VpY3zN4$default`(SizeKt.fillMaxSize(companion, 1.0f),
                        2.0f, 0.0f, 2)
                    ThemePreviewSheetKt.ThemeKeyboardPreview(scheme, isDark, previewModifier, null, composer, 384, 8)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Fallback for any id from 29 up or below 0. Same shape as id 1, calling
                // KeyShapePicker.
                val shape = first as KeyShape
                val onChange = second as Function1<*, *>
                val composer = firstArg as Composer
                VisualStylePickerKt.KeyShapePicker(shape, onChange, composer, Updater.updateChangedFlags(1))
            }
        }
        // Every id returns Unit, including the callback ids 9 and 18.
        return Unit
    }
}
