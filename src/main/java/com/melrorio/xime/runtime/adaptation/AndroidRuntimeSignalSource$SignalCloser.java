/*
 * AutoCloseable that removes the runtime signal subscriptions that were set up: the power
 * receiver, an optional thermal subscription and the animation settings observer. Each removal
 * runs through the source's read method under its own label. The two flags and the nullable
 * thermal handle decide which steps run, always in power, thermal, animation order.
 */
package com.melrorio.xime.runtime.adaptation;

import kotlin.jvm.functions.Function0;

import android.database.ContentObserver;
import android.content.BroadcastReceiver;

public final class AndroidRuntimeSignalSource$SignalCloser implements AutoCloseable {
    /**
     * When true, the power receiver was registered. The receiver field is only used when this is
     * set.
     */
    public final boolean powerEvents;
    public final AndroidRuntimeSignalSource observer;
    /**
     * Null when there is no thermal subscription, in which case the thermal step is skipped.
     */
    public final AutoCloseable thermalEvents;
    /**
     * When true, the animationObserver is unregistered through the kind 1 animation registration.
     */
    public final boolean animationEvents;
    public final BroadcastReceiver receiver;
    public final ContentObserver animationObserver;

    public AndroidRuntimeSignalSource$SignalCloser(boolean powerEvents, AndroidRuntimeSignalSource observer, AutoCloseable thermalEvents, boolean animationEvents, BroadcastReceiver receiver, ContentObserver animationObserver) {
        this.powerEvents = powerEvents;
        this.observer = observer;
        this.thermalEvents = thermalEvents;
        this.animationEvents = animationEvents;
        this.receiver = receiver;
        this.animationObserver = animationObserver;
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        if (this.powerEvents) {
            AndroidRuntimeSignalSource realNetworkObserver = this.observer;
            realNetworkObserver.read("powerEventsClose", new AndroidRuntimeSignalSource$PowerReceiverRegistration(realNetworkObserver, this.receiver, 1));
        }
        AutoCloseable autoCloseable = this.thermalEvents;
        if (autoCloseable != null) {
            // A checked exception from close is wrapped in RuntimeException because
            // Function0.invoke cannot throw checked exceptions.
            this.observer.read("thermalEventsClose", (Function0<Boolean>) () -> {
                try {
                    autoCloseable.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return Boolean.TRUE;
            });
        }
        if (this.animationEvents) {
            AndroidRuntimeSignalSource realNetworkObserver2 = this.observer;
            realNetworkObserver2.read("animationEventsClose", new AndroidRuntimeSignalSource$AnimationObserverRegistration(realNetworkObserver2, this.animationObserver, 1));
        }
    }
}
