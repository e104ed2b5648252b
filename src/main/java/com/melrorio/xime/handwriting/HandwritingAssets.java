/*
 * Resolves handwriting model files by name. The bundled assets folder handwriting/ is tried first;
 * names listed in packs then fall back to filesDir/models/<pack>/<name>. readText decodes an
 * opened file as UTF-8, while bundled and hasKanaModel only report whether a file is present.
 */
package com.melrorio.xime.handwriting;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;


/**
 * 统一手写模型资源读取：先找 assets/handwriting，找不到时按资源包回退到
 * filesDir/models/&lt;packId&gt;（日语为 japanese-handwriting，中文珍稀字为 handwriting-rare）。
 */
public abstract class HandwritingAssets {

    /** 资源 pack 清单（fileName -> packId）。 */
    public static final LinkedHashMap packs;

    /**
     * Opens and immediately closes the asset just to test that it exists; any failure, not only a
     * missing file, is reported as false.
     */
    public static boolean bundled(Context context, String fileName) {
        try {
            context.getAssets().open("handwriting/" + fileName).close();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** True when the handwriting recognition model (models/ochwpro/ochwpro.onnx) is installed. */
    public static boolean hasKanaModel(Context context) {
        return new File(new File(new File(context.getFilesDir(), "models"), "ochwpro"), "ochwpro.onnx").isFile();
    }

    /**
     * Only FileNotFoundException triggers the downloaded-pack fallback; any other IOException from
     * the asset manager propagates unchanged.
     */
    public static InputStream open(Context context, String fileName) throws IOException {
        try {
            AssetManager assets = context.getAssets();
            StringBuilder stringBuilder = new StringBuilder("handwriting/");
            stringBuilder.append(fileName);
            return assets.open(stringBuilder.toString());
        } catch (FileNotFoundException e) {
            String pack = (String) packs.get(fileName);
            // Names with no pack entry rethrow the original asset error.
            if (pack == null) {
                throw e;
            }
            File dir = new File(new File(new File(context.getFilesDir(), "models"), pack), fileName);
            // A pack file that has not been downloaded raises a FileNotFoundException whose
            // message names both the asset path and the pack.
            if (!dir.isFile()) {
                StringBuilder stringBuilder2 = new StringBuilder("handwriting/");
                stringBuilder2.append(fileName);
                stringBuilder2.append("（还没下载 ");
                stringBuilder2.append(pack);
                stringBuilder2.append("）");
                throw new FileNotFoundException(stringBuilder2.toString());
            }
            // The caller owns the returned stream and must close it, as readText does.
            return new FileInputStream(dir);
        }
    }

    public static String readText(Context context, String fileName) throws IOException {
        // try-with-resources closes the reader, and the opened stream along with it, even when
        // reading fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(open(context, fileName), Charsets.UTF_8), 8192)) {
            return TextStreamsKt.readText(reader);
        }
    }

    static {
        // 中文珍稀字资源
        LinkedHashMap map = new LinkedHashMap();
        for (String name : new String[]{"hanzi_rare_och.bin", "hanzi_rare_och.json"}) {
            map.put(name, "handwriting-rare");
        }
        // 日语手写资源
        for (String name : new String[]{"kana_default_strokes.json", "kana_default_och.bin", "kana_default_och.json", "japanese_kanji_strokes.json", "japanese_kanji_och.bin", "japanese_kanji_och.json"}) {
            map.put(name, "japanese-handwriting");
        }
        // Each file name maps to exactly one pack; putting a name twice would keep only the later
        // pack.
        packs = map;
    }
}
