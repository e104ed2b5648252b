package com.melrorio.xime.runtime.adaptation;

import coil.decode.BitmapFactoryDecoder$$ExternalSyntheticLambda0;
import coil.network.RealNetworkObserver;

import com.melrorio.xime.clipboard.ClipboardImages$observer$1;
import com.melrorio.xime.service.VoicePillResume$arm$receiver$1;

/**
 * Undoes signal registrations. Each true flag or non-null handle marks one registration that took
 * place and must be closed.
 */
public final class AndroidRuntimeSignalSource$SignalCloser implements AutoCloseable {
    public final boolean powerEvents;
    public final RealNetworkObserver observer;
    public final AutoCloseable thermalEvents;
    public final boolean animationEvents;
    public final VoicePillResume$arm$receiver$1 receiver;
    public final ClipboardImages$observer$1 animationObserver;

    public AndroidRuntimeSignalSource$SignalCloser(boolean powerEvents, RealNetworkObserver observer, AutoCloseable thermalEvents, boolean animationEvents, VoicePillResume$arm$receiver$1 receiver, ClipboardImages$observer$1 animationObserver) {
        this.powerEvents = powerEvents;
        this.observer = observer;
        this.thermalEvents = thermalEvents;
        this.animationEvents = animationEvents;
        this.receiver = receiver;
        this.animationObserver = animationObserver;
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        // Each teardown goes through observer.read under its own name, in the order power,
        // thermal, animation.
        if (this.powerEvents) {
            RealNetworkObserver realNetworkObserver = this.observer;
            // Kind 1 selects the unregister branch.
            realNetworkObserver.read("powerEventsClose", new AndroidRuntimeSignalSource$PowerReceiverRegistration(realNetworkObserver, this.receiver, 1));
        }
        AutoCloseable autoCloseable = this.thermalEvents;
        // A null handle means there is no thermal listener to close.
        if (autoCloseable != null) {
            this.observer.read("thermalEventsClose", new BitmapFactoryDecoder$$ExternalSyntheticLambda0(21, autoCloseable));
        }
        if (this.animationEvents) {
            RealNetworkObserver realNetworkObserver2 = this.observer;
            // Kind 1 selects unregistering the settings observer.
            realNetworkObserver2.read("animationEventsClose", new AndroidRuntimeSignalSource$AnimationObserverRegistration(realNetworkObserver2, this.animationObserver, 1));
        }
    }
}
