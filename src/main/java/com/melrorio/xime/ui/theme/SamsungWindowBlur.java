package com.melrorio.xime.ui.theme;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;

import com.melrorio.xime.util.FileLogger;

import java.lang.reflect.Method;
import java.util.Arrays;

import kotlin.Result;
import kotlin.Result$Failure;
import kotlin.SynchronizedLazyImpl;

public abstract class SamsungWindowBlur {
    // Lazily resolved blur API; null when the device does not expose it
    public static final SynchronizedLazyImpl api$delegate = new SynchronizedLazyImpl(new LiquidLensShader$$ExternalSyntheticLambda2(6));

    /**
     * If the plain lookup fails, the "hidden_" lookup is not caught, so a method missing under
     * both names throws NoSuchMethodException to the caller.
     */
    public static final Method api_delegate$lambda$0$0$method(Class clazz, String name, Class... parameterTypes)
            throws NoSuchMethodException {
        Object method;
        try {
            method = clazz.getMethod(name, (Class[]) Arrays.copyOf(parameterTypes, parameterTypes.length));
        } catch (Throwable th) {
            method = new Result$Failure(th);
        }
        // Fall back to the "hidden_" prefixed variant when the plain method is missing
        if (Result.exceptionOrNull_impl(method) != null) {
            method = clazz.getMethod("hidden_".concat(name), (Class[]) Arrays.copyOf(parameterTypes, parameterTypes.length));
        }
        // Any failure has been replaced by a Method or thrown by now, so the cast always holds.
        return (Method) method;
    }

    /**
     * Returns true only when every reflective step succeeded. Returns false when the API is
     * absent, or when any step throws, which is logged rather than rethrown.
     */
    public static boolean apply(View view, int radius, float cornerRadius) {
        Object result;
        SamsungWindowBlur$Api blurApi = (SamsungWindowBlur$Api) api$delegate.getValue();
        if (blurApi == null) {
            return false;
        }
        try {
            Object newInstance = blurApi.builder.newInstance(Integer.valueOf(blurApi.mode));
            Method method = blurApi.radius;
            Integer[] radiusArgs = new Integer[1];
            // Negative radii are clamped, so -5 is sent as 0.
            if (radius < 0) {
                radius = 0;
            }
            radiusArgs[0] = Integer.valueOf(radius);
            method.invoke(newInstance, radiusArgs);
            blurApi.color.invoke(newInstance, 0);
            blurApi.corners.invoke(newInstance, Float.valueOf(cornerRadius));
            // Radius, colour and corners must be set on the builder before build, whose result is
            // handed to the view.
            result = blurApi.apply.invoke(view, blurApi.build.invoke(newInstance, null));
        } catch (Throwable th) {
            result = new Result$Failure(th);
        }
        Throwable error = Result.exceptionOrNull_impl(result);
        if (error != null) {
            FileLogger.INSTANCE.w("SamsungWindowBlur", "One UI live window blur rejected", error);
        }
        return !(result instanceof Result$Failure);
    }

    public static void clear(View view) {
        SamsungWindowBlur$Api blurApi = (SamsungWindowBlur$Api) api$delegate.getValue();
        if (blurApi != null) {
            Object result;
            try {
                // The single-element array passes one null argument. A null array would instead
                // mean "no arguments" to invoke.
                result = blurApi.apply.invoke(view, new Object[]{null});
            } catch (Throwable th) {
                result = new Result$Failure(th);
            }
            Throwable error = Result.exceptionOrNull_impl(result);
            if (error != null) {
                FileLogger.INSTANCE.w("SamsungWindowBlur", "Unable to clear One UI blur", error);
            }
        }
    }

    /**
     * Usable only when the API resolved and power saving is off. A missing PowerManager counts as
     * not saving power.
     */
    public static boolean usableFor(Context context) {
        if (((SamsungWindowBlur$Api) api$delegate.getValue()) != null) {
            PowerManager powerManager = context.getSystemService(PowerManager.class);
            if (!(powerManager != null && powerManager.isPowerSaveMode())) {
                return true;
            }
        }
        return false;
    }
}
