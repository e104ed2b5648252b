package com.melrorio.xime.ui.keyboard;

/**
 * 边缘按钮形态：圆形 / 胶囊 / 同心。
 */
public enum EdgeButtonStyle {
    /**
     * Declaration order fixes each constant's ordinal().
     */
    CIRCLE,
    CAPSULE,
    CONCENTRIC
}
