/*
 * Two panel type constants; ordinals follow declaration order.
 */
package com.melrorio.xime.keyboard;

public enum PanelType {
    NUMBER,
    COMMON_SYMBOL
}
