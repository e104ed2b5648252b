/*
 * Defines the 14-key layout and the default up and down symbol of each key. It also reads and
 * writes the custom symbols kept in shared preferences. A slot id joins a side and a key. load
 * returns only the slots that have a stored entry. save writes every slot and removes those the
 * map lacks, then reloads the key config once the commit succeeds.
 */
package com.melrorio.xime.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/** 14 键各键的上/下符号：默认值，以及保存在偏好中的自定义符号。 */
public abstract class FourteenKeySymbols {
    public static final List<List<String>> rows = CollectionsKt.listOf(
            CollectionsKt.listOf("qw", "er", "ty", "ui", "op"),
            CollectionsKt.listOf("as", "df", "gh", "jk", "l"),
            CollectionsKt.listOf("zx", "cv", "bn", "m"));

    /**
     * Flattening the rows in order gives 14 keys, from qw to m. up and down pair their symbol
     * arrays with keys by this position, so each array must keep 14 entries in the same order.
     */
    public static final List<String> keys = CollectionsKt.flatten(rows);

    /** 各键上方的默认符号。 */
    public static final Map<String, String> up = MapsKt.toMap(CollectionsKt.zip(keys,
            ArraysKt.toList(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "、", "：", "！", "？" })));

    /** 各键下方的默认符号。 */
    public static final Map<String, String> down = MapsKt.toMap(CollectionsKt.zip(keys,
            ArraysKt.toList(new String[] { "+", "@", "#", "/", "%", "-", "_", "*", "（", "）", "……", "～", "《", "》" })));

    /** 所有槽位 id，形如 "up.qw"、"down.m"。 */
    public static ArrayList<String> getSlotIds() {
        Iterable iterable = CollectionsKt.listOf("up", "down");
        ArrayList transform = new ArrayList();
        // Up slots come first, then down, each in key order. That gives 28 ids, from up.qw to
        // down.m.
        for (Object obj : iterable) {
            String side = (String) obj;
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(keys,
                    10));
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                arrayList.add(side + "." + ((String) it.next()));
            }
            CollectionsKt.addAll(transform, arrayList);
        }
        return transform;
    }

    /** 读取已保存的自定义符号，只含存过的槽位。 */
    public static Map<String, String> load(Context context) {
        SharedPreferences prefs = SettingsPreferences.getPrefsPublic(context);
        Map<String, String> builder = new LinkedHashMap<>();
        for (String slotId : getSlotIds()) {
            // The contains check keeps slots that were never saved out of the map, so a missing
            // key differs from a stored empty string.
            if (prefs.contains("k14_symbols_zh_" + slotId)) {
                String value = "";
                String string = prefs.getString("k14_symbols_zh_" + slotId, "");
                // If getString returns null, the slot is stored as an empty string.
                if (string != null) {
                    value = string;
                }
                builder.put(slotId, value);
            }
        }
        return builder;
    }

    public static void save(Context context, Map<String, String> map) {
        SharedPreferences prefs = SettingsPreferences.getPrefsPublic(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String slotId : getSlotIds()) {
            String symbol = map.get(slotId);
            // A slot absent from the map has its preference removed, so saving a partial map
            // clears every other custom symbol.
            if (symbol == null) {
                editor.remove("k14_symbols_zh_" + slotId);
            } else {
                editor.putString("k14_symbols_zh_" + slotId, symbol);
            }
        }
        // commit writes synchronously and reports success. The key config is reloaded only when
        // the write succeeded; otherwise the method throws IllegalStateException.
        if (editor.commit()) {
            KeysConfigHelper.loadConfig(context);
            return;
        }
        throw new IllegalStateException("无法保存符号设置");
    }
}
