/*
 * Function0 that reads one device or runtime signal through an AndroidRuntimeSignalSource's
 * Context, with kind choosing which one. Kind 0 reads the static capabilities, 1 the checked
 * memory info, 2 the sticky battery broadcast, and 3 whatever CpuBenchmarkRunner.INSTANCE.read
 * returns for the PowerManager. Any other kind reads the power-save flag. Kind 0 also adds to the
 * source's shared unknowns set the name of each capability that came back null, which separates
 * missing data from real readings. Kinds 1, 3 and the default return null when the needed system
 * service or data is unavailable.
 */
package com.melrorio.xime.runtime.adaptation;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.PowerManager;


import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

public final class AndroidRuntimeSignalSource$SignalReader implements Function0 {
    public final int kind;
    public final AndroidRuntimeSignalSource observer;

    public AndroidRuntimeSignalSource$SignalReader(AndroidRuntimeSignalSource realNetworkObserver, int kind) {
        this.kind = kind;
        this.observer = realNetworkObserver;
    }

    @Override
    public final Object invoke() {
        Context context;
        switch (this.kind) {
            case 0:
                context = (Context) this.observer.context;
                // unknowns is cast to a concurrent key set view, so additions are thread-safe and
                // adding a name already present leaves the set unchanged.
                ConcurrentHashMap.KeySetView unknowns = (ConcurrentHashMap.KeySetView) this.observer.unknowns;
                DeviceCapabilities deviceCapabilities = RuntimePreferences.INSTANCE.read(context);
                if (deviceCapabilities.totalMemoryBytes == null) {
                    unknowns.add("totalMemory");
                }
                if (deviceCapabilities.lowRam == null) {
                    unknowns.add("lowRam");
                }
                if (deviceCapabilities.processors == null) {
                    unknowns.add("processors");
                }
                if (deviceCapabilities.maxCpuKHz == null) {
                    unknowns.add("maxCpuFrequency");
                }
                return deviceCapabilities;
            case 1:
                context = (Context) this.observer.context;
                ActivityManager.MemoryInfo result;
                ActivityManager activityManager = context.getSystemService(ActivityManager.class);
                if (activityManager == null) {
                    result = null;
                } else {
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);
                    // Memory info is kept only when total and available are both positive and
                    // available does not exceed total. For example, totalMem 4 GiB with availMem 5
                    // GiB yields null rather than an impossible reading.
                    if (!(memoryInfo.totalMem > 0) || !(memoryInfo.availMem > 0) || !(memoryInfo.availMem <= memoryInfo.totalMem)) {
                        result = null;
                    } else {
                        result = memoryInfo;
                    }
                }
                return result;
            case 2:
                context = (Context) this.observer.context;
                // Registering with a null receiver returns the current sticky battery intent
                // without subscribing, or null if none exists.
                return context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            case 3:
                context = (Context) this.observer.context;
                PowerManager powerManager = context.getSystemService(PowerManager.class);
                // A missing PowerManager yields null rather than an exception.
                if (powerManager == null) {
                    return null;
                }
                return CpuBenchmarkRunner.INSTANCE.read(powerManager);
            default:
                context = (Context) this.observer.context;
                PowerManager powerManager2 = context.getSystemService(PowerManager.class);
                if (powerManager2 == null) {
                    return null;
                }
                // The flag is boxed to fit Function0's Object return. Null still means the
                // PowerManager was unavailable.
                return Boolean.valueOf(powerManager2.isPowerSaveMode());
        }
    }
}
