/*
 * Plain immutable record of one edge from GapNet.routes: both endpoints' coordinates, their
 * shortest distances da and db to the start cell's border, and the edge length. It has no equals
 * override, so instances compare by identity.
 */
package com.melrorio.xime.ui.keyboard;

/**
 * 网里的一条边，带着两端到起始格子边框的最短距离。
 */
public final class GapRoute {
    public final float ax;

    public final float ay;

    public final float bx;

    public final float by;

    /** 两个端点各自到起始格子边框的距离。 */
    public final float da;

    public final float db;

    /** 这条边的长度。 */
    public final float length;

    public GapRoute(float ax, float ay, float bx, float by, float da, float db, float length) {
        this.ax = ax;
        this.ay = ay;
        this.bx = bx;
        this.by = by;
        this.da = da;
        this.db = db;
        this.length = length;
    }
}
