/*
 * A press record: settleNow is its settling action, and ended makes later settling skip it.
 */
package com.melrorio.xime.ui.keyboard;

import kotlin.jvm.functions.Function0;

/**
 * 一次按键按下：它的结算动作，以及是否已经结束。
 */
public final class KeyPressOrder$Press {
    public boolean ended;
    public final Function0 settleNow;

    public KeyPressOrder$Press(Function0 settleNow) {
        this.settleNow = settleNow;
    }
}
