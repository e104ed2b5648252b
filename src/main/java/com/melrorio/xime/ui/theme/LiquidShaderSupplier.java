/*
 * A single Function0 whose invoke builds a different object depending on classId: the lens or
 * refraction RuntimeShader, an empty gradient used when no image is bound, or a vendor window-blur
 * API handle found by reflection. The shader and blur paths catch failures and yield null, so the
 * Lazy holders that run this cache null instead of throwing, and callers must check for it.
 */
package com.melrorio.xime.ui.theme;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;

import com.melrorio.xime.platform.AndroidPlatform;
import com.melrorio.xime.platform.DeviceVendor;
import com.melrorio.xime.util.FileLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;

/**
 * Shared initializer whose result is chosen by {@link #classId}.
 */
public final class LiquidShaderSupplier implements Function0 {
    /**
     * Selects what invoke() returns: 0 lens shader, 4 placeholder gradient, 5 refraction shader, 6
     * Samsung blur API, any other value null.
     */
    public final int classId;

    @Override
    public final Object invoke() {
        Object created;
        switch (this.classId) {
            case 0:
                // Throwable is caught, not just Exception, so Errors such as a class missing on an
                // older platform also yield null.
                try {
                    LiquidShaderFactory.initialize();
                    created = LiquidShaderFactory.createLensShader();
                } catch (Throwable ignored) {
                    created = null;
                }
                return created;
            case 1:
                return Boolean.FALSE;
            case 2:
                return null;
            case 3:
                return null;
            case 4:
                // Both colours are 0, fully transparent, over a unit-wide span clamped beyond its
                // ends, so sampling it anywhere gives transparent black.
                return new LinearGradient(0f, 0f, 1f, 0f, 0, 0, Shader.TileMode.CLAMP);
            case 5:
                try {
                    LiquidShaderFactory.initialize();
                    created = LiquidShaderFactory.createRefractionShader();
                } catch (Throwable ignored) {
                    created = null;
                }
                return created;
            case 6:
                Object api;
                // The reflective lookup runs only for that vendor with the windowBlur flag set;
                // otherwise null is returned at once.
                if (AndroidPlatform.getVendor() == DeviceVendor.SAMSUNG && AndroidPlatform.windowBlur) {
                    try {
                        Class<?> blurInfoClass = Class.forName("android.view.SemBlurInfo");
                        Class<?> blurInfoBuilderClass = Class.forName("android.view.SemBlurInfo$Builder");
                        // A missing class, constructor or field throws here and is captured by the
                        // catch below, leaving the whole handle unavailable.
                        Constructor<?> builderCtor = blurInfoBuilderClass.getConstructor(new Class[]{Integer.TYPE});
                        Field blurModeWindow = blurInfoClass.getField("BLUR_MODE_WINDOW");
                        // getInt(null) reads a static field, so no instance is needed.
                        int windowMode = blurModeWindow.getInt(null);
                        api = new SamsungWindowBlur$Api(
                                builderCtor,
                                windowMode,
                                SamsungWindowBlur.api_delegate$lambda$0$0$method(blurInfoBuilderClass, "setRadius", Integer.TYPE),
                                SamsungWindowBlur.api_delegate$lambda$0$0$method(blurInfoBuilderClass, "setBackgroundColor", Integer.TYPE),
                                SamsungWindowBlur.api_delegate$lambda$0$0$method(blurInfoBuilderClass, "setBackgroundCornerRadius", Float.TYPE),
                                SamsungWindowBlur.api_delegate$lambda$0$0$method(blurInfoBuilderClass, "build"),
                                SamsungWindowBlur.api_delegate$lambda$0$0$method(View.class, "semSetBlurInfo", blurInfoClass)
                        );
                    } catch (Throwable e) {
                        api = ResultKt.createFailure(e);
                    }
                    // The failure is logged with its cause, then mapped to null so the cast below
                    // returns null instead of failing.
                    Throwable cause = api instanceof Result.Failure ? ((Result.Failure) api).exception : null;
                    if (cause != null) {
                        FileLogger.INSTANCE.w("SamsungWindowBlur", "One UI live window blur API unavailable", cause);
                    }
                    if (api instanceof Result.Failure) {
                        api = null;
                    }
                    return (SamsungWindowBlur$Api) api;
                }
                return null;
            // Ids 7 to 12 were kotlinx.serialization's descriptor initializers (kotlin.Unit's and the
            // JSON element serializers'), merged here by the shrinker; the library provides them.
            default:
                return null;
        }
    }

    public LiquidShaderSupplier(int classId) {
        this.classId = classId;
    }
}
