/*
 * A plain holder of four int positions, the frozen and last-seen content and visible tops, all
 * starting at zero.
 */
package com.melrorio.xime.service;

public final class ResizeInsetsFreeze {
    public int frozenContentTop;
    public int frozenVisibleTop;
    public int lastContentTop;
    public int lastVisibleTop;
}
