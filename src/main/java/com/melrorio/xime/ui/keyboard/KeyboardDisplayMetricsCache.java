/*
 * Reads physical display metrics for the keyboard and keeps the last result in a one-entry static
 * cache. read resolves a Display if none is given, then builds a KeyboardDisplayMetricsCache$Key
 * from the display, its mode, the resource metrics and the configuration. It returns lastValue
 * when that key equals lastKey. On a miss, it takes xdpi from the display's real metrics,
 * validates it together with the caller's density into a KeyboardPhysicalMetrics, and stores the
 * key and result as a pair under the INSTANCE lock.
 */
package com.melrorio.xime.ui.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.melrorio.xime.platform.AndroidPlatform;

public final class KeyboardDisplayMetricsCache {
    /**
     * A matching key with a null lastValue is a cached failure, so read returns null at once
     * without reading the real metrics again.
     */
    public static KeyboardDisplayMetricsCache$Key lastKey;
    public static KeyboardPhysicalMetrics lastValue;
    public static final KeyboardDisplayMetricsCache INSTANCE = new KeyboardDisplayMetricsCache();

    /**
     * 读取当前显示的物理尺寸参数。显示参数与上次相同时复用上次结果；取不到显示、
     * 密度或真实 xdpi 不是有限正数、换算结果不可用或出现异常时返回 null。
     */
    public final synchronized KeyboardPhysicalMetrics read(Context context, Display display, float density) {
        try {
            if (display == null) {
                // When AndroidPlatform.windowMetrics is set, the display comes from
                // Context.getDisplay(). Otherwise it comes from WindowManager's default display,
                // or is null when that service is absent.
                if (AndroidPlatform.windowMetrics) {
                    display = context.getDisplay();
                } else {
                    WindowManager windowManager = (WindowManager) context.getSystemService(WindowManager.class);
                    display = windowManager != null ? windowManager.getDefaultDisplay() : null;
                }
            }
            if (display == null || !display.isValid()) {
                return null;
            }
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            Display.Mode mode = display.getMode();
            KeyboardDisplayMetricsCache$Key displayMetricsKey = new KeyboardDisplayMetricsCache$Key(display.getDisplayId(), display.getRotation(), mode.getModeId(), mode.getPhysicalWidth(), mode.getPhysicalHeight(), density, displayMetrics.xdpi, displayMetrics.ydpi, configuration.screenWidthDp, configuration.screenHeightDp);
            // The key is built before getRealMetrics so that a hit skips that call. While lastKey
            // is null, equals fails its instanceof check and the lookup misses.
            if (displayMetricsKey.equals(lastKey)) {
                return lastValue;
            }
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            float realXDpi = realMetrics.xdpi;
            KeyboardPhysicalMetrics metrics;
            // 写成取反的比较，使 NaN 也判为无效
            if (Math.abs(density) <= Float.MAX_VALUE && !(density <= 0.0f) && Math.abs(realXDpi) <= Float.MAX_VALUE && !(realXDpi <= 0.0f)) {
                metrics = new KeyboardPhysicalMetrics(density, realXDpi);
                // The fixed millimetre length, converted to dp, must be finite and at least 1, and
                // ten times it plus 16 must stay finite. Otherwise null is stored.
                float dp = metrics.dpFromMillimeters(17.586529115738674);
                if (!(Math.abs(dp) <= Float.MAX_VALUE) || !(dp >= 1.0f) || !(Math.abs((dp * 10.0f) + 16.0f) <= Float.MAX_VALUE)) {
                    metrics = null;
                }
            } else {
                metrics = null;
            }
            lastKey = displayMetricsKey;
            lastValue = metrics;
            return metrics;
        } catch (Throwable e) {
            return null;
        }
    }
}
