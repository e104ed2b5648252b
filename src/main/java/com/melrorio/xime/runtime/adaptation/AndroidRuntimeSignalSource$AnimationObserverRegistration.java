/*
 * Function0 action that either registers or unregisters one ContentObserver on the global animator
 * duration scale setting, using the Context held by the AndroidRuntimeSignalSource it was built
 * with. AndroidRuntimeSignalSource$SignalCloser builds the kind 1 form when it tears down
 * animation events.
 */
package com.melrorio.xime.runtime.adaptation;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;


import android.database.ContentObserver;

import kotlin.jvm.functions.Function0;

public final class AndroidRuntimeSignalSource$AnimationObserverRegistration implements Function0 {
    public final int kind;
    public final AndroidRuntimeSignalSource observer;
    public final ContentObserver settingsObserver;

    public AndroidRuntimeSignalSource$AnimationObserverRegistration(AndroidRuntimeSignalSource realNetworkObserver, ContentObserver settingsObserver, int kind) {
        this.kind = kind;
        this.observer = realNetworkObserver;
        this.settingsObserver = settingsObserver;
    }

    @Override
    public final Object invoke() {
        // Kind 0 registers and any other kind unregisters. Both branches return Boolean.TRUE, so
        // the result carries no success information.
        switch (this.kind) {
            case 0:
                // The source's context field is cast here, so it must hold a Context by the time
                // this runs.
                Context context = (Context) this.observer.context;
                ContentObserver contentObserver = this.settingsObserver;
                ContentResolver contentResolver = context.getContentResolver();
                Uri uriFor = Settings.Global.getUriFor("animator_duration_scale");
                // notifyForDescendants is false, so only changes to this exact setting URI reach
                // the observer.
                contentResolver.registerContentObserver(uriFor, false, contentObserver);
                return Boolean.TRUE;
            default:
                Context context2 = (Context) this.observer.context;
                ContentObserver contentObserver2 = this.settingsObserver;
                context2.getContentResolver().unregisterContentObserver(contentObserver2);
                return Boolean.TRUE;
        }
    }
}
