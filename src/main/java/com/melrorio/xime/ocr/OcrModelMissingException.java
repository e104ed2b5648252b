/*
 * IllegalStateException with a fixed message asking to download the model first.
 */
package com.melrorio.xime.ocr;

/** 拍照识别模型缺失时抛出。 */
public final class OcrModelMissingException extends IllegalStateException {
    public OcrModelMissingException() {
        super("需要先下载拍照识别模型");
    }
}
