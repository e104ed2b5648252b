/*
 * Adapts a Function0 to PowerManager's thermal status callback. Each change runs the action and
 * discards the status value, so the action has to query the status itself.
 */
package com.melrorio.xime.runtime.adaptation;

import android.os.PowerManager;

import kotlin.jvm.functions.Function0;

public final class AndroidRuntimeSignalSource$ThermalApi$ThermalListener implements PowerManager.OnThermalStatusChangedListener {
    public final Function0 action;

    public AndroidRuntimeSignalSource$ThermalApi$ThermalListener(Function0 action) {
        this.action = action;
    }

    @Override // android.os.PowerManager.OnThermalStatusChangedListener
    public final void onThermalStatusChanged(int status) {
        this.action.invoke();
    }
}
