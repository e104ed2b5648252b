/*
 * Finds Samsung's SemBlurInfo builder and View.semSetBlurInfo by reflection at most once, on first
 * access to api$delegate, and uses them to put a live blur behind a view or remove it. apply
 * builds a blur info with the window mode, a clamped radius, a transparent background and a corner
 * radius, then hands it to the view; clear hands the view null. usableFor gates callers on the API
 * having resolved and power saving being off. Reflection failures are logged and turned into false
 * or a no-op rather than thrown to the caller.
 */
package com.melrorio.xime.ui.theme;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;

import com.melrorio.xime.platform.AndroidPlatform;
import com.melrorio.xime.platform.DeviceVendor;
import com.melrorio.xime.util.FileLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class SamsungWindowBlur {
    // Lazily resolved blur API; null when the device does not expose it
    public static final Lazy<SamsungWindowBlur$Api> api$delegate = LazyKt.lazy(SamsungWindowBlur::lookup);

    /**
     * One UI's SemBlurInfo builder and View.semSetBlurInfo (the lookup LiquidShaderSupplier's branch 6 holds).
     * Reflection runs only on Samsung devices with window blur enabled; all others get null at once.
     */
    private static SamsungWindowBlur$Api lookup() {
        if (AndroidPlatform.INSTANCE.getVendor() != DeviceVendor.SAMSUNG || !AndroidPlatform.windowBlur) {
            return null;
        }
        try {
            // A missing class, constructor, field or method throws; that is logged and the API is null.
            Class<?> blurInfoClass = Class.forName("android.view.SemBlurInfo");
            Class<?> blurInfoBuilderClass = Class.forName("android.view.SemBlurInfo$Builder");
            Constructor<?> builderCtor = blurInfoBuilderClass.getConstructor(Integer.TYPE);
            // getInt(null) works because the field is static.
            int windowMode = blurInfoClass.getField("BLUR_MODE_WINDOW").getInt(null);
            return new SamsungWindowBlur$Api(builderCtor, windowMode,
                    api_delegate$lambda$0$0$method(blurInfoBuilderClass, "setRadius", Integer.TYPE),
                    api_delegate$lambda$0$0$method(blurInfoBuilderClass, "setBackgroundColor", Integer.TYPE),
                    api_delegate$lambda$0$0$method(blurInfoBuilderClass, "setBackgroundCornerRadius", Float.TYPE),
                    api_delegate$lambda$0$0$method(blurInfoBuilderClass, "build"),
                    api_delegate$lambda$0$0$method(View.class, "semSetBlurInfo", blurInfoClass));
        } catch (Throwable th) {
            FileLogger.INSTANCE.w("SamsungWindowBlur", "One UI live window blur API unavailable", th);
            return null;
        }
    }

    /**
     * Tries the plain name first, then the same name with a "hidden_" prefix; if both are missing,
     * the second NoSuchMethodException propagates to lookup, which logs it and yields a null API.
     */
    public static final Method api_delegate$lambda$0$0$method(Class clazz, String name, Class... parameterTypes)
            throws NoSuchMethodException {
        try {
            return clazz.getMethod(name, (Class[]) Arrays.copyOf(parameterTypes, parameterTypes.length));
        } catch (Throwable th) {
            // Fall back to the "hidden_" prefixed variant when the plain method is missing
            return clazz.getMethod("hidden_".concat(name), (Class[]) Arrays.copyOf(parameterTypes, parameterTypes.length));
        }
    }

    /**
     * Returns true only when every reflective step succeeded, and false when the API is absent or
     * any step threw.
     */
    public static boolean apply(View view, int radius, float cornerRadius) {
        SamsungWindowBlur$Api blurApi = (SamsungWindowBlur$Api) api$delegate.getValue();
        if (blurApi == null) {
            return false;
        }
        try {
            Object newInstance = blurApi.builder.newInstance(Integer.valueOf(blurApi.mode));
            Method method = blurApi.radius;
            Integer[] radiusArgs = new Integer[1];
            // Negative radii are clamped, so -4 is sent as 0; zero and positive values pass
            // unchanged.
            if (radius < 0) {
                radius = 0;
            }
            radiusArgs[0] = Integer.valueOf(radius);
            method.invoke(newInstance, radiusArgs);
            // Background colour 0 is a fully transparent ARGB int.
            blurApi.color.invoke(newInstance, 0);
            blurApi.corners.invoke(newInstance, Float.valueOf(cornerRadius));
            // Passing null as the varargs array calls build with no arguments; its result is the
            // blur info installed on the view.
            blurApi.apply.invoke(view, blurApi.build.invoke(newInstance, null));
            return true;
        } catch (Throwable th) {
            FileLogger.INSTANCE.w("SamsungWindowBlur", "One UI live window blur rejected", th);
            return false;
        }
    }

    public static void clear(View view) {
        SamsungWindowBlur$Api blurApi = (SamsungWindowBlur$Api) api$delegate.getValue();
        if (blurApi != null) {
            try {
                // Wrapping null in an array passes one null argument; a bare null would be read as
                // an empty argument array, and the one-parameter method would reject the call.
                blurApi.apply.invoke(view, new Object[]{null});
            } catch (Throwable th) {
                FileLogger.INSTANCE.w("SamsungWindowBlur", "Unable to clear One UI blur", th);
            }
        }
    }

    /**
     * A missing PowerManager counts as power saving being off, so the result then depends only on
     * whether the API resolved.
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
