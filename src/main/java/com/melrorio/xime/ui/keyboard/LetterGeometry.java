package com.melrorio.xime.ui.keyboard;

import java.util.LinkedHashMap;

/**
 * 字母区布局几何：[keys] 保存按键条目，[publish] 为上送回调。
 */
public final class LetterGeometry {
    public final KeyboardLayoutKt$$ExternalSyntheticLambda0 publish;
    /**
     * LinkedHashMap keeps insertion order, so iterating the keys follows the order they were
     * added.
     */
    public final LinkedHashMap keys = new LinkedHashMap();

    public LetterGeometry(KeyboardLayoutKt$$ExternalSyntheticLambda0 publish) {
        this.publish = publish;
    }
}
