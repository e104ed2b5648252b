/*
 * Decoder hook for gallery images that sets a smaller target size when the longer side exceeds
 * 2048 pixels, and always forces a software bitmap.
 */
package com.melrorio.xime.ocr;

import android.graphics.ImageDecoder;

/** 相册图片解码设置：按比例缩小到长边不超过 [MAX_SIDE]，并使用软件位图。 */
public final class OcrGalleryHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    private static final int MAX_SIDE = 2048;

    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        // 只缩小不放大，宽高至少为 1
        float scale = Math.min(1.0f, ((float) MAX_SIDE) / Math.max(info.getSize().getWidth(), info.getSize().getHeight()));
        // e.g. a 4000×3000 image gives scale 0.512 and target 2048×1536; the casts truncate toward
        // zero.
        decoder.setTargetSize(
                Math.max((int) (info.getSize().getWidth() * scale), 1),
                Math.max((int) (info.getSize().getHeight() * scale), 1)
        );
        // 使用软件位图分配器
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
