package com.melrorio.xime.ocr;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlowImpl;

/**
 * 相册选图结果，初始为 null。
 */
public abstract class OcrGallerySelection {
    /**
     * Static, so one selection is shared by every reader in the process.
     */
    public static final StateFlowImpl uri = FlowKt.MutableStateFlow(null);

    public static StateFlowImpl getUri() {
        return uri;
    }
}
