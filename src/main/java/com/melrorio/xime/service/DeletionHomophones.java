/*
 * Process-wide holder for a shared index, published through a volatile field, plus an atomic
 * loading flag that starts false.
 */
package com.melrorio.xime.service;

import coil.network.RealNetworkObserver;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DeletionHomophones {
    public static volatile RealNetworkObserver index;
    public static final AtomicBoolean loading = new AtomicBoolean(false);
}
