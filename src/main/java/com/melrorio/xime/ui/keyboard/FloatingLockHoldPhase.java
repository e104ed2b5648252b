package com.melrorio.xime.ui.keyboard;

/**
 * 锁定键长按的三态状态机：Idle / Holding / Done。
 */
public enum FloatingLockHoldPhase {
    /**
     * Ordinals follow declaration order, so reordering the phases changes ordinal() and compareTo
     * results.
     */
    Idle,
    Holding,
    Done,
}
