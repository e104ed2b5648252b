package com.melrorio.xime.ocr;

/**
 * 画面质量预检结论。
 */
public enum OcrFrameQuality$Verdict {
    /** 可以识别 */
    READY,
    /** 画面过暗 */
    DARK,
    /** 画面细节不足 */
    LOW_DETAIL
}
