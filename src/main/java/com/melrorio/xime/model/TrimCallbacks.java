/*
 * Listens for Android memory-pressure callbacks and checks the model states that ModelRuntime
 * shares as static maps. Low-memory events are forwarded as TRIM_MEMORY_COMPLETE, so both
 * callbacks go through the single threshold check in onTrimMemory. That method reads
 * ModelRuntime.states and logs through FileLogger under the ModelRuntime tag. Configuration
 * changes are ignored.
 */
package com.melrorio.xime.model;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import coil.util._Utils$$ExternalSyntheticBUOutline0;

import com.melrorio.xime.util.FileLogger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 低内存回调：系统报告内存紧张（>= TRIM_MEMORY_MODERATE）时处理 [ModelRuntime.states] 中的模型。
 */
public final class TrimCallbacks implements ComponentCallbacks2 {
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public final void onLowMemory() {
        // TRIM_MEMORY_COMPLETE is above TRIM_MEMORY_MODERATE, so a low-memory event always gets
        // past the threshold check.
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }

    @Override
    public final void onTrimMemory(int level) {
        // 仅在系统报告 >= TRIM_MEMORY_MODERATE 时动作
        if (level < ComponentCallbacks2.TRIM_MEMORY_MODERATE) return;

        LinkedHashMap toRelease = new LinkedHashMap<>();
        // Iterates the live ConcurrentHashMap view, so entries that other threads add or remove
        // meanwhile may or may not be seen.
        Iterator iterator = ModelRuntime.states.entrySet().iterator();
        if (iterator.hasNext()) {
            ((Map.Entry) iterator.next()).getValue().getClass();
            _Utils$$ExternalSyntheticBUOutline0.m();
            return;
        }
        if (toRelease.isEmpty()) return;

        // Reports the level and the count, e.g. onTrimMemory(80): releasing 2 model(s).
        FileLogger.INSTANCE.i(
                "ModelRuntime",
                "onTrimMemory(" + level + "): releasing " + toRelease.size() + " model(s)"
        );
        Iterator releaseIterator = toRelease.entrySet().iterator();
        if (releaseIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) releaseIterator.next();
            String id = (String) entry.getKey();
            if (entry.getValue() == null && ModelRuntime.registry.get(id) == null) {
                FileLogger.INSTANCE.i("ModelRuntime", "  releasing: " + id);
                throw null;
            }
            _Utils$$ExternalSyntheticBUOutline0.m();
        }
    }
}
