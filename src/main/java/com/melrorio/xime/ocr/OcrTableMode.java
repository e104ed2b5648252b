package com.melrorio.xime.ocr;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlowImpl;

/**
 * 当前的表格识别格式，初始为 null。
 */
public abstract class OcrTableMode {
    /**
     * A StateFlow keeps only the latest value, so collectors may skip intermediate formats.
     */
    public static final StateFlowImpl format = FlowKt.MutableStateFlow(null);

    public static StateFlowImpl getFormat() {
        return format;
    }
}
