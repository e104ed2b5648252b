/*
 * Holds one set of seven untyped fields that serve one of two roles, decided by what the caller
 * stores in them. As a camera provider, syllableCost holds the CameraX, keyboard is the lock, keys
 * is the LifecycleCameraRepository, keyX caches camera infos and keyY collects bound keys;
 * initInternal must store the CameraX before the companion methods or getCameraInfo read it. As a
 * stream spec builder, the same fields hold resolution, dynamic range, session type and the rest,
 * and build() checks and casts them. A cast fails with ClassCastException if a field holds the
 * other role's value.
 */
package com.melrorio.xime.camera

import android.content.Context
import android.os.Trace
import android.util.Range
import android.util.Size
import androidx.camera.camera2.adapter.CameraCoordinatorAdapter
import androidx.camera.camera2.adapter.CameraInternalAdapter
import androidx.camera.camera2.pipe.InputRequest
import androidx.camera.core.CameraFilter
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraX
import androidx.camera.core.DynamicRange
import androidx.camera.core.ImageReaderProxys
import androidx.camera.core.LegacySessionConfig
import androidx.camera.core.RotationProvider
import androidx.camera.core.`SurfaceRequest$1`
import androidx.camera.core.impl.AdapterCameraInfo
import androidx.camera.core.impl.AutoValue_StreamSpec
import androidx.camera.core.impl.CameraConfigProvider
import androidx.camera.core.impl.CameraConfigs
import androidx.camera.core.impl.CameraPresenceProvider
import androidx.camera.core.impl.`CameraPresenceProvider$$ExternalSyntheticLambda0`
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.ExtendedCameraConfigProviderStore
import androidx.camera.core.impl.UseCaseConfigFactory
import androidx.camera.core.internal.CameraUseCaseAdapter
import androidx.camera.lifecycle.AutoValue_LifecycleCameraRepository_Key
import androidx.camera.lifecycle.LifecycleCamera
import androidx.camera.lifecycle.LifecycleCameraRepository
import androidx.compose.ui.platform.WeakCache
import androidx.lifecycle.LifecycleOwner
import coil.util._Bitmaps
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import org.jcodings.util.ArrayReader

/**
 * androidx.camera's LifecycleCameraProviderImpl and StreamSpec builder, which the shrinker merged into
 * SyllableGlide (their fields shared its seven slots). Moved here as they stood; the library has them.
 */
class LifecycleCameraProviderImpl {
    /**
     * Read only by build(), as the originally configured resolution, which must be a Size.
     */
    @JvmField var char: Any? = null
    /**
     * Read only by build(), as the DynamicRange.
     */
    @JvmField var children: Any? = null
    /**
     * A HashMap from identifier to AdapterCameraInfo in getCameraInfo; the optional Config in
     * build(), the only field build() lets stay null.
     */
    @JvmField var keyX: Any? = null
    /**
     * A HashSet of repository keys that bindToLifecycleInternal adds to; the zslDisabled Boolean
     * in build().
     */
    @JvmField var keyY: Any? = null
    /**
     * Lock object for initInternal and getCameraInfo, so it must be set before them (!! throws
     * otherwise); the resolution Size in build().
     */
    @JvmField var keyboard: Any? = null
    /**
     * The LifecycleCameraRepository for binding; the expected frame rate Range in build().
     */
    @JvmField var keys: Any? = null
    /**
     * The CameraX after initInternal; the session type Int in build().
     */
    @JvmField var syllableCost: Any? = null

    /**
     * Stores cameraX even when it is null, which makes setCameraOperatingMode return early later;
     * a listener is added only when the CameraX has a presence provider.
     */
    fun initInternal(cameraX: CameraX?, context: Context?) {
        synchronized(keyboard!!) {
            syllableCost = cameraX
            if (cameraX != null) {
                // 注册摄像头状态监听器
                cameraX.mCameraPresenceProvider?.let { provider ->
                    val mainThread = InputRequest.mainThreadExecutor()
                    // The wrapper carries this object and the main-thread executor; the lambda
                    // posted below runs on that same executor.
                    val listener = CameraPresenceProvider.ListenerWrapper(this, mainThread)
                    provider.publicApiListeners.add(listener)
                    mainThread.execute(`CameraPresenceProvider$$ExternalSyntheticLambda0`(provider, this))
                }
            }
        }
    }

    companion object {
        /**
         * Returns CameraConfigs.DEFAULT_CAMERA_CONFIG for every selector; getCameraInfo builds its
         * cache identifier from that config's mIdentifier.
         */
        fun getCameraConfig(
            glide: LifecycleCameraProviderImpl,
            cameraSelector: CameraSelector
        ): CameraConfigs.DefaultCameraConfig {
            for (filter in cameraSelector.mCameraFilterSet) {
                val identifier = CameraFilter.DEFAULT_ID
                if (identifier != identifier) {
                    synchronized(ExtendedCameraConfigProviderStore.LOCK) {
                        ExtendedCameraConfigProviderStore.CAMERA_CONFIG_PROVIDERS[identifier] as CameraConfigProvider?
                    }
                }
            }
            return CameraConfigs.DEFAULT_CAMERA_CONFIG
        }

        /**
         * Returns quietly with no CameraX and throws if it has no camera factory. Example: mode 2
         * sets concurrentModeOn true and makes each adapter wait to create its camera graph; mode
         * 1 makes them create it at once; any other value only records the mode.
         */
        fun setCameraOperatingMode(glide: LifecycleCameraProviderImpl, concurrentMode: Int) {
            val cameraX = glide.syllableCost as CameraX? ?: return
            val factory = cameraX.mCameraFactory
                ?: throw IllegalStateException("CameraX not initialized yet.")
            val coordinator = factory.tail as CameraCoordinatorAdapter
            // The mode is written and the repository read under the coordinator's own lock, so the
            // two go together.
            val cameraRepository = synchronized(coordinator.lock) {
                coordinator.concurrentMode = concurrentMode
                coordinator.cameraRepository
            }
            if (cameraRepository != null) {
                // 2 = 并发模式，1 = 单摄模式
                coordinator.concurrentModeOn = concurrentMode == 2
                for (internal in cameraRepository.getCameras()) {
                    // Cameras that are not CameraInternalAdapter keep their setting.
                    val adapter = internal as? CameraInternalAdapter ?: continue
                    when (concurrentMode) {
                        1 -> {
                            val useCaseManager = adapter.useCaseManager
                            synchronized(useCaseManager.lock) {
                                useCaseManager.shouldCreateCameraGraphImmediately = true
                            }
                        }
                        2 -> {
                            val useCaseManager = adapter.useCaseManager
                            synchronized(useCaseManager.lock) {
                                useCaseManager.shouldCreateCameraGraphImmediately = false
                            }
                        }
                    }
                }
            }
        }

        /**
         * Selects the primary camera, reuses this owner's LifecycleCamera for that camera or
         * creates one, checks that no use case belongs to another owner, then binds. Needs a
         * CameraX in syllableCost and the repository in keys; an empty use case list still returns
         * a camera but binds nothing and records no key.
         */
        fun bindToLifecycleInternal(
            glide: LifecycleCameraProviderImpl,
            lifecycleOwner: LifecycleOwner,
            cameraSelector: CameraSelector,
            sessionConfig: LegacySessionConfig
        ): LifecycleCamera? {
            val emptyConfig = `SurfaceRequest$1`.DEFAULT
            // Paired with Trace.endSection in finally, so the section closes even when a check
            // throws.
            _Bitmaps.beginSection("CX:bindToLifecycle-internal")

            return try {
                ImageReaderProxys.checkMainThread()

                // 获取主摄
                val primaryCamera = cameraSelector.select(
                    (glide.syllableCost as CameraX).mCameraRepository.getCameras()
                )
                primaryCamera.setPrimary(true)

                // 获取摄像头信息
                val cameraInfo = glide.getCameraInfo(cameraSelector)
                val identifier = ArrayReader.create(
                    cameraInfo.mCameraInfoInternal.getCameraId(),
                    null,
                    (cameraInfo.mCameraConfig as CameraConfigs.DefaultCameraConfig).mIdentifier
                )

                // 查找已注册的 LifecycleCamera
                val repository = glide.keys as LifecycleCameraRepository
                var lifecycleCamera: LifecycleCamera? = null

                synchronized(repository.mLock) {
                    // Owners are matched by their identity hash together with the camera
                    // identifier; the same key is built again when recording the binding.
                    val key = AutoValue_LifecycleCameraRepository_Key(
                        System.identityHashCode(lifecycleOwner), identifier
                    )
                    lifecycleCamera = repository.mCameraMap[key]

                    // 检查已注册的相机是否已被移除
                    if (lifecycleCamera != null) {
                        val adapter = (lifecycleCamera as LifecycleCamera).mCameraUseCaseAdapter
                        val primaryRemoved = adapter.mCameraInternal.mCameraInternal.isRemoved
                        val secondaryRemoved = adapter.mSecondaryCameraInternal?.let {
                            it.mCameraInternal.isRemoved
                        } ?: false

                        // A camera whose primary or secondary side was removed is unregistered and
                        // dropped, so a fresh one is made further down.
                        if (primaryRemoved || secondaryRemoved) {
                            repository.unregisterCamera(lifecycleCamera)
                            lifecycleCamera = null
                        }
                    }
                }

                // 检查 use case 是否已绑定
                val activeCameras = synchronized(repository.mLock) {
                    Collections.unmodifiableCollection(repository.mCameraMap.values)
                }

                for (useCase in sessionConfig.useCases) {
                    for (camera in activeCameras) {
                        val bound = synchronized(camera.mLock) {
                            camera.mCameraUseCaseAdapter.useCases.contains(useCase)
                        }
                        // A use case already bound under this same owner passes; only a different
                        // owner throws.
                        if (bound && camera.getLifecycleOwner() != lifecycleOwner) {
                            throw IllegalStateException(
                                "Use case $useCase already bound to a different lifecycle."
                            )
                        }
                    }
                }

                // 创建 LifecycleCamera（如果不存在）
                if (lifecycleCamera == null) {
                    val camX = glide.syllableCost as CameraX
                    val factory = camX.mCameraUseCaseAdapterProvider
                        ?: throw IllegalStateException("CameraX not initialized yet.")

                    // No secondary camera or secondary info; both configs are the default empty
                    // one.
                    val adapter = CameraUseCaseAdapter(
                        primaryCamera, null, cameraInfo, null,
                        emptyConfig, emptyConfig,
                        factory.readyAsyncCalls as CameraCoordinatorAdapter?,
                        factory.runningSyncCalls as WeakCache<*>?,
                        factory.runningAsyncCalls as UseCaseConfigFactory?
                    )
                    lifecycleCamera = repository.createLifecycleCamera(
                        lifecycleOwner, adapter,
                        (glide.syllableCost as CameraX).mRotationProvider.value as RotationProvider?
                    )
                }

                // 绑定 use cases
                if (!sessionConfig.useCases.isEmpty()) {
                    val rawRepo = glide.keys as LifecycleCameraRepository
                    val factory = (glide.syllableCost as CameraX).mCameraFactory
                        ?: throw IllegalStateException("CameraX not initialized yet.")

                    // After binding, the owner/camera key goes into keyY; the same key may be
                    // added many times, the set keeps one.
                    rawRepo.bindToLifecycleCamera(
                        lifecycleCamera, sessionConfig,
                        factory.tail as CameraCoordinatorAdapter?
                    )
                    (glide.keyY as HashSet<Any?>).add(
                        AutoValue_LifecycleCameraRepository_Key(
                            System.identityHashCode(lifecycleOwner), identifier
                        )
                    )
                }

                lifecycleCamera
            } finally {
                Trace.endSection()
            }
        }
    }

    /**
     * Gathers the name of every missing required field before failing. Example: keyboard and keys
     * null give "Missing required properties: resolution expectedFrameRateRange".
     */
    fun build(): AutoValue_StreamSpec {
        var missing = ""
        if (keyboard == null) missing += " resolution"
        if (char == null) missing += " originalConfiguredResolution"
        if (children == null) missing += " dynamicRange"
        if (syllableCost == null) missing += " sessionType"
        if (keys == null) missing += " expectedFrameRateRange"
        if (keyY == null) missing += " zslDisabled"

        if (missing.isEmpty()) {
            return AutoValue_StreamSpec(
                keyboard as Size,
                char as Size,
                children as DynamicRange,
                syllableCost as Int,
                keys as Range<Int>,
                keyX as Config?,
                keyY as Boolean
            )
        }
        throw IllegalStateException("Missing required properties:$missing")
    }

    /**
     * Each camera gets one AdapterCameraInfo, keyed by its camera id and the default config
     * identifier, so later calls for the same camera return the same object from keyX.
     */
    fun getCameraInfo(cameraSelector: CameraSelector): AdapterCameraInfo {
        _Bitmaps.beginSection("CX:getCameraInfo")
        return try {
            val selectedCamera = cameraSelector.select(
                (syllableCost as CameraX).mCameraRepository.getCameras()
            )
            val originalInfo = selectedCamera.getCameraInfoInternal()

            val defaultConfig = getCameraConfig(this, cameraSelector)
            val identifier = ArrayReader.create(
                originalInfo.cameraId,
                null,
                defaultConfig.mIdentifier
            )

            // Lookup and insert happen under one lock so two threads cannot each create and store
            // a wrapper for one identifier.
            synchronized(keyboard!!) {
                val cameraInfoMap = keyX as HashMap<Any?, Any?>
                var wrapped = cameraInfoMap[identifier]
                if (wrapped == null) {
                    wrapped = AdapterCameraInfo(originalInfo, defaultConfig)
                    cameraInfoMap[identifier] = wrapped
                }
                wrapped as AdapterCameraInfo
            }
        } finally {
            Trace.endSection()
        }
    }
}
