/*
 * Runs a back-camera preview in a PreviewView and streams grayscale frames to a callback. The
 * constructor builds the preview and analysis use cases and sends frames to analyze on a single
 * worker thread. It also makes taps on the view call focus, and binds both use cases on the main
 * thread once the shared provider is ready. bind, focus and close all check active, which only the
 * first close clears. camera stays null until bind succeeds.
 */
package com.melrorio.xime.camera;

import android.content.Context;
import android.view.Display;
import android.util.Size;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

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

  public final ListenableFuture<ProcessCameraProvider> provider;

  public final Preview preview;

  public final ImageAnalysis analysis;

  /**
   * Set by bind on the main thread. It is null before binding finishes or when binding fails, and
   * focus and close skip it then.
   */
  public Camera camera;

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
    active = new AtomicBoolean(true);
    worker = Executors.newSingleThreadExecutor();
    Executor mainExecutor = context.getMainExecutor();

    // CameraX is set up once per process; every session shares that setup.
    provider = ProcessCameraProvider.getInstance(context);

    Display display = view.getDisplay();
    // Rotation 0 is used when the view is not yet attached to a display, because getDisplay then
    // returns null.
    int rotation = 0;
    if (display != null) {
      rotation = display.getRotation();
    }
    preview = new Preview.Builder().setTargetRotation(rotation).build();
    preview.setSurfaceProvider(view.getSurfaceProvider());

    // Analysis asks for analysisSize and prefers a 4:3 aspect. If that size is not offered, it
    // takes the closest smaller size, and only then a larger one.
    ResolutionSelector selector = new ResolutionSelector.Builder()
      .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
      .setResolutionStrategy(
        new ResolutionStrategy(analysisSize, ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER))
      .build();
    // Keep-only-latest: frames that arrive while the worker is busy are dropped.
    analysis = new ImageAnalysis.Builder()
      .setResolutionSelector(selector)
      .setTargetRotation(rotation)
      .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
      .build();

    // 在 worker 线程上订阅帧分析
    analysis.setAnalyzer(worker, this::analyze);
    view.setOnTouchListener(new CameraPreviewTouchListener(0, this));
    provider.addListener(() -> bind(lifecycleOwner), mainExecutor);
  }

  /** Binds preview and analysis to the back camera, then reports the provider; a failure goes to onError. */
  private void bind(LifecycleOwner lifecycleOwner) {
    if (!active.get()) {
      return;
    }
    try {
      ProcessCameraProvider cameraProvider = provider.get();
      camera = cameraProvider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis);
      onReady.invoke(cameraProvider);
    } catch (Throwable t) {
      // A failure from get or bindToLifecycle goes to onError, and onReady is then not called.
      onError.invoke(t);
    }
  }

  /** Hands the frame's luminance (its Y plane, row padding dropped) to onFrame; the frame is always closed. */
  private void analyze(ImageProxy image) {
    try {
      int width = image.getWidth();
      int height = image.getHeight();
      ImageProxy.PlaneProxy plane = image.getPlanes()[0];
      ByteBuffer buffer = plane.getBuffer();
      int rowStride = plane.getRowStride();
      byte[] bytes = new byte[width * height];
      for (int row = 0; row < height; row++) {
        // Rows in the Y plane may be padded out to rowStride bytes, so only width bytes per row
        // are copied. With width 640 and stride 704, row 2 is read from offset 1408 and written at
        // 1280.
        buffer.position(row * rowStride);
        buffer.get(bytes, row * width, width);
      }
      onFrame.invoke(new CameraLuminance(bytes, width, height));
    } finally {
      image.close();
    }
  }

  public
  final void focus(float x, float y) {
    if (!active.get()) {
      return;
    }

    PreviewView target = view;
    // An unmeasured view cannot map touch coordinates to a metering point, so taps before layout
    // are ignored.
    if (target.getWidth() != 0 && target.getHeight() != 0) {
      try {
        MeteringPoint candidate = view.getMeteringPointFactory().createPoint(x, y);
        Camera currentCamera = camera;
        if (currentCamera != null) {
          // The focus and metering request cancels itself after 3000 ms.
          FocusMeteringAction action = new FocusMeteringAction.Builder(candidate)
            .setAutoCancelDuration(3000L, TimeUnit.MILLISECONDS)
            .build();
          currentCamera.getCameraControl().startFocusAndMetering(action);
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
    // compareAndSet lets only the first caller through, even when several threads close at once.
    if (!active.compareAndSet(true, false)) {
      return;
    }

    // The analyzer is removed before the worker is shut down, so no new frames are handed to it.
    analysis.clearAnalyzer();
    view.setOnTouchListener(null);
    Camera currentCamera = camera;
    if (currentCamera != null) {
      currentCamera.getCameraControl().enableTorch(false);
    }
    // The provider is unbound only if it has already resolved, since get would otherwise block.
    // Unbind errors are ignored so that the worker still shuts down.
    if (provider.isDone()) {
      try {
        provider.get().unbind(preview, analysis);
      } catch (Throwable ignored) {
      }
    }
    // shutdown lets a frame already in analyze finish but accepts no new work.
    worker.shutdown();
  }
}
