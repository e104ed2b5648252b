/*
 * Acts as one of three single-argument callbacks chosen by classId. Ids 0 and 2 build list
 * content: given a LazyListIntervalContent, they append the items of a plugin detail page or a
 * scheme detail page, adding optional sections only when the backing field is non-empty. Id 1
 * handles each partial speech recognition string. It logs the time to the first non-empty text
 * once, records every string on an optional recorder, and passes it to the callback only while the
 * captured generation still matches the service's. The constructors store their arguments in
 * shared slots whose meaning depends on the id.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import coil.compose.`UtilsKt$$ExternalSyntheticLambda0`
import com.melrorio.xime.model.`ModelImporter$$ExternalSyntheticLambda2`
import com.melrorio.xime.plugin.core.model.PluginInfo
import com.melrorio.xime.service.AsrInferenceService
import com.melrorio.xime.service.IInferenceAsrCallback
import com.melrorio.xime.settings.MarketScheme
import com.melrorio.xime.settings.MarketSchemeItem
import com.melrorio.xime.settings.XimeIndexSource
import com.melrorio.xime.speech.AsrModelManager.Selection
import com.melrorio.xime.speech.SpeechTuningRecorder
import com.melrorio.xime.ui.caption.`CaptionScreenKt$$ExternalSyntheticLambda154`
import com.melrorio.xime.update.`AppUpdater$$ExternalSyntheticLambda0`
import com.melrorio.xime.viewmodel.SchemaMarketUiState
import com.melrorio.xime.viewmodel.SchemaMarketViewModel
import java.util.concurrent.atomic.AtomicBoolean

class `MarketHubScreenKt$$ExternalSyntheticLambda28` : (Any?) -> Any? {
    /**
     * Fixed by the constructor: 1 for the recognition callback, 0 for the plugin page and 2 for
     * the scheme page. Invoke treats any id other than 0 and 1 as the scheme page.
     */
    @JvmField val classId: Int
    /**
     * The slots are reused across ids. For example, captured2 is the start time for id 1 but a
     * header value for the page builders, so read each slot only as its matching constructor wrote
     * it.
     */
    @JvmField val captured0: Any?
    @JvmField val captured1: Any?
    @JvmField val captured2: Long
    @JvmField val captured3: Any?
    @JvmField val captured4: Long
    @JvmField val captured5: Any?
    @JvmField val captured6: Any?

    constructor(firstText: AtomicBoolean, startTime: Long, selection: Selection, recorder: SpeechTuningRecorder?, service: AsrInferenceService, generation: Long, callback: IInferenceAsrCallback) {
        classId = 1
        captured0 = firstText
        captured2 = startTime
        captured1 = selection
        captured3 = recorder
        captured5 = service
        captured4 = generation
        captured6 = callback
    }

    constructor(plugin: PluginInfo, dependents: List<*>, primary: Long, label: String, secondary: Long, onAction: Function1<*, *>, state: MutableState<*>) {
        classId = 0
        captured0 = plugin
        captured1 = dependents
        captured2 = primary
        captured3 = label
        captured4 = secondary
        captured5 = onAction
        captured6 = state
    }

    constructor(scheme: MarketScheme, primary: Long, secondary: Long, label: String, model: SchemaMarketViewModel, item: MarketSchemeItem, state: SchemaMarketUiState) {
        classId = 2
        captured0 = scheme
        captured2 = primary
        captured4 = secondary
        captured3 = label
        captured1 = model
        captured5 = item
        captured6 = state
    }

    override operator fun invoke(p1: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                val plugin = captured0 as PluginInfo
                val dependents = captured1 as List<*>
                val label = captured3 as String
                val onAction = captured5 as Function1<*, *>
                val state = captured6 as MutableState<*>
                val schemaScopeMarker = p1 as LazyListIntervalContent
                // The header item is always added first. It receives both captured long values,
                // the label and the plugin.
                val header = `MarketHubScreenKt$$ExternalSyntheticLambda35`(captured2, label, captured4, plugin)
                LazyListIntervalContent.`item$default`(
                    schemaScopeMarker, null,
                    ComposableLambdaImpl(header, true, 192262218), 3
                )
                // The description, version and retired notice items each appear only under their
                // own condition and keep this relative order.
                if (plugin.description.length > 0) {
                    val description = `MarketHubScreenKt$$ExternalSyntheticLambda36`(plugin, 0)
                    LazyListIntervalContent.`item$default`(
                        schemaScopeMarker, null,
                        ComposableLambdaImpl(description, true, 950571365), 3
                    )
                }
                if (plugin.versionName.length > 0) {
                    val version = `MarketHubScreenKt$$ExternalSyntheticLambda36`(plugin, 1)
                    LazyListIntervalContent.`item$default`(
                        schemaScopeMarker, null,
                        ComposableLambdaImpl(version, true, 1419544732), 3
                    )
                }
                // A plugin whose id is in the retired set gets a notice item, and the same flag is
                // also handed to the action item.
                val retired = XimeIndexSource.RETIRED_PLUGIN_IDS.contains(plugin.id)
                if (retired) {
                    val retiredNotice = `MarketHubScreenKt$$ExternalSyntheticLambda36`(plugin, 2)
                    LazyListIntervalContent.`item$default`(
                        schemaScopeMarker, null,
                        ComposableLambdaImpl(retiredNotice, true, -712120355), 3
                    )
                }
                // The action item is always added, after the optional sections.
                val actions = `CaptionScreenKt$$ExternalSyntheticLambda154`(retired, onAction, plugin, state)
                LazyListIntervalContent.`item$default`(
                    schemaScopeMarker, null,
                    ComposableLambdaImpl(actions, true, -1466072511), 3
                )
                // With no dependents, neither the fixed item nor the dependent list is added.
                // Otherwise the fixed item comes just before the list.
                if (!dependents.isEmpty()) {
                    LazyListIntervalContent.`item$default`(
                        schemaScopeMarker, null,
                        `ComposableSingletons$SettingsSearchKt`.`lambda$1451181854`, 3
                    )
                    val dependentList = `ModelImporter$$ExternalSyntheticLambda2`(plugin, dependents, 29)
                    LazyListIntervalContent.`item$default`(
                        schemaScopeMarker, null,
                        ComposableLambdaImpl(dependentList, true, -1981751659), 3
                    )
                }
                return unit
            }
            1 -> {
                var str = p1 as String
                var atomicBoolean = captured0 as AtomicBoolean
                var selection = captured1 as Selection
                var recorder = captured3 as SpeechTuningRecorder?
                var service = captured5 as AsrInferenceService
                var gen = captured4
                var cb = captured6 as IInferenceAsrCallback
                // Only the first non-empty string logs, because only one caller can switch the
                // flag from false to true, even if several calls race. Empty strings neither log
                // nor use up that chance. For example, a start of 10000 ms and first text at 10350
                // ms logs 350 ms.
                if (str.length > 0 && atomicBoolean.compareAndSet(false, true)) {
                    val m = android.os.SystemClock.elapsedRealtime() - captured2
                    android.util.Log.i("CyIME-AsrTiming", "first text ${m} ms after start mode=${selection.mode}")
                }
                // Every string is recorded when a recorder is present, including empty and stale
                // ones, since this comes before the generation check.
                recorder?.event("text", `UtilsKt$$ExternalSyntheticLambda0`(str, 21))

                // Partial text is forwarded only while this recognition generation is current
                val stale = service.generation.get() != gen
                // Once the service generation differs from the value captured at creation, this
                // string is dropped and the callback is not called.
                if (stale) return unit
                // Any Exception thrown by the callback is caught here and does not reach the
                // caller.
                try { cb.onPartialResult(str) } catch (ignored: Exception) {}
                return unit
            }
            else -> {
                val scheme = captured0 as MarketScheme
                val label = captured3 as String
                val model = captured1 as SchemaMarketViewModel
                val item = captured5 as MarketSchemeItem
                val state = captured6 as SchemaMarketUiState
                val seriesScopeMarker = p1 as LazyListIntervalContent
                // The scheme header always comes first. The description, tags, dependencies and
                // warning sections follow, each only when its field is non-empty.
                val header = `MarketHubScreenKt$$ExternalSyntheticLambda57`(1, captured2, captured4, scheme)
                LazyListIntervalContent.`item$default`(
                    seriesScopeMarker, null,
                    ComposableLambdaImpl(header, true, -1870054430), 3
                )
                val description = scheme.description
                val versions = scheme.versions
                if (description.length > 0) {
                    val section = `MarketHubScreenKt$$ExternalSyntheticLambda71`(scheme, 0)
                    LazyListIntervalContent.`item$default`(
                        seriesScopeMarker, null,
                        ComposableLambdaImpl(section, true, -813042329), 3
                    )
                }
                if (!scheme.tags.isEmpty()) {
                    val section = `MarketHubScreenKt$$ExternalSyntheticLambda71`(scheme, 1)
                    LazyListIntervalContent.`item$default`(
                        seriesScopeMarker, null,
                        ComposableLambdaImpl(section, true, 2111941968), 3
                    )
                }
                if (!scheme.dependencies.isEmpty()) {
                    val section = `MarketHubScreenKt$$ExternalSyntheticLambda71`(scheme, 2)
                    LazyListIntervalContent.`item$default`(
                        seriesScopeMarker, null,
                        ComposableLambdaImpl(section, true, 1626996719), 3
                    )
                }
                if (scheme.warning.length > 0) {
                    val section = `MarketHubScreenKt$$ExternalSyntheticLambda71`(scheme, 3)
                    LazyListIntervalContent.`item$default`(
                        seriesScopeMarker, null,
                        ComposableLambdaImpl(section, true, 1142051470), 3
                    )
                }
                // This fixed item is always added, between the optional sections and the version
                // area.
                LazyListIntervalContent.`item$default`(
                    seriesScopeMarker, null,
                    `ComposableSingletons$SettingsSearchKt`.`_lambda$_64405237`, 3
                )
                // An empty version list yields one fixed placeholder item instead of rows.
                if (versions.isEmpty()) {
                    LazyListIntervalContent.`item$default`(
                        seriesScopeMarker, null,
                        `ComposableSingletons$SettingsSearchKt`.`lambda$657106221`, 3
                    )
                } else {
                    // Each version row gets a key from keyOf and a content type. All rows share
                    // the label, view model, scheme, item and UI state captured here.
                    val keyOf = `AppUpdater$$ExternalSyntheticLambda0`(2)
                    val size = versions.size
                    val keys = `LogViewerScreenKt$LogFilesList$lambda$0$0$$inlined$items$default$3`(
                        keyOf,
                        versions, 4
                    )
                    val contentTypes = `LogViewerScreenKt$LogFilesList$lambda$0$0$$inlined$items$default$3`(
                        5,
                        versions
                    )
                    val rows = `MarketHubScreenKt$SchemeDetailBody$lambda$1$0$$inlined$items$default$4`(
                        versions,
                        label, model, scheme, item, state, 0
                    )
                    // Passing the list size lets the lazy list compose one row per version only as
                    // it is needed.
                    seriesScopeMarker.items(size, keys, contentTypes, ComposableLambdaImpl(rows, true, 802480018))
                }
                // A footer section and then a final fixed item close the page, whichever branch
                // ran above.
                val footer = `MarketHubScreenKt$$ExternalSyntheticLambda71`(scheme, 4)
                LazyListIntervalContent.`item$default`(
                    seriesScopeMarker, null,
                    ComposableLambdaImpl(footer, true, -549350486), 3
                )
                LazyListIntervalContent.`item$default`(
                    seriesScopeMarker, null,
                    `ComposableSingletons$SettingsSearchKt`.`_lambda$_1034295735`, 3
                )
                return unit
            }
        }
    }
}
