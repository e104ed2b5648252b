package com.melrorio.xime.ocr;

/**
 * 画面质量预检。
 */
public final class OcrFrameQuality {
    private OcrFrameQuality() {
    }

    /**
     * 画面质量预检结论。
     */
    public enum Verdict {
        /** 可以识别 */
        READY,
        /** 画面过暗 */
        DARK,
        /** 画面细节不足 */
        LOW_DETAIL
    }
}
