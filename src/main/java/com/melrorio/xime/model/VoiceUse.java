package com.melrorio.xime.model;

/**
 * 用户对"语音输入"的使用频率：
 *
 * - [OFTEN]：经常
 * - [SOMETIMES]：偶尔
 * - [NEVER]：从不
 */
public enum VoiceUse {
    /**
     * Declaration order fixes ordinal() and values(), so reordering changes both.
     */
    OFTEN,
    SOMETIMES,
    NEVER
}
