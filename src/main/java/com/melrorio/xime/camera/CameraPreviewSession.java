package com.melrorio.xime.camera;

import android.content.Context;
import android.os.Build;
import android.util.Size;
import android.view.Display;

import androidx.activity.OnBackPressedDispatcher$OnBackPressedEventInput$$ExternalSyntheticLambda0;
import androidx.appcompat.widget.Toolbar$3;
import androidx.camera.camera2.adapter.ZslControlImpl$$ExternalSyntheticLambda1;
import androidx.camera.camera2.compat.Api34Compat;
import androidx.camera.camera2.pipe.InputRequest;
import androidx.camera.core.CameraX;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageAnalysisAbstractAnalyzer;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.Preview$Builder;
import androidx.camera.core.impl.AdapterCameraControl;
import androidx.camera.core.impl.AutoValue_Config_Option;
import androidx.camera.core.impl.CameraControlInternal;
import androidx.camera.core.impl.ImageAnalysisConfig;
import androidx.camera.core.impl.ImageOutputConfig;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.PreviewConfig;
import androidx.camera.core.impl.utils.ContextUtil;
import androidx.camera.core.impl.utils.executor.DirectExecutor;
import androidx.camera.core.impl.utils.futures.ChainingListenableFuture;
import androidx.camera.core.impl.utils.futures.FutureChain;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.lifecycle.LifecycleCameraRepositories;
import androidx.camera.lifecycle.LifecycleCameraRepository;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.compose.foundation.BorderKt$$ExternalSyntheticLambda1;
import androidx.compose.foundation.ScrollState$$ExternalSyntheticLambda0;
import androidx.core.provider.CallbackWrapper$1;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;
import com.melrorio.xime.CameraInitAction;
import com.melrorio.xime.glide.SyllableGlide;

import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.android.HandlerContext$$ExternalSyntheticLambda1;

/**
 * 相机预览会话：连接预览、分析、对焦和生命周期释放。
 */
public
final
class CameraPreviewSession implements AutoCloseable {
  public final PreviewView view;

  public final Function1<? super Throwable, Unit> onError;

  public final Function1<? super CameraLuminance, Unit> onFrame;

  public final Function1<? super ProcessCameraProvider, Unit> onReady;

  public final AtomicBoolean active;

  public final ExecutorService worker;

  public final ChainingListenableFuture provider;

  public final Preview preview;

  public final ImageAnalysis analysis;

  public LifecycleCamera camera;

  public
  CameraPreviewSession(
    Context context,
    LifecycleOwner lifecycleOwner,
    PreviewView view,
    Size analysisSize,
    Function1<? super CameraLuminance, Unit> onFrame,
    Function1<? super Throwable, Unit> onError,
    Function1<? super ProcessCameraProvider, Unit> onReady
  ) {
    super();
    this.view = view;
    this.onFrame = onFrame;
    this.onError = onError;
    this.onReady = onReady;
    // Starts true. close flips it once, and focus does nothing after that.
    active = new AtomicBoolean(true);
    // A single thread means frames are analysed one at a time and in order. close shuts it down.
    worker = Executors.newSingleThreadExecutor();
    Executor mainExecutor = context.getMainExecutor();

    // 取得按设备 id 区分的相机仓库，并在首次使用时初始化 CameraX
    SyllableGlide lifecycleCameraProvider = ProcessCameraProvider.sAppInstance.lifecycleCameraProvider;
    ListenableFuture initializeFuture;
    // Lookup and first-time setup run under this lock, so concurrent sessions share one
    // initialization.
    synchronized (lifecycleCameraProvider.keyboard) {
      Object cacheLock = ContextUtil.CACHE_LOCK;
      // Before API 34 every context uses device id 0, and so the same repository.
      int deviceId = Build.VERSION.SDK_INT >= 34 ? Api34Compat.getDeviceId$1(context) : 0;
      LinkedHashMap repositoryMap = LifecycleCameraRepositories.repositoryMap;
      LifecycleCameraRepository repository;
      synchronized (repositoryMap) {
        Integer deviceKey = deviceId;
        Object existing = repositoryMap.get(deviceKey);
        // A repository is created once per device id and reused after that.
        if (existing == null) {
          existing = new LifecycleCameraRepository();
          repositoryMap.put(deviceKey, existing);
        }
        repository = (LifecycleCameraRepository) existing;
      }
      lifecycleCameraProvider.keys = repository;
      initializeFuture = (FutureChain) lifecycleCameraProvider.initializeFuture;
      // Only the first session starts initialization. Later sessions reuse the stored future.
      if (initializeFuture == null) {
        CameraX cameraX = new CameraX(context, null);
        // Creating CameraX waits on the future held in children.
        FutureChain shutdownChain = FutureChain.from((ListenableFuture) lifecycleCameraProvider.children);
        ScrollState$$ExternalSyntheticLambda0 cameraXInit = new ScrollState$$ExternalSyntheticLambda0(10, cameraX);
        ChainingListenableFuture cameraXFuture = Futures.transformAsync(
          shutdownChain,
          new OnBackPressedDispatcher$OnBackPressedEventInput$$ExternalSyntheticLambda0(10, cameraXInit),
          InputRequest.directExecutor()
        );
        CameraInitAction initAction = new CameraInitAction(lifecycleCameraProvider, cameraX, context, 2);
        OnBackPressedDispatcher$OnBackPressedEventInput$$ExternalSyntheticLambda0 initFunction =
          new OnBackPressedDispatcher$OnBackPressedEventInput$$ExternalSyntheticLambda0(11, initAction);
        DirectExecutor chainExecutor = InputRequest.directExecutor();
        FutureChain initChain = Futures.transformAsync(cameraXFuture, new Toolbar$3(13, initFunction), chainExecutor);
        // Stored while still under the lock, so the next session to enter sees it and does not
        // start a second setup.
        lifecycleCameraProvider.initializeFuture = initChain;
        Toolbar$3 completion = new Toolbar$3(15, lifecycleCameraProvider);
        DirectExecutor listenerExecutor = InputRequest.directExecutor();
        initChain.addListener(new CallbackWrapper$1(initChain, completion, 1), listenerExecutor);
        // Cancelling the returned future does not cancel the shared initialization.
        initializeFuture = Futures.nonCancellationPropagating(initChain);
      }
    }
    BorderKt$$ExternalSyntheticLambda1 providerFactory = new BorderKt$$ExternalSyntheticLambda1(9);
    ZslControlImpl$$ExternalSyntheticLambda1 providerFunction =
      new ZslControlImpl$$ExternalSyntheticLambda1(27, providerFactory);
    DirectExecutor providerExecutor = InputRequest.directExecutor();
    // Resolves to the provider only after initialization completes. A failed initialization fails
    // this future too.
    provider = Futures.transformAsync(initializeFuture, new Toolbar$3(13, providerFunction), providerExecutor);

    Preview$Builder previewBuilder = new Preview$Builder(0);
    Display display = view.getDisplay();
    // getDisplay returns null before the view is attached, and rotation then stays 0.
    int rotation = 0;
    if (display != null) {
      rotation = display.getRotation();
    }

    MutableOptionsBundle previewOptions = previewBuilder.mMutableConfig;
    AutoValue_Config_Option targetRotation = ImageOutputConfig.OPTION_TARGET_ROTATION;
    previewOptions.insertOption(targetRotation, Integer.valueOf(rotation));
    // Both rotation options get the same value.
    previewOptions.insertOption(ImageOutputConfig.OPTION_APP_TARGET_ROTATION, Integer.valueOf(rotation));
    PreviewConfig previewConfig = new PreviewConfig(OptionsBundle.from(previewBuilder.mMutableConfig));
    ImageOutputConfig.validateConfig(previewConfig);
    Preview createdPreview = new Preview(previewConfig);
    createdPreview.mSurfaceProviderExecutor = Preview.DEFAULT_SURFACE_PROVIDER_EXECUTOR;
    createdPreview.setSurfaceProvider(view.getSurfaceProvider());
    preview = createdPreview;

    Preview$Builder analysisBuilder = new Preview$Builder(2);
    ResolutionStrategy resolutionStrategy = new ResolutionStrategy(3, analysisSize);
    // Prefers 4:3 with automatic fallback, and analysisSize guides the chosen resolution.
    ResolutionSelector selector =
      new ResolutionSelector(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY, resolutionStrategy);
    analysisBuilder.mMutableConfig.insertOption(ImageOutputConfig.OPTION_RESOLUTION_SELECTOR, selector);
    int analysisRotation = 0;
    Display analysisDisplay = view.getDisplay();
    if (analysisDisplay != null) {
      analysisRotation = analysisDisplay.getRotation();
    }

    analysisBuilder.mMutableConfig.insertOption(targetRotation, Integer.valueOf(analysisRotation));
    // 0 is the keep-only-latest strategy: frames that arrive while the worker is busy are dropped.
    analysisBuilder.mMutableConfig.insertOption(ImageAnalysisConfig.OPTION_BACKPRESSURE_STRATEGY, Integer.valueOf(0));
    ImageAnalysisConfig analysisConfig = new ImageAnalysisConfig(OptionsBundle.from(analysisBuilder.mMutableConfig));
    ImageOutputConfig.validateConfig(analysisConfig);
    analysis = new ImageAnalysis(analysisConfig);

    // 在 worker 线程上订阅帧分析
    OnBackPressedDispatcher$OnBackPressedEventInput$$ExternalSyntheticLambda0 analyzer =
      new OnBackPressedDispatcher$OnBackPressedEventInput$$ExternalSyntheticLambda0(21, this);
    // State is notified only on the change from no analyzer to one.
    synchronized (analysis.mAnalysisLock) {
      ImageAnalysisAbstractAnalyzer abstractAnalyzer = analysis.mImageAnalysisAbstractAnalyzer;
      if (abstractAnalyzer != null) {
        abstractAnalyzer.setAnalyzer(
          worker,
          new OnBackPressedDispatcher$OnBackPressedEventInput$$ExternalSyntheticLambda0(6, analyzer)
        );
      }
      if (analysis.mSubscribedAnalyzer == null) {
        analysis.mState = 1;
        analysis.notifyState();
      }
      analysis.mSubscribedAnalyzerExecutor = worker;
      analysis.mSubscribedAnalyzer = analyzer;
    }
    // Taps on the preview are sent to focus.
    view.setOnTouchListener(new CameraPreviewTouchListener(0, this));
    // Runs on the main thread when the provider future completes, whether it succeeds or fails.
    provider.addListener(new HandlerContext$$ExternalSyntheticLambda1(this, lifecycleOwner, 3), mainExecutor);
  }

  public
  final void focus(float x, float y) {
    // Ignored after close.
    if (!active.get()) {
      return;
    }

    PreviewView target = view;
    // Skipped while the view has zero width or height.
    if (target.getWidth() != 0 && target.getHeight() != 0) {
      // Any failure is swallowed, so a bad tap never throws out of the touch listener.
      try {
        MeteringPoint candidate = view.getMeteringPointFactory().createPoint(x, y);
        // Null until the camera is bound, so taps before then are dropped.
        LifecycleCamera currentCamera = camera;
        if (currentCamera != null) {
          CameraControlInternal cameraControl = currentCamera.getCameraControl();
          if (cameraControl != null) {
            FocusMeteringAction actionBuilder = new FocusMeteringAction(candidate);
            // Focus and metering are released after 3000 ms.
            actionBuilder.mAutoCancelDurationInMillis = 3000L;
            FocusMeteringAction action = new FocusMeteringAction(actionBuilder);
            ((AdapterCameraControl) cameraControl).startFocusAndMetering(action);
          }
        }
      } catch (Throwable ignored) {
      }
    }
  }

  /**
   * 停止分析、关闭手电筒并解绑用例；只在首次调用时生效。
   */
  @Override
  public
  final void close() {
    // compareAndSet lets only the first call, from any thread, do the teardown.
    if (!active.compareAndSet(true, false)) {
      return;
    }

    ImageAnalysis imageAnalysis = analysis;
    // The analyzer is removed under its lock before the worker is shut down, so no new frames are
    // handed to it.
    synchronized (imageAnalysis.mAnalysisLock) {
      ImageAnalysisAbstractAnalyzer abstractAnalyzer = imageAnalysis.mImageAnalysisAbstractAnalyzer;
      if (abstractAnalyzer != null) {
        abstractAnalyzer.setAnalyzer(null, null);
      }
      if (imageAnalysis.mSubscribedAnalyzer != null) {
        imageAnalysis.mState = 2;
        imageAnalysis.notifyState();
      }
      imageAnalysis.mSubscribedAnalyzerExecutor = null;
      imageAnalysis.mSubscribedAnalyzer = null;
    }
    // Taps stop reaching this session from here on.
    view.setOnTouchListener(null);
    LifecycleCamera currentCamera = camera;
    if (currentCamera != null) {
      CameraControlInternal cameraControl = currentCamera.getCameraControl();
      if (cameraControl != null) {
        ((AdapterCameraControl) cameraControl).enableTorch(false);
      }
    }
    // Unbinds only if the provider is ready, so get does not block. Errors during unbind are
    // ignored.
    if (provider.mDelegate.isDone()) {
      try {
        ((ProcessCameraProvider) provider.get()).unbind(preview, analysis);
      } catch (Throwable ignored) {
      }
    }
    // Frames already queued still finish, but no new ones are accepted.
    worker.shutdown();
  }
}
