/*
 * Function0 action that registers or unregisters one BroadcastReceiver with an
 * AndroidRuntimeSignalSource's Context. With kind 0 it registers for power-save mode and battery
 * changes, and with any other kind it unregisters. SignalCloser builds the kind 1 form when power
 * events were enabled.
 */
package com.melrorio.xime.runtime.adaptation;

import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;


import android.content.BroadcastReceiver;

import kotlin.jvm.functions.Function0;

public final class AndroidRuntimeSignalSource$PowerReceiverRegistration implements Function0 {
    public final int kind;
    public final AndroidRuntimeSignalSource observer;
    public final BroadcastReceiver receiver;

    public AndroidRuntimeSignalSource$PowerReceiverRegistration(AndroidRuntimeSignalSource realNetworkObserver, BroadcastReceiver receiver, int kind) {
        this.kind = kind;
        this.observer = realNetworkObserver;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Context context = (Context) this.observer.context;
                BroadcastReceiver receiver = this.receiver;
                // A single filter carries both actions, so one receiver hears power-save toggles
                // and battery updates.
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
                filter.addAction("android.intent.action.BATTERY_CHANGED");
                // flag 4: receiver is not exported
                ContextCompat.registerReceiver(context, receiver, filter, 4);
                return Boolean.TRUE;
            default:
                Context context2 = (Context) this.observer.context;
                BroadcastReceiver receiver2 = this.receiver;
                // unregisterReceiver has to be given the same instance that was registered, so
                // both kinds must be built with the same receiver object.
                context2.unregisterReceiver(receiver2);
                return Boolean.TRUE;
        }
    }
}
