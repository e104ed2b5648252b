/*
 * Declaration order fixes each constant's ordinal and its position in values().
 */
package com.melrorio.xime.settings;

/** 候选栏右侧按钮行为。 */
public enum CandidateRightKey {
    EXPAND,
    HIDE,
    CLOSE;
}
