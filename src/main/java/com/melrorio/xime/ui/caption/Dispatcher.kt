/*
 * Packs many unrelated roles into one class. The constructor that runs sets `$r8$classId` and
 * fills the four untyped fields, and each method casts those fields back to the types its own
 * constructor stored, so a method only works on an instance built by the matching constructor. The
 * roles shown include a call queue that caps concurrent HTTP calls, a camera capture pipeline and
 * its teardown, a retrying remote-typing sender, a view-model lookup, a 512-point spectrum
 * analyser, an expression tokenizer, grammar and theme matching, emoji metadata indexing,
 * animation specs and an incremental text writer for an InputConnection. Several animation methods
 * create their result vector lazily in a field and reuse it, so the next call overwrites the
 * vector returned by the previous one.
 */
package com.melrorio.xime.ui.caption

import android.graphics.Typeface
import android.hardware.camera2.CameraCharacteristics
import android.os.SystemClock
import android.util.Size
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.autofill.AutofillManager
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.widget.ListView
import androidx.appcompat.widget.`Toolbar$3`
import androidx.camera.camera2.adapter.CameraUseCaseAdapter
import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.camera.camera2.pipe.InputRequest
import androidx.camera.camera2.pipe.core.Threads
import androidx.camera.core.ImageReaderProxys
import androidx.camera.core.MetadataImageReader
import androidx.camera.core.`SessionConfig$$ExternalSyntheticLambda0`
import androidx.camera.core.`SurfaceRequest$2`
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.imagecapture.AutoValue_CaptureNode_In
import androidx.camera.core.imagecapture.`CaptureNode$$ExternalSyntheticLambda3`
import androidx.camera.core.imagecapture.`CaptureNode$1`
import androidx.camera.core.impl.ImageCaptureConfig
import androidx.camera.core.impl.ImageInputConfig
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.Quirks
import androidx.camera.core.impl.UseCaseConfig
import androidx.camera.core.impl.utils.executor.SequentialExecutor
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.core.internal.IoConfig
import androidx.camera.core.internal.TargetConfig
import androidx.camera.core.internal.compat.quirk.DeviceQuirks
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.camera.core.internal.compat.quirk.LowMemoryQuirk
import androidx.camera.core.processing.Edge
import androidx.camera.view.`PreviewView$1`
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.collection.SimpleArrayMap
import androidx.compose.animation.AndroidFlingSpline
import androidx.compose.animation.DecelerationRate
import androidx.compose.animation.FlingCalculator
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.Animations
import androidx.compose.animation.core.FloatAnimationSpec
import androidx.compose.animation.core.VectorizedFiniteAnimationSpec
import androidx.compose.material.ripple.`RippleNode$onAttach$1`
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.ParcelableSnapshotMutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.autofill.Autofill
import androidx.compose.ui.autofill.AutofillTree
import androidx.compose.ui.graphics.AndroidPaint
import androidx.compose.ui.platform.AndroidComposeView
import androidx.core.util.Pools
import androidx.emoji2.text.MetadataRepo
import androidx.emoji2.text.TypefaceEmojiRasterizer
import androidx.emoji2.text.flatbuffer.MetadataList
import androidx.lifecycle.AtomicReference
import androidx.lifecycle.DefaultLifecycleObserverAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandleController
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.internal.SynchronizedObject
import androidx.sqlite.SQLite
import coil.intercept.RealInterceptorChain
import coil.util.`_Utils$$ExternalSyntheticBUOutline0`
import com.melrorio.xime.clipboard.sync.`RemoteTypingSender$Result`
import com.melrorio.xime.clipboard.sync.WindowsDevices
import com.melrorio.xime.clipboard.sync.WindowsPeer
import com.melrorio.xime.clipboard.sync.WindowsSecureTransport
import com.melrorio.xime.service.`InputStallWatchdog$start$1`
import java.io.InterruptedIOException
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashSet
import java.util.Objects
import java.util.Stack
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Provider
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.CallbackFlowBuilder
import kotlinx.coroutines.launch
import kotlinx.serialization.json.internal.Composer
import net.objecthunter.exp4j.Expression
import net.objecthunter.exp4j.function.Functions
import net.objecthunter.exp4j.function.`Functions$1`
import net.objecthunter.exp4j.operator.Operators
import net.objecthunter.exp4j.operator.`Operators$1`
import net.objecthunter.exp4j.tokenizer.FunctionToken
import net.objecthunter.exp4j.tokenizer.NumberToken
import net.objecthunter.exp4j.tokenizer.OpenParenthesesToken
import net.objecthunter.exp4j.tokenizer.OperatorToken
import net.objecthunter.exp4j.tokenizer.Token
import net.objecthunter.exp4j.tokenizer.UnknownFunctionOrVariableException
import net.objecthunter.exp4j.tokenizer.VariableToken
import okhttp3.internal.`_UtilJvmKt$$ExternalSyntheticLambda1`
import okhttp3.internal.connection.RealCall
import okhttp3.internal.okHttpName
import okio.Sink
import okio.Socket
import okio.Source
import okio.internal.`DefaultSocket$SocketSink`
import okio.internal.`DefaultSocket$SocketSource`
import org.eclipse.tm4e.core.internal.grammar.raw.RawGrammar
import org.eclipse.tm4e.core.internal.theme.StyleAttributes
import org.eclipse.tm4e.core.internal.theme.Theme
import org.eclipse.tm4e.core.internal.theme.`Theme$$ExternalSyntheticLambda1`
import org.eclipse.tm4e.core.internal.theme.ThemeTrieElementRule
import org.json.JSONObject

/**
 * Holds one of several unrelated roles; `$r8$classId` tells which one an instance plays,
 * and the four generic fields hold that role's state.
 */
@Suppress("UNCHECKED_CAST")
class Dispatcher : VectorizedFiniteAnimationSpec<AnimationVector>, Autofill, Socket {
    /**
     * Every constructor sets this field, but only toString reads it: an instance built with 22
     * prints its wrapped socket.
     */
    @JvmField var `$r8$classId`: Int = 0
    /**
     * Role-dependent slot, for example the ready-call queue, the capture UseCaseGroup, the probe
     * function, the FFT real buffer or, in update, the text typed into the editor so far.
     */
    @JvmField var readyAsyncCalls: Any? = null
    /**
     * Role-dependent slot, for example the running async calls, the send function, the FFT
     * imaginary buffer or, in update, the baseline text treated as already accepted.
     */
    @JvmField var runningAsyncCalls: Any? = null
    /**
     * Role-dependent slot, for example the running sync calls, the retry delays, the Hann window
     * or, in update, the cursor position expected after the last write (null when unknown).
     */
    @JvmField var runningSyncCalls: Any? = null
    /**
     * Role-dependent slot. In the call-queue role it stays null until executorService() creates
     * the pool; elsewhere it holds the primary object of the role, such as a socket, a store, an
     * expression string or the last full text seen.
     */
    @JvmField var executorServiceOrNull: Any? = null

    /**
     * Builds the capture pipeline that close() later tears down. It stores the config, a
     * UseCaseGroup holding the capture input and its readers, a Composer that records device
     * quirks, and the capture input itself. It must run on the main thread.
     */
    constructor(
        config: ImageCaptureConfig,
        size: Size,
        characteristics: CameraCharacteristics,
        useIsolatedReader: Boolean,
    ) {
        `$r8$classId` = 3
        ImageReaderProxys.checkMainThread()
        executorServiceOrNull = config
        // A config without an unpacker is rejected, and the message names the config's target
        // name, or its toString when it has none.
        val unpacker = config.retrieveOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER, null)
            as CameraUseCaseAdapter.DefaultCaptureOptionsUnpacker?
            ?: throw IllegalStateException(
                "Implementation is missing option unpacker for " +
                    config.retrieveOption(TargetConfig.OPTION_TARGET_NAME, config.toString())
            )
        val paint = AndroidPaint(1)
        unpacker.unpack(config, paint)
        paint.build()
        val group = UseCaseGroup('\u0000', 7)
        readyAsyncCalls = group
        // Uses the config's IO executor, or InputRequest.ioExecutor() when none is set;
        // requireNonNull throws if both are null.
        val ioExecutor = Objects.requireNonNull(
            config.retrieveOption(IoConfig.OPTION_IO_EXECUTOR, InputRequest.ioExecutor()) as Executor?
        )
        val quirks = DeviceQuirks.sQuirks
        val composer = Composer()
        if (DeviceQuirks.sQuirks.get(LowMemoryQuirk::class.java) != null) {
            SequentialExecutor(ioExecutor)
        }
        composer.writer = quirks
        // Records whether the IncorrectJpegMetadataQuirk is present among the device quirks.
        composer.writingFirst = quirks.contains(IncorrectJpegMetadataQuirk::class.java)
        runningAsyncCalls = composer

        val outputFormats = ArrayList<Int>()
        // A non-zero secondary input format asks for two outputs, formats 32 and 256. A list
        // longer than one later selects the two-reader path.
        if ((config.retrieveOption(ImageInputConfig.OPTION_SECONDARY_INPUT_FORMAT, 0) as Int) != 0) {
            outputFormats.add(32)
            outputFormats.add(256)
        } else {
            // With a single output, an explicit buffer format wins. Otherwise an input format of
            // 4101 or 32 is kept, and anything else, including no input format, becomes 256. For
            // example, an input format of 35 with no buffer format yields 256.
            val bufferFormat = config.retrieveOption(ImageCaptureConfig.OPTION_BUFFER_FORMAT, null) as Int?
            val format = if (bufferFormat != null) {
                bufferFormat
            } else {
                val inputFormatOption = config.retrieveOption(ImageInputConfig.OPTION_INPUT_FORMAT, null) as Int?
                if (inputFormatOption != null && inputFormatOption == 4101) {
                    4101
                } else if (inputFormatOption != null && inputFormatOption == 32) {
                    32
                } else {
                    256
                }
            }
            outputFormats.add(format)
        }
        val inputFormat = config.inputFormat
        if (config.retrieveOption(ImageCaptureConfig.OPTION_IMAGE_READER_PROXY_PROVIDER, null) != null) {
            `_Utils$$ExternalSyntheticBUOutline0`.m()
            throw NullPointerException()
        }
        // Two edges carry requests into the node. Their listeners are attached at the very end,
        // after the readers and surfaces exist.
        val edge = Edge()
        val secondEdge = Edge()
        val input = AutoValue_CaptureNode_In(size, inputFormat, outputFormats, useIsolatedReader, edge, secondEdge)
        runningSyncCalls = input
        // The group's input and main-reader slots must both still be empty, so the same group
        // cannot be configured twice.
        SQLite.checkState(
            "CaptureNode does not support recreation yet.",
            group.mEffects as AutoValue_CaptureNode_In? == null && group.mViewPort as RealInterceptorChain? == null
        )
        group.mEffects = input
        val captureCallback = `CaptureNode$1`()
        val hasSecondaryOutput = outputFormats.size > 1
        val proxy: ImageReaderProxy
        val secondaryReader: MetadataImageReader?
        val edgeListener: `SessionConfig$$ExternalSyntheticLambda0`
        // On the non-isolated path, readers are MetadataImageReaders holding up to 4 images at the
        // given size. With two outputs the main reader is fixed at 256 and the secondary at 32,
        // whatever order the list has; with one output the main reader uses inputFormat.
        if (!useIsolatedReader) {
            val mainReader: MetadataImageReader
            if (hasSecondaryOutput) {
                mainReader = MetadataImageReader(size.width, size.height, 256, 4)
                proxy = mainReader
                InputRequest.createComboCallback(captureCallback, mainReader.mCameraCaptureCallback)
                secondaryReader = MetadataImageReader(size.width, size.height, 32, 4)
                InputRequest.createComboCallback(captureCallback, secondaryReader.mCameraCaptureCallback)
            } else {
                mainReader = MetadataImageReader(size.width, size.height, inputFormat, 4)
                proxy = mainReader
                InputRequest.createComboCallback(captureCallback, mainReader.mCameraCaptureCallback)
                secondaryReader = null
            }
            edgeListener = `SessionConfig$$ExternalSyntheticLambda0`(group, 2)
        } else {
            // On the isolated path there is a single reader and never a secondary reader, even
            // when two output formats were listed.
            val isolatedReader = ImageReaderProxys.createIsolatedReader(size.width, size.height, inputFormat, 4)
            proxy = `Toolbar$3`(12, isolatedReader)
            edgeListener = `SessionConfig$$ExternalSyntheticLambda0`(group, 3)
            secondaryReader = null
        }
        // The main reader must provide a surface, and the input must not have one yet; it gets a
        // surface of the given size and input format.
        val surface = proxy.surface
        Objects.requireNonNull(surface)
        SQLite.checkState("The surface is already set.", input.mSurface == null)
        input.mSurface = `SurfaceRequest$2`(surface, size, inputFormat)
        // The main reader is kept in mViewPort so that close() can release it. Its image-available
        // callbacks run on the main thread.
        group.mViewPort = RealInterceptorChain(proxy)
        proxy.setOnImageAvailableListener(
            `ZslControlImpl$$ExternalSyntheticLambda1`(24, group),
            InputRequest.mainThreadExecutor()
        )
        // The secondary surface and reader are set only when a secondary reader exists, so the
        // isolated path skips this block even with two formats.
        if (hasSecondaryOutput && secondaryReader != null) {
            val secondarySurface = secondaryReader.surface
            SQLite.checkState("The secondary surface is already set.", input.mSecondarySurface == null)
            input.mSecondarySurface = `SurfaceRequest$2`(secondarySurface, size, inputFormat)
            group.mUseCases = RealInterceptorChain(secondaryReader)
            secondaryReader.setOnImageAvailableListener(
                `ZslControlImpl$$ExternalSyntheticLambda1`(24, group),
                InputRequest.mainThreadExecutor()
            )
        }
        // The first edge's listener depends on the branch taken (variant 2 or 3). The second edge
        // always gets variant 4.
        edge.mListener = edgeListener
        secondEdge.mListener = `SessionConfig$$ExternalSyntheticLambda0`(group, 4)
        (composer.writer as Quirks).get(IncorrectJpegMetadataQuirk::class.java)
    }

    /**
     * Generic constructor: it stores two values and a callback, and leaves runningSyncCalls null.
     */
    constructor(classId: Int, first: Any?, second: Any?, callback: () -> Any?) {
        `$r8$classId` = classId
        executorServiceOrNull = first
        readyAsyncCalls = second
        runningAsyncCalls = callback
    }

    /**
     * The flag is ignored, so all four slots stay null.
     */
    constructor(classId: Int, flag: Boolean) {
        `$r8$classId` = classId
    }

    /**
     * Generic constructor that stores four values in order under the given class id.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, classId: Int) {
        `$r8$classId` = classId
        executorServiceOrNull = first
        readyAsyncCalls = second
        runningAsyncCalls = third
        runningSyncCalls = fourth
    }

    /**
     * Remote-typing role. The peer supplier, the probe and the send function are kept for target()
     * and deliver(); the unnamed lambda parameter is not stored.
     */
    constructor(
        peers: () -> List<WindowsPeer>,
        lambda: Function<*>,
        probe: suspend (WindowsPeer) -> JSONObject?,
        send: (WindowsPeer, String, JSONObject, Boolean, Any?) -> Pair<Int, JSONObject?>,
    ) {
        `$r8$classId` = 12
        // Delays before each delivery attempt, in milliseconds.
        val retryDelays = longArrayOf(0L, 1000L, 3000L)
        executorServiceOrNull = peers
        readyAsyncCalls = probe
        runningAsyncCalls = send
        // deliver() makes one attempt per entry, waiting the given delay first. That gives three
        // attempts: immediately, 1 s later, then 3 s after that, 4 s from the start.
        runningSyncCalls = retryDelays
    }

    /**
     * View-model role. The store, the factory and the default extras are read by getViewModel,
     * which serialises on the SynchronizedObject created here.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, extras: CreationExtras) {
        `$r8$classId` = 10
        executorServiceOrNull = store
        readyAsyncCalls = factory
        runningAsyncCalls = extras
        runningSyncCalls = SynchronizedObject()
    }

    /**
     * Roles that need only their class id. The id decides which empty containers or precomputed
     * tables the slots receive.
     */
    constructor(classId: Int) {
        `$r8$classId` = classId
        when (classId) {
            // In role 8, readyAsyncCalls is the adjacency map that dfs walks, mapping each node to
            // the list of nodes it depends on. The pool holds at most 10 spare items.
            8 -> {
                executorServiceOrNull = Pools.SimplePool<Any>(10)
                readyAsyncCalls = SimpleArrayMap<Any, ArrayList<Any>>(0)
                runningAsyncCalls = ArrayList<Any>()
                runningSyncCalls = HashSet<Any>()
            }
            // Role 11 starts with four empty keyed containers.
            11 -> {
                executorServiceOrNull = ArrayMap<Any, Any>(0)
                readyAsyncCalls = SparseArray<Any>()
                runningAsyncCalls = LongSparseArray<Any>()
                runningSyncCalls = ArrayMap<Any, Any>(0)
            }
            // Role 17 feeds analyze(): readyAsyncCalls is the real buffer, runningAsyncCalls the
            // imaginary buffer, and both are overwritten on every call.
            17 -> {
                readyAsyncCalls = FloatArray(512)
                runningAsyncCalls = FloatArray(512)
                // Hann window over the 512-sample frame.
                val window = FloatArray(512)
                for (i in 0 until 512) {
                    // Both ends of the window are zero because the divisor is 511: i = 0 gives 0.5
                    // - 0.5 = 0, and i = 511 gives cos(2π) = 1, so also 0.
                    window[i] = 0.5f - Math.cos(i * 6.283185307179586 / 511.0).toFloat() * 0.5f
                }
                runningSyncCalls = window
                // Logarithmically spaced FFT bin edges for 16 bands, forced to be strictly increasing.
                val bandEdges = IntArray(17)
                for (i in 0..16) {
                    // Edges grow geometrically from 80/31.25 = 2.56 (bin 2) at i = 0 to 93.75 ×
                    // 2.56 = 240 at i = 16; i = 1 gives about 3.40, so bin 3. Clamping to 0..255
                    // keeps every edge in the first half of the 512-point spectrum.
                    bandEdges[i] = (Math.pow(93.75, i / 16.0) * 80.0 / 31.25).toInt().coerceIn(0, 255)
                }
                // Each band must cover at least one bin: equal neighbours such as 5, 5 become 5,
                // 6. Without this, analyze() would give those bands zero energy.
                for (i in 1..16) {
                    if (bandEdges[i] <= bandEdges[i - 1]) {
                        bandEdges[i] = bandEdges[i - 1] + 1
                    }
                }
                executorServiceOrNull = bandEdges
            }
            // Role 18 holds the reveal state that getText() and showAll() use: the text, the count
            // of characters already shown and two per-character arrays, which start empty.
            18 -> {
                executorServiceOrNull = mutableStateOf("")
                readyAsyncCalls = ParcelableSnapshotMutableIntState(0)
                runningAsyncCalls = LongArray(0)
                runningSyncCalls = LongArray(0)
            }
            else -> {
                // Default role, the HTTP call queue: calls waiting to start, async calls in flight
                // and sync calls in flight. promoteAndExecute() moves calls between the first two.
                readyAsyncCalls = ArrayDeque<RealCall.AsyncCall>()
                runningAsyncCalls = ArrayDeque<RealCall.AsyncCall>()
                runningSyncCalls = ArrayDeque<RealCall>()
            }
        }
    }

    /**
     * Socket role. The source and sink both wrap this instance and are fixed for its lifetime;
     * cancel() closes the underlying socket.
     */
    constructor(socket: java.net.Socket) {
        `$r8$classId` = 22
        executorServiceOrNull = socket
        readyAsyncCalls = AtomicInteger()
        runningAsyncCalls = `DefaultSocket$SocketSource`(this)
        runningSyncCalls = `DefaultSocket$SocketSink`(this)
    }

    /**
     * Autofill role. It fails if the system has no AutofillManager, marks the view as important
     * for autofill, and requires the view to already have an autofill id.
     */
    constructor(view: AndroidComposeView, autofillTree: AutofillTree) {
        `$r8$classId` = 7
        executorServiceOrNull = view
        readyAsyncCalls = autofillTree
        val autofillManager = view.context.getSystemService(AutofillManager::class.java)
            ?: throw IllegalStateException("Autofill service could not be located.")
        runningAsyncCalls = autofillManager
        view.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES
        runningSyncCalls = view.autofillId ?: throw IllegalArgumentException("Required value was null.")
    }

    /**
     * Expression role. Whitespace-only text is rejected here. The user-operator map, the
     * user-function map and the variable-name set start empty; build() adds the constants.
     */
    constructor(expression: String) {
        `$r8$classId` = 21
        if (expression.trim().length == 0) {
            throw IllegalArgumentException("Expression can not be empty")
        }
        executorServiceOrNull = expression
        runningAsyncCalls = HashMap<String, `Operators$1`>(4)
        readyAsyncCalls = HashMap<String, `Functions$1`>(4)
        runningSyncCalls = HashSet<String>(4)
    }

    /**
     * Grammar role. lookup() reads the grammars keyed by scope name from readyAsyncCalls, and
     * themeMatch() reads the theme from runningSyncCalls.
     */
    constructor(theme: Theme) {
        `$r8$classId` = 23
        executorServiceOrNull = HashMap<Any, Any>()
        readyAsyncCalls = HashMap<String, RawGrammar>()
        runningAsyncCalls = HashMap<Any, Any>()
        runningSyncCalls = theme
    }

    constructor(typeface: Typeface, metadataList: MetadataList) {
        `$r8$classId` = 9
        runningSyncCalls = typeface
        executorServiceOrNull = metadataList
        runningAsyncCalls = MetadataRepo.Node(1024)
        // Length of the flatbuffer vector at field offset 6 (the emoji items).
        val listOffset = metadataList.__offset(6)
        // In the flatbuffer layout, an offset of 0 means the field is absent, which counts as zero
        // items. Otherwise the int at the field holds a relative offset to the vector, and the
        // vector's first int is its length.
        val itemCount = if (listOffset != 0) {
            val vectorPosition = listOffset + metadataList.bb_pos
            val vectorStart = (metadataList.bb as ByteBuffer).getInt(vectorPosition) + vectorPosition
            (metadataList.bb as ByteBuffer).getInt(vectorStart)
        } else {
            0
        }
        readyAsyncCalls = CharArray(itemCount * 2)
        for (index in 0 until itemCount) {
            val rasterizer = TypefaceEmojiRasterizer(this, index)
            val item = rasterizer.metadataItem
            val idOffset = item.__offset(4)
            Character.toChars(
                if (idOffset != 0) (item.bb as ByteBuffer).getInt(idOffset + item.bb_pos) else 0,
                readyAsyncCalls as CharArray,
                index * 2
            )
            // Length of the codepoints vector at field offset 16.
            val codepointItem = rasterizer.metadataItem
            val codepointsOffset = codepointItem.__offset(16)
            val codepointsLength = if (codepointsOffset != 0) {
                val vectorPosition = codepointsOffset + codepointItem.bb_pos
                val vectorStart = (codepointItem.bb as ByteBuffer).getInt(vectorPosition) + vectorPosition
                (codepointItem.bb as ByteBuffer).getInt(vectorStart)
            } else {
                0
            }
            // Every item must list at least one code point. The rasterizer is then stored under
            // its code point sequence, from index 0 to length - 1.
            SQLite.checkArgument("invalid metadata codepoint length", codepointsLength > 0)
            (runningAsyncCalls as MetadataRepo.Node).put(rasterizer, 0, codepointsLength - 1)
        }
    }

    /**
     * Generic constructor that stores a single value under the given class id.
     */
    constructor(classId: Int, value: Any?) {
        `$r8$classId` = classId
        executorServiceOrNull = value
    }

    /**
     * Role 1 stores the provider, the threads and the job, and builds a callback flow whose
     * producer block captures this instance.
     */
    constructor(provider: Provider<*>, threads: Threads, job: Job) {
        `$r8$classId` = 1
        executorServiceOrNull = provider
        readyAsyncCalls = threads
        runningAsyncCalls = job
        val block = `RippleNode$onAttach$1`(this, null, 5)
        runningSyncCalls = CallbackFlowBuilder(block, EmptyCoroutineContext, -2, 1)
    }

    /**
     * Role 13 builds four 32-element envelopes, the running min and max of xs and of ys. Both
     * input arrays need at least 32 elements.
     */
    constructor(xs: FloatArray, ys: FloatArray) {
        `$r8$classId` = 13
        executorServiceOrNull = FloatArray(32)
        readyAsyncCalls = FloatArray(32)
        runningAsyncCalls = FloatArray(32)
        runningSyncCalls = FloatArray(32)
        // Min and max of both series over a window of 8 points on each side.
        for (i in 0 until 32) {
            // The window is clipped at the ends: i = 0 covers points 0..8 (9 points), i = 15
            // covers 7..23 (17 points) and i = 31 covers 23..31.
            val from = Math.max(0, i - 8)
            val to = Math.min(31, i + 8)
            var maxX = Float.NEGATIVE_INFINITY
            var minX = Float.POSITIVE_INFINITY
            var minY = Float.POSITIVE_INFINITY
            var maxY = Float.NEGATIVE_INFINITY
            for (j in from..to) {
                minX = Math.min(minX, xs[j])
                maxX = Math.max(maxX, xs[j])
                minY = Math.min(minY, ys[j])
                maxY = Math.max(maxY, ys[j])
            }
            (executorServiceOrNull as FloatArray)[i] = minX
            (readyAsyncCalls as FloatArray)[i] = maxX
            (runningAsyncCalls as FloatArray)[i] = minY
            (runningSyncCalls as FloatArray)[i] = maxY
        }
    }

    /**
     * Fling-decay role. The spec is wrapped in class id 4; getTargetValue and the three-argument
     * getVelocityFromNanos read the wrapped object back through `this$0`.
     */
    constructor(spec: FloatAnimationSpec) : this(4, `PreviewView$1`(18, spec))

    /**
     * Core step of the call queue. Under the lock it retires a finished call, queues a new one,
     * and moves ready calls to running while the limits allow. Outside the lock it hands those
     * calls to the executor, or fails them when the executor is shut down. enqueue-style callers
     * pass enqueuedCall, and finished() passes finishedAsyncCall.
     */
    fun promoteAndExecute(
        enqueuedCall: RealCall.AsyncCall? = null,
        finishedCall: RealCall? = null,
        finishedAsyncCall: RealCall.AsyncCall? = null,
    ) {
        // The shutdown state is read before taking the lock. executorService() creates the pool on
        // first use and is itself synchronized on this instance.
        val isShutdown = (executorService() as ThreadPoolExecutor).isShutdown

        val effects = synchronized(this) {
            val ready = readyAsyncCalls as ArrayDeque<RealCall.AsyncCall>
            val running = runningAsyncCalls as ArrayDeque<RealCall.AsyncCall>
            // A finished sync call must still be in the running-sync queue; otherwise this throws
            // before any other change is made.
            if (finishedCall != null && !(runningSyncCalls as ArrayDeque<RealCall>).remove(finishedCall)) {
                throw IllegalStateException("Call wasn't in-flight!")
            }
            if (finishedAsyncCall != null) {
                // The host counter is decremented before the removal is checked, so a call that
                // was not in flight still lowers its host's count before the exception.
                finishedAsyncCall.callsPerHost.decrementAndGet()
                if (!running.remove(finishedAsyncCall)) {
                    throw IllegalStateException("Call wasn't in-flight!")
                }
            }
            if (enqueuedCall != null) {
                ready.add(enqueuedCall)
                // Share the per-host counter with a call already queued for the same host.
                if (!enqueuedCall.call.forWebSocket) {
                    val host = enqueuedCall.call.originalRequest.url.host
                    val existingCall = running.firstOrNull { it.call.originalRequest.url.host == host }
                        ?: ready.firstOrNull { it.call.originalRequest.url.host == host }
                    if (existingCall != null) {
                        enqueuedCall.callsPerHost = existingCall.callsPerHost
                    }
                }
            }
            if (!isShutdown) {
                val executableCalls = ArrayList<RealCall.AsyncCall>()
                val iterator = ready.iterator()
                while (iterator.hasNext()) {
                    val asyncCall = iterator.next()
                    // At most 64 running calls, and 5 per host.
                    if (running.size >= 64) break
                    if (asyncCall.callsPerHost.get() < 5) {
                        iterator.remove()
                        asyncCall.callsPerHost.incrementAndGet()
                        executableCalls.add(asyncCall)
                        running.add(asyncCall)
                    }
                }
                `Dispatcher$promoteAndExecute$Effects`(executableCalls)
            } else {
                val calls = ready.toList()
                ready.clear()
                `Dispatcher$promoteAndExecute$Effects`(calls)
            }
        }

        // Effects run after the lock is released, so executor hand-off and failure callbacks never
        // happen while this instance is locked.
        for (i in 0 until effects.callsToExecute.size) {
            val asyncCall = effects.callsToExecute[i] as RealCall.AsyncCall
            // Calls drained after shutdown were never added to running, so they are failed
            // directly with an InterruptedIOException that has no cause, and finished() is not
            // called for them.
            if (isShutdown) {
                val ioException = InterruptedIOException("executor rejected")
                ioException.initCause(null)
                val call = asyncCall.call
                call.noMoreExchanges(ioException)
                asyncCall.responseCallback.onFailure(call, ioException)
            } else {
                val executorService = executorService()
                val call = asyncCall.call
                var success = false
                // If the executor rejects the call, the rejection becomes the cause of an
                // InterruptedIOException passed to the callback. The finally block then calls the
                // client dispatcher's finished(), which removes the call from running and frees
                // its host slot.
                try {
                    (executorService as ThreadPoolExecutor).execute(asyncCall)
                    success = true
                } catch (e: RejectedExecutionException) {
                    val ioException = InterruptedIOException("executor rejected")
                    ioException.initCause(e)
                    val rejectedCall = asyncCall.call
                    rejectedCall.noMoreExchanges(ioException)
                    asyncCall.responseCallback.onFailure(rejectedCall, ioException)
                } finally {
                    if (!success) {
                        call.client.dispatcher.finished(asyncCall)
                    }
                }
            }
        }
    }

    /** Returns the levels of 16 frequency bands of the last 512 samples, scaled to 0..1. */
    fun analyze(samples: ShortArray, count: Int): FloatArray {
        // The buffers belong to the instance and are overwritten on each call, so two concurrent
        // calls on one instance would corrupt each other.
        val imag = runningAsyncCalls as FloatArray
        val real = readyAsyncCalls as FloatArray
        // Uses the last 512 samples and zero-pads a short input at the end. count = 1000 reads
        // samples 488..999; count = 300 reads 0..299, followed by 212 zeros.
        var start = count - 512
        if (start < 0) {
            start = 0
        }
        for (i in 0 until 512) {
            val index = start + i
            real[i] = (if (index < count) samples[index].toFloat() else 0.0f) * (runningSyncCalls as FloatArray)[i]
            imag[i] = 0.0f
        }
        // Bit-reversal permutation.
        var j = 0
        for (i in 1 until 512) {
            // j tracks the 9-bit reversal of i by a reversed-carry increment: i = 1 gives j = 256,
            // and i = 2 gives j = 128. Swapping only when i < j exchanges each pair exactly once.
            var bit = 256
            while ((j and bit) != 0) {
                j = j xor bit
                bit = bit shr 1
            }
            j = j xor bit
            if (i < j) {
                val re = real[i]
                real[i] = real[j]
                real[j] = re
                val im = imag[i]
                imag[i] = imag[j]
                imag[j] = im
            }
        }
        // Iterative radix-2 butterflies.
        var len = 2
        while (len <= 512) {
            // Each stage rotates its twiddle by the angle -2π/len through the recurrence at the
            // end of the inner loop, instead of calling cos and sin for every k.
            val angle = -6.283185307179586 / len
            val cos = Math.cos(angle).toFloat()
            val sin = Math.sin(angle).toFloat()
            for (first in 0 until 512 step len) {
                val half = len / 2
                var wr = 1.0f
                var wi = 0.0f
                for (k in 0 until half) {
                    val a = first + k
                    val xr = real[a]
                    val xi = imag[a]
                    val b = a + half
                    val yr = real[b]
                    val yi = imag[b]
                    val tr = yr * wr - yi * wi
                    val ti = yi * wr + yr * wi
                    real[a] = xr + tr
                    imag[a] = xi + ti
                    real[b] = xr - tr
                    imag[b] = xi - ti
                    val nextWr = wr * cos - wi * sin
                    wi = wi * cos + wr * sin
                    wr = nextWr
                }
            }
            len = len shl 1
        }
        val levels = FloatArray(16)
        var peak = -120.0f
        for (band in 0 until 16) {
            val bandEdges = executorServiceOrNull as IntArray
            var bin = bandEdges[band]
            val end = bandEdges[band + 1]
            // A band sums power over the bins from bandEdges[band] up to, but not including,
            // bandEdges[band + 1].
            var energy = 0.0f
            while (bin < end) {
                val re = real[bin]
                val im = imag[bin]
                energy += im * im + re * re
                bin++
            }
            // The magnitude is scaled by 32768, full scale for 16-bit samples. The 1e-5 floor
            // keeps the log finite, so a silent band reads 20 × log10(1e-5) = -100 dB.
            val db = Math.log10((Math.sqrt(energy.toDouble()).toFloat() / 32768.0f + 1e-05f).toDouble()).toFloat() * 20.0f
            if (db > peak) {
                // The peak starts at -120, below the -100 dB floor, so the first band always
                // replaces it.
                peak = db
            }
            levels[band] = db
        }
        // Levels are mapped from -55 dB up to the loudest band.
        var range = peak - -55.0f
        // The range is at least 1 dB. If the peak is -60, the range becomes 1 and every band maps
        // to 0. If the peak is -10, the range is 45, so a band at -32.5 dB maps to 0.5.
        if (range < 1.0f) {
            range = 1.0f
        }
        val result = FloatArray(16)
        for (i in 0 until 16) {
            result[i] = ((levels[i] - -55.0f) / range).coerceIn(0.0f, 1.0f)
        }
        return result
    }

    /** Tokenizes the expression and converts it to postfix order with the shunting-yard algorithm. */
    fun build(): Expression {
        val userFunctions = readyAsyncCalls as HashMap<String, `Functions$1`>
        val variableNames = runningSyncCalls as HashSet<String>
        val expression = executorServiceOrNull as String
        // The constructor rejected blank text. This check catches an empty string held in the slot
        // by any other path.
        if (expression.length == 0) {
            throw IllegalArgumentException("The expression can not be empty")
        }
        // The four constants are added on every build, so they always count as variables and are
        // part of the function-name clash check.
        variableNames.add("pi")
        variableNames.add("\u03c0")
        variableNames.add("e")
        variableNames.add("\u03c6")
        for (name in variableNames) {
            // A variable whose name is also a built-in or user function is rejected before
            // tokenizing starts.
            if (Functions.getBuiltinFunction(name) != null || userFunctions.containsKey(name)) {
                throw IllegalArgumentException("A variable can not have the same name as a function [$name]")
            }
        }
        val userOperators = runningAsyncCalls as HashMap<String, `Operators$1`>
        val stack = Stack<Token>()
        val output = ArrayList<Token>()
        val chars = expression.trim().toCharArray()
        val length = chars.size
        val operatorChars = `Operators$1`.ALLOWED_OPERATOR_CHARS
        var token: Token? = null
        var pos = 0
        // Each pass produces one token into `token`, which is also the previous token on the next
        // pass. That previous token decides implicit multiplication and whether an operator is
        // unary.
        while (chars.size > pos) {
            var ch = chars[pos]
            while (Character.isWhitespace(ch)) {
                pos++
                ch = chars[pos]
            }
            token = when {
                Character.isDigit(ch) || ch == '.' -> {
                    // A number directly after another number is an error, for example "1 2".
                    if (token != null && token.type == 1) {
                        throw IllegalArgumentException("Unable to parse char '$ch' (Code:${ch.code}) at [$pos]")
                    }
                    // A digit after a value, such as "(1)2", yields an implicit '*'. pos is not
                    // advanced, so the digit is read again on the next pass, giving "(1)*2".
                    if (token != null && token.type != 2 && token.type != 4 && token.type != 3 && token.type != 7) {
                        // Implicit multiplication.
                        OperatorToken(Operators.getBuiltinOperator('*', 2))
                    } else {
                        var end = pos + 1
                        val number: NumberToken
                        // Extends the number over digits, '.', 'e' and 'E', and a sign directly
                        // after e or E, so "1.5e-3" is read whole. A trailing e is dropped: "2e"
                        // parses 2, and then 'e' becomes 2*e through implicit multiplication.
                        if (length > end) {
                            var count = 1
                            var index = pos
                            while (true) {
                                index = pos + count
                                if (length <= index) break
                                val next = chars[index]
                                val previous = chars[index - 1]
                                val afterExponent = previous == 'e' || previous == 'E'
                                if (!Character.isDigit(next) && next != '.' && next != 'e' && next != 'E' &&
                                    (!afterExponent || next != '-' && next != '+')
                                ) {
                                    break
                                }
                                count++
                                end++
                            }
                            index--
                            val last = chars[index]
                            if (last == 'e' || last == 'E') {
                                count--
                                end--
                            }
                            number = NumberToken(String(chars, pos, count).toDouble())
                        } else {
                            // A single character at the very end of the input is parsed on its
                            // own.
                            number = NumberToken(ch.toString().toDouble())
                        }
                        pos = end
                        number
                    }
                }
                // A comma becomes a separator token (type 7).
                ch == ',' -> {
                    pos++
                    OpenParenthesesToken(7)
                }
                ch == '(' || ch == '{' || ch == '[' -> {
                    // All three opening brackets behave the same. After a value, as in "2(3)", an
                    // implicit '*' is emitted without advancing, which gives 2*(3).
                    if (token != null && token.type != 2 && token.type != 4 && token.type != 3 && token.type != 7) {
                        OperatorToken(Operators.getBuiltinOperator('*', 2))
                    } else {
                        pos++
                        OpenParenthesesToken(4)
                    }
                }
                ch == ')' || ch == '}' || ch == ']' -> {
                    // Any closing bracket matches any opening bracket, so "(1]" is accepted.
                    pos++
                    OpenParenthesesToken(5)
                }
                (0 until 18).any { ch == operatorChars[it] } -> {
                    // Collects the longest run of operator characters, then shortens it from the
                    // right until a user operator matches or, for a single character, a built-in
                    // does. "2*-3" gathers "*-", falls back to "*", and then reads "-" as unary.
                    val symbol = StringBuilder()
                    symbol.append(ch)
                    var count = 1
                    while (length > pos + count && (0 until 18).any { chars[pos + count] == operatorChars[it] }) {
                        symbol.append(chars[pos + count])
                        count++
                    }
                    // Take the longest known operator, falling back to built-in single-char operators.
                    var operator: `Operators$1`?
                    while (true) {
                        if (symbol.length <= 0) {
                            operator = null
                            break
                        }
                        val candidate = symbol.toString()
                        operator = userOperators[candidate]
                        if (operator == null && candidate.length == 1) {
                            // A built-in is unary at the start, after an opening bracket or
                            // separator, and after a binary or prefix unary operator; otherwise it
                            // is binary. "-2" is unary negation, while "3-2" is subtraction.
                            val argumentCount = if (token == null) {
                                1
                            } else {
                                when (token.type) {
                                    4, 7 -> 1
                                    2 -> {
                                        val lastOperator = (token as OperatorToken).operator
                                        if (lastOperator.numOperands == 2 ||
                                            lastOperator.numOperands == 1 && !lastOperator.leftAssociative
                                        ) {
                                            1
                                        } else {
                                            2
                                        }
                                    }
                                    else -> 2
                                }
                            }
                            operator = Operators.getBuiltinOperator(candidate[0], argumentCount)
                        }
                        if (operator != null) break
                        symbol.setLength(symbol.length - 1)
                    }
                    pos += symbol.length
                    OperatorToken(operator)
                }
                else -> {
                    // Anything that is not a digit, bracket, comma, operator character, letter or
                    // '_' stops parsing and reports its position.
                    if (!Character.isLetter(ch) && ch != '_') {
                        throw IllegalArgumentException("Unable to parse char '$ch' (Code:${ch.code}) at [$pos]")
                    }
                    // A name after a value, as in "2x", gets an implicit '*' first, without
                    // advancing.
                    if (token != null && token.type != 2 && token.type != 4 && token.type != 3 && token.type != 7) {
                        OperatorToken(Operators.getBuiltinOperator('*', 2))
                    } else {
                        val start = if (length <= pos) pos + 1 else pos
                        var found: Token? = null
                        var matchedLength = 1
                        var scanLength = 1
                        var index = pos
                        // Longest name that is a variable or a function.
                        while (length > index) {
                            val next = chars[index]
                            if (!Character.isLetter(next) && !Character.isDigit(next) && next != '_' && next != '.') {
                                break
                            }
                            val name = String(chars, pos, scanLength)
                            if (variableNames.contains(name)) {
                                found = VariableToken(name)
                                matchedLength = scanLength
                            } else {
                                val function = userFunctions[name] ?: Functions.getBuiltinFunction(name)
                                if (function != null) {
                                    found = FunctionToken(function)
                                    matchedLength = scanLength
                                }
                            }
                            scanLength++
                            index = pos + scanLength - 1
                        }
                        if (found == null) {
                            // No prefix matched a known name. The exception carries the whole
                            // expression, the start position and the number of characters scanned.
                            throw UnknownFunctionOrVariableException(String(chars), start, scanLength)
                        }
                        pos = start + matchedLength
                        found
                    }
                }
            }
            when (token.type) {
                1, 6 -> output.add(token)
                2 -> {
                    // Pops while the top of the stack binds at least as tightly, or strictly more
                    // tightly for right-associative operators. A unary operator never pops a
                    // binary one. So "2-3-4" becomes 2 3 - 4 -, and a right-associative ^ turns
                    // 2^3^2 into 2 3 2 ^ ^.
                    while (!stack.empty() && stack.peek().type == 2) {
                        val operator = (token as OperatorToken).operator
                        val top = (stack.peek() as OperatorToken).operator
                        if (operator.numOperands == 1 && top.numOperands == 2 ||
                            (!operator.leftAssociative || operator.precedence > top.precedence) &&
                            operator.precedence >= top.precedence
                        ) {
                            break
                        }
                        output.add(stack.pop())
                    }
                    stack.push(token)
                }
                // Functions wait on the stack until their closing bracket emits them.
                3 -> stack.add(token)
                4 -> stack.push(token)
                5 -> {
                    // Flushes operators down to the matching opening bracket, drops it, and then
                    // emits the function directly beneath it, if any.
                    while (stack.peek().type != 4) {
                        output.add(stack.pop())
                    }
                    stack.pop()
                    if (!stack.isEmpty() && stack.peek().type == 3) {
                        output.add(stack.pop())
                    }
                }
                7 -> {
                    // A separator flushes the current argument. An opening bracket must remain
                    // beneath it, otherwise the comma is misplaced.
                    while (!stack.empty() && stack.peek().type != 4) {
                        output.add(stack.pop())
                    }
                    if (stack.empty() || stack.peek().type != 4) {
                        throw IllegalArgumentException("Misplaced function separator ',' or mismatched parentheses")
                    }
                }
                else -> throw IllegalArgumentException("Unknown Token type encountered. This should not happen")
            }
        }
        while (!stack.empty()) {
            val remaining = stack.pop()
            // Any bracket still on the stack at the end means the brackets do not balance.
            if (remaining.type == 5 || remaining.type == 4) {
                throw IllegalArgumentException("Mismatched parentheses detected. Please check the expression")
            }
            output.add(remaining)
        }
        val tokens = output.toTypedArray()
        return Expression(tokens)
    }

    /**
     * Closing the socket makes any read or write blocked on it through source or sink fail.
     */
    override fun cancel() {
        (executorServiceOrNull as java.net.Socket).close()
    }

    fun close() {
        // Tears down what the capture constructor built, on the main thread. Each reader is
        // released only after the termination future of its surface completes, with the listener
        // on the main thread. nonCancellationPropagating keeps a cancel on the returned future
        // from cancelling the termination future.
        ImageReaderProxys.checkMainThread()
        val group = readyAsyncCalls as UseCaseGroup
        ImageReaderProxys.checkMainThread()
        val input = Objects.requireNonNull(group.mEffects as AutoValue_CaptureNode_In?)
        val mainReader = Objects.requireNonNull(group.mViewPort as RealInterceptorChain?)
        val secondaryReader = group.mUseCases as RealInterceptorChain?
        val surface = Objects.requireNonNull(input.mSurface)
        surface.close()
        Futures.nonCancellationPropagating(Objects.requireNonNull(input.mSurface).mTerminationFuture)
            .addListener(`CaptureNode$$ExternalSyntheticLambda3`(mainReader, 0), InputRequest.mainThreadExecutor())
        val postviewSurface = input.mPostviewSurface
        // The postview surface is optional, and its listener gets no reader.
        if (postviewSurface != null) {
            postviewSurface.close()
            Futures.nonCancellationPropagating(input.mPostviewSurface.mTerminationFuture)
                .addListener(`CaptureNode$$ExternalSyntheticLambda3`(null, 3), InputRequest.mainThreadExecutor())
        }
        // A secondary surface exists only for two output formats on the non-isolated path, and it
        // is released with the secondary reader.
        if (input.outputFormats.size > 1) {
            val secondarySurface = input.mSecondarySurface
            if (secondarySurface != null) {
                secondarySurface.close()
                Futures.nonCancellationPropagating(input.mSecondarySurface.mTerminationFuture)
                    .addListener(
                        `CaptureNode$$ExternalSyntheticLambda3`(secondaryReader, 4),
                        InputRequest.mainThreadExecutor()
                    )
            }
        }
    }

    /** Sends [text] to a computer that accepts remote typing, retrying after the configured delays. */
    suspend fun deliver(id: String, text: String): `RemoteTypingSender$Result` {
        val retryDelays = runningSyncCalls as LongArray
        var peerName: String? = null
        var error: String? = null
        // Only an exception or an unlisted status moves on to the next delay. Success and the
        // known error statuses return at once.
        for (delayMillis in retryDelays) {
            if (delayMillis > 0L) {
                delay(delayMillis)
            }
            // With no reachable peer it stops at once. It returns the error from an earlier
            // attempt if there is one, or else a fixed message.
            val peer = target()
                ?: return `RemoteTypingSender$Result`(
                    error
                        ?: "\u6ca1\u6709\u8fde\u4e0a\u652f\u6301\u9694\u7a7a\u8f93\u5165\u7684\u7535\u8111\uff08\u7535\u8111\u7aef CyIME \u9700\u5f00\u7740\u624b\u673a\u4e92\u8054\u5e76\u66f4\u65b0\u5230\u65b0\u7248\uff09",
                    null,
                    false,
                    false
                )
            peerName = peer.name
            // The request body has version 1, the caller's id and the text, and is posted to
            // "/api/type".
            val body = JSONObject().put("v", 1).put("id", id).put("text", text)
            try {
                val send = runningAsyncCalls as (WindowsPeer, String, JSONObject, Boolean, Any?) -> Pair<*, *>
                val response = send(peer, "/api/type", body, true, null)
                val status = (response.first as Number).toInt()
                val reply = response.second as JSONObject?
                if (status == 200) {
                    return `RemoteTypingSender$Result`(
                        null,
                        peerName,
                        reply != null && reply.optBoolean("typed"),
                        reply != null && reply.optBoolean("copied")
                    )
                }
                // Statuses 413, 415, 400, 401, 403 and 404 each return their own fixed message
                // without retrying, because another attempt would get the same answer.
                if (status == 413) {
                    return `RemoteTypingSender$Result`(
                        "\u8fd9\u6bb5\u592a\u957f\uff0c\u6700\u591a 64 KiB",
                        peerName,
                        false,
                        false
                    )
                }
                if (status == 415 || status == 400) {
                    return `RemoteTypingSender$Result`(
                        "\u4e24\u7aef\u7248\u672c\u4e0d\u5339\u914d\uff0c\u8bf7\u66f4\u65b0 CyIME",
                        peerName,
                        false,
                        false
                    )
                }
                if (status == 401) {
                    return `RemoteTypingSender$Result`(
                        "$peerName \u5df2\u64a4\u9500\u914d\u5bf9\uff0c\u8bf7\u91cd\u65b0\u8fde\u63a5",
                        peerName,
                        false,
                        false
                    )
                }
                if (status == 403) {
                    return `RemoteTypingSender$Result`(
                        "$peerName \u5173\u4e86\u300c\u63a5\u6536\u624b\u673a\u5185\u5bb9\u300d\u6216\u6682\u505c\u4e86\u8fd9\u53f0\u624b\u673a",
                        peerName,
                        false,
                        false
                    )
                }
                if (status == 404) {
                    return `RemoteTypingSender$Result`(
                        "$peerName \u4e0a\u7684 CyIME \u7248\u672c\u592a\u65e7\uff0c\u4e0d\u652f\u6301\u9694\u7a7a\u8f93\u5165",
                        peerName,
                        false,
                        false
                    )
                }
                // Any other status is remembered as the error, with the status code, and the loop
                // tries again.
                error = "$peerName \u6682\u65f6\u65e0\u6cd5\u8f93\u5165\uff08$status\uff09"
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that the caller's coroutine stops, instead of being
                // reported as a failure to connect.
                throw e
            } catch (e: Exception) {
                error = "\u8fde\u4e0d\u4e0a $peerName"
            }
        }
        // Every attempt failed. The result carries the last error and the last peer tried.
        return `RemoteTypingSender$Result`(error, peerName, false, false)
    }

    fun dfs(node: Any, reversedList: ArrayList<Any>, visiting: HashSet<Any>) {
        // Post-order depth-first walk. A node is appended only after all of its dependencies, so
        // with A→B and B→C the list becomes C, B, A. Membership tests on the list are linear.
        if (node in reversedList) return

        // Reaching a node again while it is still on the current path means the graph has a cycle.
        if (node in visiting) {
            throw IllegalStateException("This graph contains cyclic dependencies")
        }

        visiting.add(node)
        val neighbors = (readyAsyncCalls as SimpleArrayMap<Any, ArrayList<Any>>)[node]
        if (neighbors != null) {
            for (index in neighbors.indices) {
                dfs(neighbors[index], reversedList, visiting)
            }
        }
        visiting.remove(node)

        reversedList.add(node)
    }

    @Synchronized
    fun executorService(): ExecutorService {
        // The pool is created on first use: no core threads, no thread limit, idle threads end
        // after 60 s, and the SynchronousQueue hands each task straight to a thread. As a result,
        // only the limits in promoteAndExecute bound concurrency.
        if (executorServiceOrNull as ThreadPoolExecutor? == null) {
            executorServiceOrNull = ThreadPoolExecutor(
                0,
                Int.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                SynchronousQueue<Runnable>(),
                `_UtilJvmKt$$ExternalSyntheticLambda1`("$okHttpName Dispatcher", false)
            )
        }
        return executorServiceOrNull as ThreadPoolExecutor
    }

    internal fun finished(call: RealCall.AsyncCall) {
        // Retires a finished async call and starts whatever can now run.
        promoteAndExecute(finishedAsyncCall = call)
    }

    override fun getDurationNanos(
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector,
    ): Long {
        // The duration is the longest among the per-component specs, and 0 for an empty vector.
        var maxDuration = 0L
        for (i in 0 until initialValue.size) {
            maxDuration = Math.max(
                maxDuration,
                (executorServiceOrNull as Animations).get(i)
                    .getDurationNanos(initialValue[i], targetValue[i], initialVelocity[i])
            )
        }
        return maxDuration
    }

    override fun getEndVelocity(
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector,
    ): AnimationVector {
        // The vector is created once and reused, so each call overwrites the previous result.
        if (runningSyncCalls == null) {
            runningSyncCalls = initialVelocity.newVector()
        }
        val endVelocityVector = runningSyncCalls as AnimationVector
        for (i in 0 until endVelocityVector.size) {
            endVelocityVector[i] = (executorServiceOrNull as Animations).get(i)
                .getEndVelocity(initialValue[i], targetValue[i], initialVelocity[i])
        }
        return endVelocityVector
    }

    /**
     * The sink and source are created once in the socket constructor and returned unchanged.
     */
    override val sink: Sink
        get() = runningSyncCalls as `DefaultSocket$SocketSink`

    override val source: Source
        get() = runningAsyncCalls as `DefaultSocket$SocketSource`

    /**
     * Decay target per component: value + sign(v) × friction × coefficient × exp(r/(r - 1) ×
     * splineDeceleration(v)). A zero velocity has sign 0, so the target equals the start value.
     */
    fun getTargetValue(initialValue: AnimationVector, initialVelocity: AnimationVector): AnimationVector {
        if (runningSyncCalls == null) {
            runningSyncCalls = initialValue.newVector()
        }
        val targetVector = runningSyncCalls as AnimationVector
        for (i in 0 until targetVector.size) {
            val value = initialValue[i]
            val velocity = initialVelocity[i]
            val flingCalculator = (executorServiceOrNull as `PreviewView$1`).`this$0` as FlingCalculator
            val splineDeceleration = flingCalculator.getSplineDeceleration(velocity)
            val decelerationRate = DecelerationRate
            val frictionFactor = flingCalculator.friction * flingCalculator.magicPhysicalCoefficient
            val distance = (Math.exp(decelerationRate / (decelerationRate - 1.0) * splineDeceleration) * frictionFactor).toFloat()
            targetVector[i] = Math.signum(velocity) * distance + value
        }
        return targetVector
    }

    fun getText(): String {
        // Reads the snapshot state, so a composable that calls this recomposes when the text
        // changes.
        return (executorServiceOrNull as ParcelableSnapshotMutableState<*>).value as String
    }

    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector,
    ): AnimationVector {
        // Values use their own lazily created vector, separate from the velocity vector, so a
        // value result and a velocity result do not overwrite each other.
        if (readyAsyncCalls == null) {
            readyAsyncCalls = initialValue.newVector()
        }
        val valueVector = readyAsyncCalls as AnimationVector
        for (i in 0 until valueVector.size) {
            valueVector[i] = (executorServiceOrNull as Animations).get(i)
                .getValueFromNanos(playTimeNanos, initialValue[i], targetValue[i], initialVelocity[i])
        }
        return valueVector
    }

    fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        initialVelocity: AnimationVector,
    ): AnimationVector {
        if (runningAsyncCalls == null) {
            runningAsyncCalls = initialValue.newVector()
        }
        val velocityVector = runningAsyncCalls as AnimationVector
        for (i in 0 until velocityVector.size) {
            val flingCalculator = (executorServiceOrNull as `PreviewView$1`).`this$0` as FlingCalculator
            val velocity = initialVelocity[i]
            // Progress is elapsed milliseconds over the fling duration, with a zero duration
            // treated as complete. The spline's velocity coefficient times distance/duration is
            // per millisecond, and × 1000 turns it into per second.
            val playTimeMillis = playTimeNanos / 1000000L
            val flingInfo = flingCalculator.flingInfo(velocity)
            val duration = flingInfo.duration
            val velocityCoefficient = AndroidFlingSpline.flingPosition(
                if (duration > 0L) playTimeMillis.toFloat() / duration else 1.0f
            ).velocityCoefficient
            velocityVector[i] =
                Math.signum(flingInfo.initialVelocity) * velocityCoefficient * flingInfo.distance / duration * 1000.0f
        }
        return velocityVector
    }

    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector,
    ): AnimationVector {
        // Per-component velocity, stored in a lazily created vector that each call overwrites.
        if (runningAsyncCalls == null) {
            runningAsyncCalls = initialVelocity.newVector()
        }
        val velocityVector = runningAsyncCalls as AnimationVector
        for (i in 0 until velocityVector.size) {
            velocityVector[i] = (executorServiceOrNull as Animations).get(i)
                .getVelocityFromNanos(playTimeNanos, initialValue[i], targetValue[i], initialVelocity[i])
        }
        return velocityVector
    }

    internal fun getViewModel(key: String, modelClass: ClassReference): ViewModel {
        // Holds the lock for the whole lookup-or-create, so two threads asking for the same key
        // get one instance.
        return synchronized(runningSyncCalls as SynchronizedObject) {
            var model = (executorServiceOrNull as ViewModelStore).map[key] as ViewModel?
            if (modelClass.isInstance(model)) {
                val factory = readyAsyncCalls as ViewModelProvider.Factory
                if (factory is SavedStateViewModelFactory) {
                    val lifecycle = factory.lifecycle
                    if (lifecycle != null) {
                        val savedStateRegistry = factory.savedStateRegistry
                        val controller = model!!.getCloseable<SavedStateHandleController>(
                            "androidx.lifecycle.savedstate.vm.tag"
                        )
                        if (controller != null && !controller.isAttached) {
                            controller.attachToLifecycle(savedStateRegistry, lifecycle)
                            val currentState = lifecycle.currentState
                            // In CREATED or DESTROYED an observer is added to handle recreation
                            // later; in INITIALIZED or STARTED and above, runOnNextRecreation is
                            // called directly.
                            if (currentState != Lifecycle.State.INITIALIZED &&
                                !currentState.isAtLeast(Lifecycle.State.STARTED)
                            ) {
                                lifecycle.addObserver(DefaultLifecycleObserverAdapter(lifecycle, savedStateRegistry, 2))
                            } else {
                                savedStateRegistry.runOnNextRecreation()
                            }
                        }
                    }
                }
            } else {
                // Otherwise the model is created with the default extras plus the key. Factories
                // lacking the KClass overload fall back to the Class-with-extras overload, and
                // then to the plain Class overload.
                val extras = MutableCreationExtras(runningAsyncCalls as CreationExtras)
                extras[AtomicReference.VIEW_MODEL_KEY] = key
                val factory = readyAsyncCalls as ViewModelProvider.Factory
                model = try {
                    factory.create(modelClass as KClass<ViewModel>, extras)
                } catch (e: AbstractMethodError) {
                    try {
                        factory.create(modelClass.jClass as Class<ViewModel>, extras)
                    } catch (e1: AbstractMethodError) {
                        factory.create(modelClass.jClass as Class<ViewModel>)
                    }
                }
                // A model replaced under the same key is cleared.
                val previous = (executorServiceOrNull as ViewModelStore).map.put(key, model) as ViewModel?
                previous?.clear()
            }
            model!!
        }
    }

    /** Returns the first peer whose last known status accepts typing. */
    fun knownTarget(): WindowsPeer? {
        // Only looks at each peer's cached status, keyed by its transport key, without network
        // calls. The first peer whose status has type=true wins, so list order decides.
        for (peer in (executorServiceOrNull as () -> Iterable<WindowsPeer>)()) {
            val status = WindowsDevices.transport.statuses[WindowsSecureTransport.key(peer)] as JSONObject?
            if (status != null && status.optBoolean("type")) {
                return peer
            }
        }
        return null
    }

    fun lookup(scopeName: String): RawGrammar? {
        val grammars = readyAsyncCalls as HashMap<String, RawGrammar>
        val grammar = grammars[scopeName]
        if (grammar == null) {
            // When the exact scope is missing, any "@" suffix is stripped: "source.x@2" falls back
            // to "source.x". A name without "@" returns null.
            val at = scopeName.indexOf('@')
            val baseName = if (at == -1) scopeName else scopeName.substring(0, at)
            if (baseName != scopeName) {
                return grammars[baseName]
            }
        }
        return grammar
    }

    /** Scrolls the list by feeding it a synthetic down, move and cancel gesture. */
    fun performScrollList(distance: Int) {
        val listView: View = executorServiceOrNull as ListView
        // All three events share one timestamp and x = 0. The move goes from y = 0 to y =
        // distance, and each event is recycled right after it is dispatched.
        val now = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0)
        listView.onTouchEvent(down)
        down.recycle()
        val y = distance.toFloat()
        val move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0.0f, y, 0)
        listView.onTouchEvent(move)
        move.recycle()
        val cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, y, 0)
        listView.onTouchEvent(cancel)
        cancel.recycle()
    }

    fun reset() {
        // Restores the empty state that update() expects: no text seen, no baseline, nothing
        // typed, and no expected cursor.
        executorServiceOrNull = ""
        readyAsyncCalls = ""
        runningAsyncCalls = ""
        runningSyncCalls = null
    }

    fun showAll() {
        val visibleCount = readyAsyncCalls as ParcelableSnapshotMutableIntState
        // Marks each character from the current visible count to the end with 1. The array must be
        // at least as long as the text; the visible count then becomes the full length.
        var index = visibleCount.intValue
        val length = getText().length
        while (index < length) {
            (runningAsyncCalls as LongArray)[index] = 1L
            index++
        }
        visibleCount.intValue = getText().length
    }

    fun start() {
        // Calling this while the job is active does nothing, so at most one watchdog runs at a
        // time; a finished job is replaced.
        val job = runningSyncCalls as Job?
        if (job != null && job.isActive) {
            return
        }
        runningSyncCalls = (executorServiceOrNull as CoroutineScope).launch(
            Dispatchers.Default,
            block = `InputStallWatchdog$start$1`(this, null) as suspend CoroutineScope.() -> Unit
        )
    }

    /** Returns a peer that accepts typing, probing each known peer if none is known to. */
    suspend fun target(): WindowsPeer? {
        // Cached statuses are tried first. Only when none qualifies is each peer probed in list
        // order, and the first with type=true is returned.
        val known = knownTarget()
        if (known != null) {
            return known
        }
        for (peer in (executorServiceOrNull as () -> List<WindowsPeer>)()) {
            val probe = readyAsyncCalls as suspend (WindowsPeer) -> JSONObject?
            val status = probe(peer)
            if (status != null && status.optBoolean("type")) {
                return peer
            }
        }
        return null
    }

    fun themeMatch(scopePath: Expression): StyleAttributes? {
        val theme = runningSyncCalls as Theme
        // scopePath is walked as a linked list: variables holds a scope name and tokens the parent
        // entry. The candidate rules for the innermost name are cached per scope name in the
        // theme.
        val scopeName = scopePath.variables as String
        val root = Objects.requireNonNull(theme._root)
        val rules = theme._cachedMatchRoot.computeIfAbsent(scopeName, `Theme$$ExternalSyntheticLambda1`(0, root)) as List<*>
        var match: ThemeTrieElementRule? = null
        for (candidate in rules) {
            val rule = candidate as ThemeTrieElementRule
            val parentScopes = rule.parentScopes
            // The rule matches when its parent scopes appear, in order, among the ancestors of the scope.
            var matched: Boolean
            if (parentScopes == null) {
                matched = true
            } else {
                matched = false
                // Parent selectors are matched in order while walking outward from the parent of
                // the innermost scope. A selector matches an equal name or a dotted prefix, so
                // "meta" matches "meta.block" but not "metadata". The first rule that matches
                // wins.
                var selector = parentScopes[0] as String
                var selectorIndex = 0
                var scope = scopePath.tokens as Expression?
                while (scope != null) {
                    val name = scope.variables as String
                    if (selector == name || name.startsWith(selector) && name[selector.length] == '.') {
                        selectorIndex++
                        if (selectorIndex == parentScopes.size) {
                            matched = true
                            break
                        }
                        selector = parentScopes[selectorIndex] as String
                    }
                    scope = scope.tokens as Expression?
                }
            }
            if (matched) {
                match = rule
                break
            }
        }
        if (match == null) {
            return null
        }
        val fontStyle = match.fontStyle
        val foreground = match.foreground
        val background = match.background
        // A rule that sets no font style (-1) and neither colour (0) returns the shared NO_STYLE.
        if (fontStyle == -1 && foreground == 0 && background == 0) {
            return StyleAttributes.NO_STYLE
        }
        return StyleAttributes(fontStyle, foreground, background)
    }

    override fun toString(): String {
        return when (`$r8$classId`) {
            // An instance built with 22 prints its socket; every other role uses the default.
            22 -> (executorServiceOrNull as java.net.Socket).toString()
            else -> super.toString()
        }
    }

    /**
     * Brings the editor in line with [text]: only the part after the text already accepted is typed,
     * replacing what was typed last time unless the cursor or the text before it has moved on.
     */
    fun update(connection: InputConnection, text: String) {
        val extracted = connection.getExtractedText(ExtractedTextRequest(), 0)
        // The absolute cursor is startOffset + selectionEnd. It is null when the editor returns no
        // extracted text or a negative offset, and a null cursor disables the cursor check below.
        val cursor: Int? = extracted
            ?.takeIf { it.startOffset >= 0 && it.selectionEnd >= 0 }
            ?.let { it.startOffset + it.selectionEnd }
        val selectedText = connection.getSelectedText(0)
        // With a selection active, the text is adopted as the baseline and nothing is typed, so
        // the selection is not replaced.
        if (selectedText != null && selectedText.length != 0) {
            runningAsyncCalls = text
            runningSyncCalls = null
            readyAsyncCalls = ""
            executorServiceOrNull = text
            return
        }
        if ((readyAsyncCalls as String).length > 0) {
            val expectedCursor = runningSyncCalls as Int?
            if (expectedCursor != null && cursor != null && cursor != expectedCursor) {
                runningAsyncCalls = executorServiceOrNull as String
                runningSyncCalls = null
                readyAsyncCalls = ""
            } else {
                // The text right before the cursor must still equal what was typed. Otherwise the
                // typed part is left as is and the baseline is advanced in the same way.
                val textBeforeCursor = connection.getTextBeforeCursor((readyAsyncCalls as String).length, 0)
                if (textBeforeCursor?.toString() != readyAsyncCalls as String) {
                    runningAsyncCalls = executorServiceOrNull as String
                    runningSyncCalls = null
                    readyAsyncCalls = ""
                }
            }
        }
        val pending: String
        if ((runningAsyncCalls as String).length == 0) {
            pending = text
        } else {
            // The new text no longer extends the baseline, for example because earlier words
            // changed. It is adopted as the baseline and nothing is typed.
            if (!text.startsWith(runningAsyncCalls as String)) {
                runningAsyncCalls = text
                executorServiceOrNull = text
                readyAsyncCalls = ""
                runningSyncCalls = null
                return
            }
            pending = text.removePrefix(runningAsyncCalls as String)
        }
        if (pending != readyAsyncCalls as String) {
            connection.beginBatchEdit()
            try {
                // Composing text is finished first so that the commits below do not merge into a
                // composing region. The batch edit makes the editor apply the delete and commit as
                // one change.
                connection.finishComposingText()
                val typed = readyAsyncCalls as String
                // If the pending text extends what was typed, only the new tail is committed:
                // typed "ab" with pending "abc" commits "c".
                if (pending.startsWith(typed)) {
                    val appended = pending.removePrefix(typed)
                    if (appended.length > 0) {
                        connection.commitText(appended, 1)
                    }
                } else {
                    if (typed.length > 0) {
                        // Otherwise exactly the typed length is deleted before the cursor, which
                        // the checks above confirmed still holds that text, and the whole pending
                        // text is committed.
                        connection.deleteSurroundingText((readyAsyncCalls as String).length, 0)
                    }
                    if (pending.length > 0) {
                        connection.commitText(pending, 1)
                    }
                }
            } finally {
                connection.endBatchEdit()
            }
            // The expected cursor moves by the length difference: cursor 10, typed "ab" and
            // pending "abc" give 11. It is null when the cursor was unknown.
            runningSyncCalls = if (cursor != null) pending.length + cursor - (readyAsyncCalls as String).length else null
            readyAsyncCalls = pending
            executorServiceOrNull = text
            return
        }
        // Nothing new to type, so only the last full text is updated.
        executorServiceOrNull = text
    }
}
