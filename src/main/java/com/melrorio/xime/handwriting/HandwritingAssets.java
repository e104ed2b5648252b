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
import java.util.Map;

import kotlin.Result$Failure;
import kotlin.UnsignedKt;
import kotlin.collections.CollectionsKt__IterablesKt;
import kotlin.collections.MapsKt__MapsKt;
import kotlin.text.Charsets;
import kotlin.uuid.UuidKt;

import okhttp3.internal.Tags;

/**
 * 统一手写模型资源读取：先找 assets/handwriting，找不到时按资源包回退到
 * filesDir/models/&lt;packId&gt;（日语为 japanese-handwriting，中文珍稀字为 handwriting-rare）。
 */
public abstract class HandwritingAssets {

    /** 资源 pack 清单（fileName -> packId）。 */
    public static final LinkedHashMap packs;

    /**
     * True only when handwriting/<fileName> opens from the app assets. Downloaded packs are not
     * checked, and any error counts as false.
     */
    public static boolean bundled(Context context, String fileName) {
        Object result;
        try {
            AssetManager assets = context.getAssets();
            StringBuilder stringBuilder = new StringBuilder("handwriting/");
            stringBuilder.append(fileName);
            InputStream inputStream = assets.open(stringBuilder.toString());
            inputStream.close();
            result = Boolean.TRUE;
        } catch (Throwable e) {
            result = new Result$Failure(e);
        }
        Object asPrimitive = (Boolean) (result instanceof Result$Failure ? Boolean.FALSE : result);
        return ((Boolean) asPrimitive).booleanValue();
    }

    /**
     * The caller owns the returned stream and must close it. Assets are tried first; only
     * FileNotFoundException triggers the pack fallback, and other IOExceptions propagate.
     */
    public static InputStream open(Context context, String fileName) throws IOException {
        try {
            AssetManager assets = context.getAssets();
            StringBuilder stringBuilder = new StringBuilder("handwriting/");
            stringBuilder.append(fileName);
            return assets.open(stringBuilder.toString());
        } catch (FileNotFoundException e) {
            String pack = (String) packs.get(fileName);
            // A file not listed in packs rethrows the original asset error.
            if (pack == null) {
                throw e;
            }
            // The path is filesDir/models/<pack>/<fileName>.
            File dir = new File(new File(new File(context.getFilesDir(), "models"), pack), fileName);
            // A missing downloaded file raises a new FileNotFoundException whose message names the
            // pack still to be downloaded.
            if (!dir.isFile()) {
                StringBuilder stringBuilder2 = new StringBuilder("handwriting/");
                stringBuilder2.append(fileName);
                stringBuilder2.append("（还没下载 ");
                stringBuilder2.append(pack);
                stringBuilder2.append("）");
                throw new FileNotFoundException(stringBuilder2.toString());
            }
            return new FileInputStream(dir);
        }
    }

    /**
     * Decodes the whole file as UTF-8. The reader is closed on both the normal and the exception
     * path, and the original exception is rethrown.
     */
    public static String readText(Context context, String fileName) throws IOException {
        InputStream stream = open(context, fileName);
        InputStreamReader inputStreamReader = new InputStreamReader(stream, Charsets.UTF_8);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
        BufferedReader it = bufferedReader;
        String readText;
        try {
            readText = Tags.readText(it);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                UnsignedKt.closeFinally(it, th);
            }
        }
        bufferedReader.close();
        return readText;
    }

    static {
        // 中文珍稀字资源
        Iterable rareFiles = UuidKt.listOf(new String[]{"hanzi_rare_och.bin", "hanzi_rare_och.json"});
        Map rareMap = new LinkedHashMap(Math.max(MapsKt__MapsKt.mapCapacity(CollectionsKt__IterablesKt.collectionSizeOrDefault(rareFiles, 10)), 16));
        for (Object name : rareFiles) {
            rareMap.put(name, "handwriting-rare");
        }
        // 日语手写资源
        Iterable japaneseFiles = UuidKt.listOf(new String[]{"kana_default_strokes.json", "kana_default_och.bin", "kana_default_och.json", "japanese_kanji_strokes.json", "japanese_kanji_och.bin", "japanese_kanji_och.json"});
        Map japaneseMap = new LinkedHashMap(Math.max(MapsKt__MapsKt.mapCapacity(CollectionsKt__IterablesKt.collectionSizeOrDefault(japaneseFiles, 10)), 16));
        for (Object name : japaneseFiles) {
            japaneseMap.put(name, "japanese-handwriting");
        }
        // Merged into one map in insertion order. On a duplicate name the Japanese entry would
        // win, though the two lists share none.
        packs = MapsKt__MapsKt.plus(rareMap, japaneseMap);
    }
}
