/*
 * Implements nine suspend-lambda bodies in one class, and classId picks which one runs. Three
 * bodies move flow data around: one collects a ChannelFlow into a producer scope, one forwards a
 * flow to a SendingCollector, and one emits a single value. The rest are view-model jobs that load
 * plugin catalogs or package lists, or run a deployment. invoke goes through create to get a fresh
 * instance, then starts invokeSuspend with a dummy success result. Each body is a state machine:
 * before a call that may suspend, it stores what it needs later in spilled and advances label, and
 * on resume it re-enters the same branch and reads the awaited value from result. Blocking work is
 * moved to Dispatchers.IO through runOnIo.
 */
@file:Suppress(
    "INVISIBLE_MEMBER",
    "INVISIBLE_REFERENCE",
    "EXPOSED_SUPER_CLASS",
    "CANNOT_OVERRIDE_INVISIBLE_MEMBER",
    "UNCHECKED_CAST"
)

package kotlinx.coroutines.flow.internal

import coil.disk.`DiskLruCache$launchCleanup$1`
import com.melrorio.xime.keyboard.RepeatInput
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.settings.`JapanesePack$request$1`
import com.melrorio.xime.settings.PluginsDirectIndex
import com.melrorio.xime.settings.SchemaManifestManager.MarketPackageInfo
import com.melrorio.xime.settings.XimeIndexSource
import com.melrorio.xime.update.`AppUpdater$checkIfDue$1`
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.LocalPackageItem
import com.melrorio.xime.viewmodel.PluginMarketViewModel
import com.melrorio.xime.viewmodel.SchemaLocalViewModel
import com.melrorio.xime.viewmodel.SchemaMarketViewModel
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel
import com.melrorio.xime.viewmodel.`SchemaSettingsViewModel$1`
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.`FlowKt__CollectKt$launchIn$1`
import kotlinx.coroutines.flow.update

/**
 * Several suspend lambda bodies sharing one class: [classId] picks the body that [invokeSuspend] runs,
 * [label] is the point where that body resumes and [spilled] holds the value kept across a suspension.
 */
class `ChannelFlow$collectToFun$1`(
    @JvmField var spilled: Any?,
    @JvmField val target: Any?,
    completion: Continuation<Any?>?,
    @JvmField val classId: Int
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * 0 means the body has not started yet. Each branch raises this just before a call that may
     * suspend, so a resume continues after that call, and any label a branch does not expect
     * throws IllegalStateException.
     */
    @JvmField
    var label = 0

    /**
     * Leaves spilled null; create uses this form and then sets spilled to the invoke argument for
     * the bodies that take one.
     */
    constructor(target: Any?, completion: Continuation<Any?>?, classId: Int) :
        this(null, target, completion, classId)

    /**
     * Ids 0, 1, 6 and 8 store value as the new instance's spilled input, and any unknown id also
     * becomes 8. Ids 2, 3 and 4 ignore value, while 5 and 7 copy this instance's spilled, so their
     * input is fixed when the lambda is constructed rather than on each call.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        val created = when (classId) {
            0 -> `ChannelFlow$collectToFun$1`(target, continuation, 0).also { it.spilled = value }
            1 -> `ChannelFlow$collectToFun$1`(target, continuation, 1).also { it.spilled = value }
            2 -> `ChannelFlow$collectToFun$1`(target, continuation, 2)
            3 -> `ChannelFlow$collectToFun$1`(target, continuation, 3)
            4 -> `ChannelFlow$collectToFun$1`(target, continuation, 4)
            5 -> `ChannelFlow$collectToFun$1`(spilled, target, continuation, 5)
            6 -> `ChannelFlow$collectToFun$1`(target, continuation, 6).also { it.spilled = value }
            7 -> `ChannelFlow$collectToFun$1`(spilled, target, continuation, 7)
            else -> `ChannelFlow$collectToFun$1`(target, continuation, 8).also { it.spilled = value }
        }
        return created as Continuation<Unit>
    }

    /**
     * Because each call builds a fresh instance, label and spilled start over every time; the Unit
     * result only has to pass the label-0 getOrThrow check.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as `ChannelFlow$collectToFun$1`).invokeSuspend(Result.success(Unit))

    /** Runs [block] with this lambda as its continuation; returns its value or [COROUTINE_SUSPENDED]. */
    private fun callSuspend(block: suspend () -> Any?): Any? =
        block.startCoroutineUninterceptedOrReturn(this)

    /** Runs the suspend lambda [block] on [Dispatchers.IO] with this lambda as its continuation. */
    private fun runOnIo(block: Any): Any? =
        callSuspend { withContext(Dispatchers.IO, block as suspend CoroutineScope.() -> Any?) }

    /**
     * Returns either the body's final value or COROUTINE_SUSPENDED. On resume, result carries the
     * awaited call's value or exception, and getOrThrow rethrows that exception inside the body.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (classId) {
            0 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val coroutine = spilled as ProducerScope<Any?>
                        val flow = target as ChannelFlow<Any?>
                        // Cleared before the call so this lambda no longer references the producer
                        // scope while suspended.
                        spilled = null
                        label = 1
                        if (callSuspend { flow.collectTo(coroutine) } === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    // Resumed after collectTo: its value is discarded and only a failure is
                    // propagated.
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            1 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val input = spilled as RepeatInput
                        val onT9UnconsumedDelete =
                            (target as KeyboardViewModel).currentKeyboardCallbacks?.onT9UnconsumedDelete
                        // With no callbacks or no handler, the body finishes at once without
                        // suspending.
                        if (onT9UnconsumedDelete != null) {
                            spilled = null
                            label = 1
                            if (callSuspend { onT9UnconsumedDelete(input) } === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            2 -> {
                // Loads a bundled index first and a fetched catalog second, and clears isLoading
                // on every exit: an IOException is handled below, and any other throwable clears
                // the flag before being rethrown.
                val model = target as PluginMarketViewModel
                val state = model.state
                when (label) {
                    0 -> result.getOrThrow()
                    // Labels 1 and 2 defer reading result until inside the try blocks, so a
                    // failure from either IO step reaches the handlers.
                    1, 2 -> {}
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    try {
                        val index: PluginsDirectIndex
                        val fetched: Any?
                        if (label == 2) {
                            // Resumed after the second IO call: the bundled index comes back from
                            // spilled.
                            index = spilled as PluginsDirectIndex
                            fetched = result.getOrThrow()
                        } else {
                            val loaded: Any?
                            if (label == 0) {
                                label = 1
                                // Runs on Dispatchers.IO; its value must be a PluginsDirectIndex.
                                // A failed cast is not an IOException, so it reaches the outer
                                // handler, which clears isLoading and rethrows.
                                loaded = runOnIo(`DiskLruCache$launchCleanup$1`(model, null, 24))
                                if (loaded === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                            } else {
                                loaded = result.getOrThrow()
                            }
                            index = loaded as PluginsDirectIndex
                            // Show the bundled catalog while nothing is listed yet
                            if (state.value.plugins.isEmpty()) {
                                model.showCatalog("\u968f\u5305\u76ee\u5f55", index)
                            }
                            val context = model.context
                            // Spilled so the bundled index survives the next suspension and can be
                            // merged with the fetched index.
                            spilled = index
                            label = 2
                            fetched = runOnIo(`JapanesePack$request$1`(context, null, 4))
                            if (fetched === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        }
                        // A null pair leaves whatever catalog is already shown. Otherwise the
                        // first element becomes the catalog label, and the second is combined with
                        // the bundled index by XimeIndexSource.withBundledPlugins.
                        val pair = fetched as Pair<*, *>?
                        if (pair != null) {
                            model.showCatalog(
                                pair.first as String,
                                XimeIndexSource.withBundledPlugins(pair.second as PluginsDirectIndex, index)
                            )
                        }
                    } catch (e: IOException) {
                        // The message is stored as the state's error and the exception does not
                        // propagate; isLoading is still cleared after the try.
                        state.update { it.copy(error = e.message) }
                    }
                } catch (e: Throwable) {
                    state.update { it.copy(isLoading = false) }
                    throw e
                }
                state.update { it.copy(isLoading = false) }
                return Unit
            }
            3 -> {
                // Builds the local package list from two IO lookups: first the market package
                // infos, then a map from installed package id to name.
                val model = target as SchemaLocalViewModel
                val uiState = model._uiState
                val packages: List<MarketPackageInfo>
                val names: Any?
                if (label == 2) {
                    packages = spilled as List<MarketPackageInfo>
                    names = result.getOrThrow()
                } else {
                    val loaded: Any?
                    when (label) {
                        0 -> {
                            result.getOrThrow()
                            // Raises isLoading and clears any old error before the first
                            // suspension, so both lookups run with the loading state shown.
                            uiState.update { it.copy(isLoading = true, error = null) }
                            label = 1
                            loaded = runOnIo(`FlowKt__CollectKt$launchIn$1`(model, null, 19))
                            if (loaded === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        }
                        1 -> loaded = result.getOrThrow()
                        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    packages = loaded as List<MarketPackageInfo>
                    // The market list must outlive the second suspension, so it is spilled.
                    spilled = packages
                    label = 2
                    names = runOnIo(`DiskLruCache$launchCleanup$1`(model, null, 25))
                    if (names === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                val installedNames = names as Map<String, String>
                val installedIds = installedNames.keys
                val marketById = packages.associateBy { it.packageId }
                // The id list is the sorted union of installed and market ids, each id appearing
                // once. For example, installed {a, c} and market {b, c} give a, b, c. Here c is
                // installed and in the market; b is market-only, with version and counts from its
                // info; a is installed-only, with an empty version and zero counts.
                val items = (installedIds + marketById.keys).sorted().map { id ->
                    val info = marketById[id]
                    // Name precedence: the builtin id gets a fixed label, then the market display
                    // name, then the installed name, and finally the raw id.
                    val displayName = when {
                        id == "builtin" -> "CyIME \u5185\u7f6e\u8d44\u6e90"
                        info != null -> info.displayName
                        else -> installedNames[id] ?: id
                    }
                    // Arguments: id, name, version, installed flag, in-market flag, schema count,
                    // file count.
                    LocalPackageItem(
                        id,
                        displayName,
                        if (info != null) info.version else "",
                        installedIds.contains(id),
                        info != null,
                        if (info != null) info.schemaCount else 0,
                        if (info != null) info.fileCount else 0
                    )
                }
                // Replaces the list and clears loading in a single update.
                uiState.update { it.copy(packages = items, isLoading = false) }
                return Unit
            }
            4 -> {
                // Returns the set of market package ids whose directory under filesDir/market
                // holds at least one regular file.
                val context = (target as SchemaMarketViewModel).context
                val marketDir: File
                val loaded: Any?
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Built before suspending and kept in spilled, so the resumed path uses
                        // the same File.
                        marketDir = File(context.filesDir, "market")
                        spilled = marketDir
                        label = 1
                        loaded = runOnIo(`AppUpdater$checkIfDue$1`(context, null, 5))
                        if (loaded === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        marketDir = spilled as File
                        loaded = result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Only directory names matching a market package id count; other directories are
                // ignored.
                val marketIds = (loaded as Iterable<MarketPackageInfo>).map { it.packageId }.toSet()
                val entries = if (marketDir.exists()) marketDir.listFiles() else null
                // A missing directory, or listFiles returning null, yields an empty set rather
                // than an error.
                if (entries == null) return emptySet<String>()
                // Market packages that have at least one file downloaded
                return entries.mapNotNull { entry ->
                    if (entry.isDirectory && marketIds.contains(entry.name) &&
                        entry.listFiles()?.any { it.isFile } == true
                    ) entry.name else null
                }.toSet()
            }
            5 -> {
                // In this body the view model comes from spilled, fixed at construction, and
                // target is an optional callback that runs only after a deploy with no reported
                // problem.
                val model = spilled as SchemaSettingsViewModel
                val context = model.context
                val uiState = model._uiState
                // Stays false unless the IO step returns true, so a caught exception counts as a
                // failed deploy.
                var deployed = false
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The deploying flag is raised only on first entry, not again on resume.
                        uiState.update { it.copy(isDeploying = true) }
                    }
                    1 -> {}
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    try {
                        val outcome: Any?
                        if (label == 0) {
                            label = 1
                            outcome = runOnIo(`SchemaSettingsViewModel$1`(model, null, 2))
                            if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } else {
                            outcome = result.getOrThrow()
                        }
                        deployed = outcome as Boolean
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        FileLogger.e("SchemaSettings", "Deployment repair failed", e)
                        RimeConfigHelper.recordFailure(context, e)
                    }
                } catch (e: Throwable) {
                    uiState.update { it.copy(isDeploying = false) }
                    throw e
                }
                uiState.update { it.copy(isDeploying = false) }
                // Three outcomes. If deployed with no problem text, it shows a toast and runs the
                // callback. If deployed with problem text, it shows a different toast and clears
                // deployError. If not deployed, it stores the problem text, or a fixed message
                // when there is none, as deployError.
                val problem = RimeConfigHelper.deploymentProblem(context)
                if (deployed && problem.isEmpty()) {
                    model.showToast("\u90e8\u7f72\u5b8c\u6210")
                    (target as (() -> Unit)?)?.invoke()
                } else if (deployed) {
                    model.showToast("\u90e8\u7f72\u5b8c\u6210\uff0c\u6ca1\u751f\u6548\u7684\u65b9\u6848\u5728\u90a3\u4e00\u884c\u5199\u4e86\u539f\u56e0")
                    uiState.update { it.copy(deployError = null) }
                } else {
                    uiState.update {
                        it.copy(
                            deployError = if (problem.isEmpty())
                                "\u90e8\u7f72\u5931\u8d25\uff0c\u539f\u56e0\u89c1\u300c\u5173\u4e8e \u203a \u65e5\u5fd7\u67e5\u770b\u5668\u300d\u3002"
                            else problem
                        )
                    }
                }
                // Reached on every path that did not throw, so the screen reloads whatever the
                // outcome.
                model.refresh()
                return Unit
            }
            6 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The collector is taken from spilled and then cleared, so it is not
                        // referenced while flowCollect is suspended.
                        val collector = spilled as FlowCollector<Any?>
                        val operator = target as ChannelFlowOperator<Any?, Any?>
                        spilled = null
                        label = 1
                        // flowCollect runs the operator's upstream straight into this collector.
                        if (callSuspend { operator.flowCollect(collector) } === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            7 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The flow comes from spilled, fixed at construction, so every invoke of
                        // the same lambda collects the same flow into the SendingCollector in
                        // target.
                        val flow = spilled as Flow<Any?>
                        val collector = target as SendingCollector<Any?>
                        label = 1
                        if (callSuspend { flow.collect(collector) } === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            else -> {
                // Read before spilled is cleared, because the emit below still needs the value
                // after the field is emptied.
                val value = spilled
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val collector = target as FlowCollector<Any?>
                        spilled = null
                        label = 1
                        // Emits the single value given to invoke to the collector in target; any
                        // unknown classId also ends up in this body.
                        if (callSuspend { collector.emit(value) } === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
        }
    }
}
