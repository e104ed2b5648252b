/*
 * Supplies composable bodies for the settings screens as one two-argument function object, where
 * classId picks the branch and each branch casts the four constructor slots to its own types.
 * Every branch takes the composer and the $changed bits, runs its UI only when the composer says
 * it should, and otherwise skips to the end of its group. The model-version and scheme-version
 * download buttons keep their click handler in the composition's remembered slot, so a new handler
 * is made only when one of its inputs changes. One branch emits a box layout node by hand, and the
 * last one draws a plugin market text button.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.CardKt
import androidx.compose.material3.TextFieldLabelPosition.Attached
import androidx.compose.material3.internal.Icons.Filled
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.input.key.`Key$$ExternalSyntheticOutline0`
import androidx.compose.ui.layout.RulerKt
import androidx.compose.ui.node.ComposeUiNode

import com.melrorio.xime.MainActivityLambda
import com.melrorio.xime.model.ModelInfo
import com.melrorio.xime.model.ModelVersion
import com.melrorio.xime.settings.MarketPlugin
import com.melrorio.xime.settings.MarketPluginItem
import com.melrorio.xime.settings.MarketSchemeItem
import com.melrorio.xime.settings.SchemeVersion
import com.melrorio.xime.viewmodel.ModelItemState
import com.melrorio.xime.viewmodel.ModelManagementViewModel
import com.melrorio.xime.viewmodel.PluginMarketState
import com.melrorio.xime.viewmodel.SchemaMarketUiState
import com.melrorio.xime.viewmodel.SchemaMarketViewModel

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

/**
 * The four Any slots mean different things for each classId. For 0, item is the item state, value
 * the model version, viewModel the model view model and model the model info. For 1, they are a
 * MutableState, a label position, padding and the content lambda. For 2, they are a scheme item,
 * the UI state, a scheme version and the scheme view model. Otherwise they are a click callback,
 * the plugin, the plugin state holder and the plugin item.
 */
class ModelDetailBodyContent(
    private val item: Any,
    private val value: Any,
    private val viewModel: Any,
    private val model: Any,
    private val classId: Int,
) : Function2<Any, Any, Any> {
    /**
     * p1 must be the composer and p2 a Number holding the $changed flags. Pairing a classId with
     * the wrong slot types fails with ClassCastException at the first cast, and every branch
     * returns Unit.
     */
    override fun invoke(p1: Any, p2: Any): Any {
        when (classId) {
            0 -> {
                val `$composer` = p1 as GapComposer
                val `$changed` = (p2 as Number).toInt()
                val localModel = model as ModelInfo
                val localViewModel = viewModel as ModelManagementViewModel
                val localVersion = value as ModelVersion
                // The second argument is true unless the low two bits of $changed are 2, and only
                // then may the composer skip this body. For example, $changed 6 gives 6 and 3 = 2,
                // which is false, while $changed 4 gives 0, which is true, so the body runs.
                if (`$composer`.shouldExecute(`$changed` and 1, `$changed` and 3 != 2)) {
                    val itemState = item as ModelItemState
                    // The non-short-circuit or makes all three changedInstance calls on every run,
                    // so each input's stored instance is compared and updated.
                    val changedInstances = `$composer`.changedInstance(localViewModel) or
                        `$composer`.changedInstance(localModel) or
                        `$composer`.changedInstance(localVersion)
                    var modelDetailOnDownload = `$composer`.rememberedValue()
                    // Composer.Empty means nothing is stored yet, as on first composition. In that
                    // case, or when any of the three instances differs, a new handler is built and
                    // stored; otherwise the stored one is reused, so the button keeps the same
                    // callback object.
                    if (changedInstances || modelDetailOnDownload === Composer.Empty) {
                        modelDetailOnDownload = ModelDetailVersionAction(localViewModel, localModel, localVersion, 1)
                        `$composer`.updateRememberedValue(modelDetailOnDownload)
                    }

                    GuideText.ModelVersionDownloadButton(
                        itemState,
                        localVersion,
                        modelDetailOnDownload as Function0<Unit>,
                        `$composer`,
                        8,
                    )
                }
                else {
                    // Skipping leaves the previously emitted button in place without re-running
                    // its body.
                    `$composer`.skipToGroupEnd()
                }
            }
            1 -> {
                val `$composer` = p1 as GapComposer
                val `$changed` = (p2 as Number).toInt()
                if (`$composer`.shouldExecute(`$changed` and 1, `$changed` and 3 != 2)) {
                    // The layout id "Container" lets a parent layout find this node by that id.
                    val containerModifier = RulerKt.layoutId(Modifier.Companion, "Container")
                    val state = item as MutableState<*>
                    // A bound property reference is passed instead of the current value, so
                    // whatever calls it reads the state's value at call time rather than a value
                    // captured during composition.
                    val stateValue = state::value
                    val alignment = Filled.getMinimizedAlignment(value as Attached)
                    val paddingValues = viewModel as PaddingValues
                    val drawModifier = ClipKt.drawWithContent(
                        containerModifier,
                        MainActivityLambda(stateValue, paddingValues, alignment, 14),
                    )
                    val content = model as Function2<Any?, Any?, Any?>
                    // The box policy uses top-start alignment, and true propagates the incoming
                    // minimum constraints to the content; a cached policy may be returned instead
                    // of a new one.
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, true)
                    val compositeKeyHash = Updater.getCurrentCompositeKeyHash(`$composer`)
                    val localMap = `$composer`.currentCompositionLocalScope()
                    // Resolves composed modifiers against this composer so the node receives a
                    // plain modifier chain.
                    val materialized = ZIndexModifierKt.materializeModifier(`$composer`, drawModifier)
                    val constructor = ComposeUiNode.Constructor

                    // Box layout node: created on first composition, reused afterwards
                    `$composer`.startReusableNode()
                    // The node calls must run in a fixed order: createNode or useNode, then the
                    // setters, then the content, then end(true).
                    if (`$composer`.inserting) {
                        `$composer`.createNode(constructor)
                    }
                    else {
                        `$composer`.useNode()
                    }
                    // Each set_impl call writes its value to the node only when inserting or when
                    // it differs from the value stored last time, so a reused node gets only real
                    // changes.
                    Updater.set_impl(`$composer`, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(`$composer`, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written on insert or when it differs from the remembered
                    // hash; the helper stores the hash and applies it to the node.
                    if (`$composer`.inserting || `$composer`.rememberedValue() != compositeKeyHash) {
                        `Key$$ExternalSyntheticOutline0`.m(
                            compositeKeyHash,
                            `$composer`,
                            compositeKeyHash,
                            setCompositeKeyHash,
                        )
                    }
                    Updater.set_impl(`$composer`, materialized, ComposeUiNode.SetModifier)
                    // Content runs after every setter and before end(true), so anything it emits
                    // becomes a child of this node; 0 passes no change flags.
                    content.invoke(`$composer`, 0)
                    // Closes the node opened by startReusableNode; without this call the node
                    // group opened above would be left open.
                    `$composer`.end(true)
                }
                else {
                    `$composer`.skipToGroupEnd()
                }
            }
            2 -> {
                val `$composer` = p1 as GapComposer
                val `$changed` = (p2 as Number).toInt()
                val localScheme = item as MarketSchemeItem
                val localViewModel = model as SchemaMarketViewModel
                val localVersion = viewModel as SchemeVersion
                if (`$composer`.shouldExecute(`$changed` and 1, `$changed` and 3 != 2)) {
                    val uiState = value as SchemaMarketUiState
                    // Only the version field is passed to the button, not the whole SchemeVersion.
                    val selectedVersion = localVersion.version
                    val changedInstances = `$composer`.changedInstance(localViewModel) or
                        `$composer`.changedInstance(localScheme) or
                        `$composer`.changedInstance(localVersion)
                    var schemeDetailOnDownload = `$composer`.rememberedValue()
                    // Uses the same remember rule as the model button. The handler is built with
                    // classId 4, so a tap calls downloadScheme for this scheme and version, and it
                    // is rebuilt only on first composition or when one of the three inputs
                    // changes.
                    if (changedInstances || schemeDetailOnDownload === Composer.Empty) {
                        schemeDetailOnDownload = SchemeDetailBodyActions(localViewModel, localScheme, localVersion, 4)
                        `$composer`.updateRememberedValue(schemeDetailOnDownload)
                    }

                    GuideText.SchemeVersionDownloadButton(
                        localScheme,
                        uiState,
                        selectedVersion,
                        schemeDetailOnDownload as Function0<Unit>,
                        `$composer`,
                        0,
                    )
                }
                else {
                    `$composer`.skipToGroupEnd()
                }
            }
            else -> {
                val `$composer` = p1 as GapComposer
                val `$changed` = (p2 as Number).toInt()
                val plugin = value as MarketPlugin
                val state = viewModel as MutableState<*>
                if (`$composer`.shouldExecute(`$changed` and 1, `$changed` and 3 != 2)) {
                    // The button is enabled unless the plugin being installed is this one: with
                    // installing "x" and plugin.id "x" it is disabled, while other plugins'
                    // buttons stay enabled. Reading the state's value here makes a change to it
                    // recompose this body, and the button content is kept by
                    // rememberComposableLambda under a fixed key.
                    CardKt.TextButton(
                        item as Function0<Unit>,
                        null,
                        (state.value as PluginMarketState).installing != plugin.id,
                        null,
                        null,
                        null,
                        Thread_jvmKt.rememberComposableLambda(
                            -1520069553,
                            PluginsMarketButtonContent(0, state, plugin, model as MarketPluginItem),
                            `$composer`,
                        ),
                        `$composer`,
                        805306368,
                        506,
                    )
                }
                else {
                    `$composer`.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
