/*
 * Turns clipboard data into export output and derived values. write dispatches on the format's
 * ordinal and streams every item through one Writer, calling groupName once per item to look up
 * its group and time to render timestamps. clipText, clipPrivacy and smsCodeExpiresAt are
 * stateless helpers over clip parts, flags and times. The three instance getters share one lock on
 * the INSTANCE object and keep each lazily built object in a static field of its own class, built
 * from the application context.
 */
package com.melrorio.xime.clipboard;

import android.content.Context;


import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/** Writes clipboard history out as TXT, Markdown or JSON, and hands out the shared clipboard singletons. */
public final class ClipboardExport {
    public static final ClipboardExport INSTANCE = new ClipboardExport();

    /** Maps a clip's flags to a privacy class from 1 to 3; 3 whenever [sawText] is set. */
    public static int clipPrivacy(boolean isType, boolean isHtml, boolean sawText, boolean imageSensitive) {
        // With no text seen and isType and isHtml both false, the result is 1 whatever
        // imageSensitive says; otherwise imageSensitive picks 2. For example, (false, true, false,
        // true) gives 2 and (false, true, false, false) gives 3.
        if (!sawText) {
            if (!isType && !isHtml) {
                return 1;
            }
            if (imageSensitive) {
                return 2;
            }
        }
        return 3;
    }

    /**
     * The first non-blank text, uri or intent uri among the parts; failing that, the first non-blank
     * text any part coerces to. Null when there is none.
     */
    public static String clipText(ArrayList parts) {
        Iterator iterator = parts.iterator();

        // Each part is checked for text, then uri, then intent uri before moving on, so an earlier
        // part's uri wins over a later part's text.
        while (iterator.hasNext()) {
            ClipPart part = (ClipPart) iterator.next();
            CharSequence text = part.text;
            if (text != null) {
                String value = text.toString();
                if (value != null && !StringsKt.isBlank(value)) {
                    return value;
                }
            }

            String uri = part.uri;
            if (uri != null && !StringsKt.isBlank(uri)) {
                return uri;
            }

            String intentUri = part.intentUri;
            if (intentUri != null && !StringsKt.isBlank(intentUri)) {
                return intentUri;
            }
        }

        // Coercion runs only when no part has non-blank text or a uri, and stops at the first part
        // whose result is non-blank; an empty list returns null without invoking any coerce
        // function.
        for (ClipPart part : (ArrayList<ClipPart>) parts) {
            CharSequence coerced = (CharSequence) part.coerce.invoke();
            String value = coerced == null ? null : coerced.toString();
            if (value != null && !StringsKt.isBlank(value)) {
                return value;
            }
        }

        return null;
    }

    /** Ten minutes after [timestamp], or [expiresAt] when it is set and earlier. */
    public static long smsCodeExpiresAt(long timestamp, long expiresAt) {
        // Caps expiry at ten minutes (600000 ms) after timestamp: with timestamp 1000000,
        // expiresAt 0 gives 1600000, 1200000 gives 1200000, and 2000000 is capped to 1600000; a
        // zero or negative expiresAt counts as unset.
        long limit = timestamp + 600000L;
        return expiresAt > 0L ? Math.min(expiresAt, limit) : limit;
    }

    public static String time(long timestamp) {
        // A fresh formatter per call, in the default locale and time zone, so no SimpleDateFormat
        // instance is shared between calling threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    /** Writes [items] in [format]; [groupName] gives an item's group, or null when it has none. */
    public static void write(List items, ClipboardExportFormat format, Writer writer, long exportedAt, Function1 groupName) {
        try {
            // Ordinal 0 writes plain text, 1 Markdown and 2 JSON; any other ordinal throws
            // NoWhenBranchMatchedException before anything is written.
            int ordinal = format.ordinal();
            int index = 0;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    JSONArray array = new JSONArray();
                    for (ClipboardItem item : (List<ClipboardItem>) items) {
                        JSONObject object = new JSONObject();
                        String text = item.text;
                        long timestamp = item.timestamp;
                        String code = item.code;
                        object.put("text", text);
                        object.put("pinned", item.isPinned);
                        // The code key appears only for a non-empty code and group only when
                        // groupName returns non-null, so readers must treat both as optional; time
                        // is the formatted string and timestamp the raw milliseconds.
                        if (code.length() > 0) {
                            object.put("code", code);
                        }
                        String group = (String) groupName.invoke(item);
                        if (group != null) {
                            object.put("group", group);
                        }
                        object.put("time", time(timestamp));
                        object.put("timestamp", timestamp);
                        array.put(object);
                    }
                    // The wrapper object carries the export time, the item count and the array,
                    // serialised with an indent of 2 spaces.
                    writer.write(new JSONObject().put("app", "CyIME").put("exported", time(exportedAt)).put("count", items.size())
                            .put("items", array).toString(2));
                } else {
                    String exported = time(exportedAt);
                    writer.write("# CyIME \u526a\u8d34\u677f\uff08" + exported + " \u5bfc\u51fa\uff0c" + items.size()
                            + " \u6761\uff09\n");
                    // Items are split into pinned and the rest, each keeping the input order; the
                    // pinned section is written first and an empty section gets no heading.
                    ArrayList pinnedItems = new ArrayList();
                    ArrayList recentItems = new ArrayList();
                    for (Object o : items) {
                        if (((ClipboardItem) o).isPinned) {
                            pinnedItems.add(o);
                            continue;
                        }
                        recentItems.add(o);
                    }
                    for (Pair pair : (List<Pair>) CollectionsKt.listOf(new Pair[]{new Pair("\u56fa\u5b9a\u5185\u5bb9", pinnedItems),
                            new Pair("\u5386\u53f2\u8bb0\u5f55", recentItems)})) {
                        String title = (String) pair.getFirst();
                        List section = (List) pair.getSecond();
                        if (!section.isEmpty()) {
                            writer.write("\n## " + title + "\n");
                            for (ClipboardItem item : (List<ClipboardItem>) section) {
                                String group = (String) groupName.invoke(item);
                                String groupNote;
                                if (group != null) {
                                    groupNote = "\uff08\u5206\u7ec4 " + group + "\uff09";
                                } else {
                                    groupNote = null;
                                }
                                // Both notes default to empty strings so the heading line is built
                                // the same way when an item has no code or no group.
                                String codeNote = "";
                                if (groupNote == null) {
                                    groupNote = "";
                                }
                                long timestamp = item.timestamp;
                                String text = item.text;
                                String code = item.code;
                                String when = time(timestamp);
                                if (code.length() > 0) {
                                    codeNote = "\uff08\u7f16\u7801 " + code + "\uff09";
                                }
                                writer.write("\n### " + when + codeNote + groupNote + "\n\n");
                                // The fence must be longer than any run of backticks inside the text.
                                int length = text.length();
                                int longestRun = 0;
                                int run = 0;
                                for (int i = 0; i < length; i++) {
                                    if (text.charAt(i) == '`') {
                                        run++;
                                    } else {
                                        run = 0;
                                    }
                                    if (run > longestRun) {
                                        longestRun = run;
                                    }
                                }
                                // One more than the longest backtick run, but at least 3: text
                                // with no backticks gets a 3-backtick fence, and text containing a
                                // run of 4 gets a 5-backtick fence.
                                longestRun++;
                                String fence = StringsKt.repeat("`", Math.max(3, longestRun));
                                writer.write(fence + "\n" + text + "\n" + fence + "\n");
                            }
                        }
                    }
                }
            } else {
                for (Object o : items) {
                    ClipboardItem item = (ClipboardItem) o;
                    // The separator goes only between items, so a single item is written bare and
                    // an empty list writes nothing before the flush.
                    if (index > 0) {
                        writer.write("\n\n----------\n\n");
                    }
                    writer.write(item.text);
                    index++;
                }
            }
            // The writer is flushed but not closed, leaving closing to the caller.
            writer.flush();
        } catch (Throwable t) {
            // Exceptions from the writer or from JSON building are rethrown unchanged through
            // sneakyThrow, so callers see the original IOException or JSONException rather than a
            // wrapper.
            throw sneakyThrow(t);
        }
    }

    /** The shared group store, created on first use. */
    public ClipboardGroupStore getInstance(Context context) {
        // Double-checked creation: the unlocked read skips locking once the store exists, and the
        // re-read inside the lock stops two threads that both saw null from building two stores.
        ClipboardGroupStore instance = ClipboardGroupStore.instance;
        if (instance == null) {
            synchronized (this) {
                instance = ClipboardGroupStore.instance;
                if (instance == null) {
                    // Only the application context is passed on, so the long-lived singleton never
                    // receives the caller's own context.
                    instance = new ClipboardGroupStore(context.getApplicationContext());
                    ClipboardGroupStore.instance = instance;
                }
            }
        }
        return instance;
    }

    /** The shared clipboard images, created on first use. */
    public ClipboardImages getImagesInstance(Context context) {
        ClipboardImages instance = ClipboardImages.instance;
        if (instance == null) {
            // Locks the same INSTANCE monitor as the other two getters, so creating one singleton
            // briefly blocks creation of the others.
            synchronized (this) {
                instance = ClipboardImages.instance;
                if (instance == null) {
                    instance = new ClipboardImages(context.getApplicationContext());
                    ClipboardImages.instance = instance;
                }
            }
        }
        return instance;
    }

    /** The shared clipboard manager, created on first use. */
    public ClipboardManager getManagerInstance(Context context) {
        ClipboardManager instance = ClipboardManager.instance;
        if (instance == null) {
            synchronized (this) {
                instance = ClipboardManager.instance;
                if (instance == null) {
                    instance = new ClipboardManager(context.getApplicationContext());
                    ClipboardManager.instance = instance;
                }
            }
        }
        return instance;
    }

    /** Rethrows [thrown] unchanged without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed; the
        // method never returns, and the caller's throw only satisfies the compiler's flow
        // analysis.
        throw (T) thrown;
    }
}
