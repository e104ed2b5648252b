package com.melrorio.xime.clipboard;

import java.util.Comparator;

import kotlin.collections.IndexedValue;

/**
 * Orderings chosen by [kind]: 0 puts pinned items first, 1 sorts cached image files oldest first,
 * 2 sorts images newest first, and any other value puts imported clips that are pinned or grouped first.
 */
public final class ClipboardExportComparator implements Comparator {
    public final int kind;

    public ClipboardExportComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object o, Object o1) {
        switch (this.kind) {
            case 0:
                // The arguments are reversed, so true sorts before false and pinned items come
                // first.
                return Boolean.valueOf(((ClipboardItem) o1).isPinned).compareTo(((ClipboardItem) o).isPinned);
            case 1:
                // Natural order, oldest first.
                return Long.valueOf(((CachedImageFile) o).lastModified).compareTo(((CachedImageFile) o1).lastModified);
            case 2:
                // The arguments are reversed, so the newest image comes first.
                return Long.valueOf(((ClipboardImage) o1).timestamp).compareTo(((ClipboardImage) o).timestamp);
            default: {
                ImportedClip second = (ImportedClip) ((IndexedValue) o1).getValue();
                ImportedClip first = (ImportedClip) ((IndexedValue) o).getValue();
                // Reversed boolean compare: clips that are pinned or grouped sort ahead of the
                // rest. Ties compare equal.
                return Boolean.valueOf(second.pinned || second.group != null)
                        .compareTo(first.pinned || first.group != null);
            }
        }
    }
}
