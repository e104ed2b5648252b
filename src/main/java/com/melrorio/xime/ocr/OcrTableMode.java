/*
 * Process-wide StateFlow of the chosen table format, where null means plain text; set replaces the
 * value, and collectors of format observe the latest one.
 */
package com.melrorio.xime.ocr;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * 当前的表格识别格式，初始为 null。
 */
public abstract class OcrTableMode {
    public static final MutableStateFlow<OcrTableLayout.Format> format = StateFlowKt.MutableStateFlow(null);

    public static MutableStateFlow<OcrTableLayout.Format> getFormat() {
        return format;
    }

    /** Picks the table format (null: plain text). */
    public static void set(OcrTableLayout.Format value) {
        format.setValue(value);
    }
}
