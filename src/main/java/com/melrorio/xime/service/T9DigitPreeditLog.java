/*
 * Holds a timestamp, an int code and an object, filled by one of two constructors. One classifies
 * an exception into a code from 0 to 2 and keeps either the exception or its cause. The other
 * starts from a sentinel time, code -1 and an engine lambda.
 */
package com.melrorio.xime.service;

import android.os.SystemClock;

import androidx.camera.core.CameraUnavailableException;
import androidx.camera.core.InitializationException;
import androidx.camera.core.impl.CameraValidator$CameraIdListIncorrectException;

import com.melrorio.xime.rime.RimeEngine$$ExternalSyntheticLambda2;

public final class T9DigitPreeditLog {
    public long lastAt;
    public int lastInput;
    public final Object now;

    public T9DigitPreeditLog(long elapsed, Exception error) {
        Throwable reported;
        // Stores the moment that lies elapsed milliseconds before now on the elapsedRealtime
        // clock: a reading of 10000 with elapsed 300 stores 9700.
        this.lastAt = SystemClock.elapsedRealtime() - elapsed;
        // A camera id list exception gives code 2 and is kept as is.
        if (error instanceof CameraValidator$CameraIdListIncorrectException) {
            this.lastInput = 2;
            this.now = error;
            return;
        }
        if (error instanceof InitializationException) {
            Throwable cause = error.getCause();
            // An initialization exception is judged by its cause when it has one, and the cause is
            // what gets stored. An unavailable camera gives 2, an illegal argument gives 1, and
            // anything else gives 0.
            reported = cause != null ? cause : error;
            this.now = reported;
            if (reported instanceof CameraUnavailableException) {
                this.lastInput = 2;
                return;
            } else {
                if (reported instanceof IllegalArgumentException) {
                    this.lastInput = 1;
                    return;
                }
                this.lastInput = 0;
                return;
            }
        }
        // Any other exception gives code 0 and is stored unchanged.
        this.lastInput = 0;
        reported = error;
        this.now = reported;
    }

    public T9DigitPreeditLog() {
        this.now = new RimeEngine$$ExternalSyntheticLambda2(25);
        // lastAt starts at -2^62, far below any elapsedRealtime reading. The code starts at -1,
        // outside the 0 to 2 range the other constructor sets.
        this.lastAt = -4611686018427387904L;
        this.lastInput = -1;
    }
}
