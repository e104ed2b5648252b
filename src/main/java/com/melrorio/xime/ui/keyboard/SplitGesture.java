/*
 * Lists the three states a split gesture can take: PENDING, SELECT and SCROLL.
 */
package com.melrorio.xime.ui.keyboard;

public enum SplitGesture {
    PENDING,
    SELECT,
    SCROLL;
}
