/*
 * Immutable value type for one sampled point of a stroke, with value equality over all five
 * fields. Constructor arguments run x, y, pressure, timeMs, pen, which differs from the field
 * order, so positional calls must follow the constructor. Float fields are compared with
 * Float.compare, so NaN matches NaN while 0.0 and -0.0 differ, consistent with Float.hashCode.
 */
package com.melrorio.xime.handwriting;

/** 一笔里的一个轨迹点：坐标 + 时间 ms + 笔/指 + 笔压力。 */
public final class StrokePoint {
    public final float x;
    public final float y;
    public final long timeMs;
    public final boolean pen;
    public final float pressure;

    public StrokePoint(float x, float y, float pressure, long timeMs, boolean pen) {
        this.x = x;
        this.y = y;
        this.timeMs = timeMs;
        this.pen = pen;
        this.pressure = pressure;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof StrokePoint)) {
            return false;
        } else {
            StrokePoint point = (StrokePoint)other;
            if (Float.compare(this.x, point.x) != 0) {
                return false;
            } else if (Float.compare(this.y, point.y) != 0) {
                return false;
            } else if (this.timeMs != point.timeMs) {
                return false;
            } else if (this.pen != point.pen) {
                return false;
            } else {
                return Float.compare(this.pressure, point.pressure) == 0;
            }
        }
    }

    /**
     * Folds the fields in declaration order with factor 31, each hashed the same way equals
     * compares it.
     */
    public int hashCode() {
        int result = Float.hashCode(this.x);
        result = (result * 31 + Float.hashCode(this.y)) * 31;
        result = (result + Long.hashCode(this.timeMs)) * 31;
        result += Boolean.hashCode(this.pen);
        result = result * 31 + Float.hashCode(this.pressure);
        return result;
    }

    public String toString() {
        return "StrokePoint(x=" + this.x + ", y=" + this.y + ", timeMs=" + this.timeMs + ", pen=" + this.pen + ", pressure=" + this.pressure + ')';
    }
}
