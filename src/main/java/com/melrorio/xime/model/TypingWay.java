package com.melrorio.xime.model;

/**
 * 打字方式
 */
public enum TypingWay {
    /**
     * 全拼
     */
    FULL_PINYIN,
    /**
     * 双拼
     */
    DOUBLE_PINYIN,
    /**
     * 五笔
     */
    WUBI,
    /**
     * 保留（延用）
     */
    KEEP
}
