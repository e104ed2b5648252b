/*
 * Locates the three PP-OCRv5 mobile files in one of two places. bundled tells whether the packaged
 * asset folder lists all three. extractedDir returns the installed directory only when every file
 * is present and sized as the installed version records. map memory-maps one asset in place.
 * Source carries whichever origin a caller chose: a directory, or two mapped models plus the
 * character list.
 */
package com.melrorio.xime.ocr;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.melrorio.xime.model.ModelFile;
import com.melrorio.xime.model.ModelInfo;
import com.melrorio.xime.model.ModelManager;
import com.melrorio.xime.model.ModelVersion;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;

/**
 * PP-OCRv5 移动端模型文件：检测模型、识别模型与字符表。
 * 可来自包内资源（ocr/ppocr-v5），也可来自已安装的模型目录。
 */
public abstract class OcrModelFiles {
    /**
     * bundled and extractedDir both check these exact names, so renaming an entry changes what
     * counts as complete.
     */
    public static final List<String> names = CollectionsKt.listOf(new String[]{
        "ch_PP-OCRv5_det_mobile.onnx",
        "ch_PP-OCRv5_rec_mobile.onnx",
        "ppocrv5-characters.txt"
    });

    /** 包内资源是否齐全 */
    public static boolean bundled(Context ctx) {
        try {
            String[] listed = ctx.getAssets().list("ocr/ppocr-v5");
            // A null listing or any asset-manager exception counts as not bundled; extra files in
            // the folder are ignored.
            Set<String> set = listed != null ? ArraysKt.toSet(listed) : null;
            return set != null && set.containsAll(names);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 模型目录；三个文件都存在且非空、并与已安装版本记录的大小一致时返回该目录，否则返回 null。
     * 没有安装记录时只检查文件非空。
     */
    public static File extractedDir(Context ctx) {
        File dir = new File(ctx.getNoBackupFilesDir(), "ocr-ppocr-v5-1");
        ModelInfo info = ModelManager.INSTANCE.getModel("ocr-ppocr-v5");
        ModelVersion version = info != null ? info.resolvedVersion() : null;
        Iterable<ModelFile> files = version != null ? version.getFiles() : null;
        Map<String, Long> sizes = null;
        if (files != null) {
            // The capacity only sizes the map; if two files share a name, the last recorded size
            // wins.
            LinkedHashMap<String, Long> destination = new LinkedHashMap<>(Math.max(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(files, 10)), 16));
            for (ModelFile item : files) {
                destination.put(item.getName(), item.getSizeBytes());
            }
            sizes = destination;
        }
        if (sizes == null) {
            sizes = MapsKt.emptyMap();
        }
        for (String name : names) {
            // File.length returns 0 for a missing file, so a missing file and an empty one both
            // fail here.
            long actualSize = new File(dir, name).length();
            if (actualSize <= 0) {
                return null;
            }
            Long expectedSize = sizes.get(name);
            // A name with no recorded size is compared with itself and passes; e.g. a recorded
            // 1000 bytes against 998 on disk returns null.
            long sizeCheck = expectedSize != null ? expectedSize : actualSize;
            if (actualSize != sizeCheck) {
                return null;
            }
        }
        return dir;
    }

    /** 以只读方式映射包内资源；失败时返回 null */
    public static MappedByteBuffer map(Context ctx, String name) {
        Object result;
        try {
            // openFd only opens assets stored uncompressed in the package; a compressed asset
            // throws, and the method returns null.
            AssetFileDescriptor afd = ctx.getAssets().openFd("ocr/ppocr-v5/".concat(name));
            Throwable th = null;
            try {
                try {
                    // Mapping starts at the asset's offset inside the package file and spans its
                    // declared length, so the buffer covers just this asset.
                    result = new FileInputStream(afd.getFileDescriptor()).getChannel().map(FileChannel.MapMode.READ_ONLY, afd.getStartOffset(), afd.getDeclaredLength());
                } catch (Throwable th2) {
                    th = th2;
                    throw th;
                } finally {
                    // Closes the descriptor whether or not mapping succeeded; a mapped buffer
                    // stays usable after its channel is closed.
                    CloseableKt.closeFinally(afd, th);
                }
            } catch (Throwable th3) {
                result = null;
            }
        } catch (Throwable e) {
            result = null;
        }

        return result instanceof MappedByteBuffer ? (MappedByteBuffer) result : null;
    }

    /** Where the session's models come from: a model directory, or the packaged assets mapped in place. */
    public abstract static sealed class Source permits Source.Directory, Source.Packaged {
        public static final class Directory extends Source {
            public final File dir;

            public Directory(File dir) {
                this.dir = dir;
            }
        }

        /**
         * Holds both models as read-only mapped buffers, the kind map returns, together with the
         * character list.
         */
        public static final class Packaged extends Source {
            public final MappedByteBuffer detection;
            public final MappedByteBuffer recognition;
            public final List<String> characters;

            public Packaged(MappedByteBuffer detection, MappedByteBuffer recognition, List<String> characters) {
                this.detection = detection;
                this.recognition = recognition;
                this.characters = characters;
            }
        }
    }
}
