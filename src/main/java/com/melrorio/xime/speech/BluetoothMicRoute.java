package com.melrorio.xime.speech;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.melrorio.xime.platform.AndroidPlatform;

/**
 * Routes the voice uplink to a bluetooth headset for the duration of a recording, so dictation
 * through a headset records the headset's microphone instead of the phone's.
 *
 * Uses the communication-device route when [AndroidPlatform.callAudioRoute] is set, otherwise
 * `startBluetoothSco` + `setBluetoothScoOn(true)`.
 */
public final class BluetoothMicRoute {
    public final AudioManager audio;
    public boolean routed;

    public BluetoothMicRoute(Context context) {
        audio = context.getSystemService(AudioManager.class);
    }

    /**
     * Routes the voice uplink to the connected headset microphone. Returns the device it landed
     * on, or null if no headset mic exists (or routing failed).
     */
    public final synchronized AudioDeviceInfo begin() {
        AudioManager audio = this.audio;
        if (audio == null) {
            return null;
        }
        // Bail out before touching any route when no headset mic is connected, so the phone mic
        // stays in use.
        AudioDeviceInfo device = input();
        if (device == null) {
            return null;
        }
        boolean result;
        try {
            if (AndroidPlatform.callAudioRoute) {
                AudioDeviceInfo target = null;
                // Takes the first communication device whose type matches the headset input. If
                // none matches, the result is false and nothing is routed.
                for (AudioDeviceInfo candidate : audio.getAvailableCommunicationDevices()) {
                    if (candidate.getType() == device.getType()) {
                        target = candidate;
                        break;
                    }
                }
                result = target != null && audio.setCommunicationDevice(target);
            } else {
                // On this path success is assumed once both calls return without throwing. Nothing
                // confirms that SCO actually connected.
                audio.startBluetoothSco();
                audio.setBluetoothScoOn(true);
                result = true;
            }
        } catch (Throwable e) {
            result = false;
        }
        routed = result;
        // Returns the input device found by input(), not the communication device that was
        // selected.
        return routed ? device : null;
    }

    /** Clears the route taken by [begin]; a no-op if nothing was routed. */
    public final synchronized void end() {
        if (!routed) {
            return;
        }
        // Cleared before the teardown calls. If clearing throws, the object still reads as
        // unrouted and a second end() won't retry.
        routed = false;
        AudioManager audio = this.audio;
        if (audio == null) {
            return;
        }
        try {
            if (AndroidPlatform.callAudioRoute) {
                audio.clearCommunicationDevice();
            } else {
                audio.setBluetoothScoOn(false);
                audio.stopBluetoothSco();
            }
        } catch (Throwable e) {
            // Routing is best-effort.
        }
    }

    /** The headset's microphone: a bluetooth SCO input or a BLE headset input. */
    public final AudioDeviceInfo input() {
        try {
            AudioManager audio = this.audio;
            if (audio != null) {
                AudioDeviceInfo[] devices = audio.getDevices(AudioManager.GET_DEVICES_INPUTS);
                if (devices != null) {
                    // The first SCO or BLE headset input in the system's device order wins when
                    // several are connected.
                    for (AudioDeviceInfo device : devices) {
                        int type = device.getType();
                        if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                                || type == AudioDeviceInfo.TYPE_BLE_HEADSET) {
                            return device;
                        }
                    }
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }
}
