/*
 * Rebuilds several unrelated parcelable types from a Parcel, using one creator object per type
 * told apart by the classId given at construction. createFromParcel switches on classId and reads
 * that type's fields in a fixed order, which must match the order its writer used. newArray uses
 * the same switch to return an array of the matching type. Ids 0 to 11 each have their own case,
 * and any other id, negative or larger, falls to the default case in both methods, so the two
 * switches must stay aligned.
 */
package androidx.versionedparcelable;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.core.widget.NestedScrollView$SavedState;
import androidx.recyclerview.widget.LinearLayoutManager$SavedState;
import androidx.recyclerview.widget.StaggeredGridLayoutManager$LazySpanLookup$FullSpanItem;
import androidx.recyclerview.widget.StaggeredGridLayoutManager$SavedState;

import coil.memory.MemoryCache$Key;

import io.github.rosemoe.sora.text.UndoManager;
import io.github.rosemoe.sora.text.UndoManager$ContentAction;
import io.github.rosemoe.sora.text.UndoManager$DeleteAction;
import io.github.rosemoe.sora.text.UndoManager$InsertAction;
import io.github.rosemoe.sora.text.UndoManager$MultiAction;
import io.github.rosemoe.sora.text.UndoManager$ReplaceAction;

import java.util.LinkedHashMap;

/**
 * Parcelable.Creator shared by several classes; classId selects the type that is created.
 */
public final class ParcelImpl$1 implements Parcelable.Creator {
    /**
     * Fixed at construction and read by both methods; any value outside 0 to 11 means the replace
     * action.
     */
    public final int classId;

    public ParcelImpl$1(int i) {
        this.classId = i;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        // Each case must consume exactly the values its writer produced, since reading one int too
        // many or too few shifts every later value in the parcel.
        switch (this.classId) {
            case 0:
                return new ParcelImpl(in);
            case 1:
                // The result code is read first, then an int flag: 0 means no intent was written,
                // and any other value means an Intent follows.
                int iReadInt = in.readInt();
                return new ActivityResult(iReadInt, in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in));
            case 2:
                Parcelable parcelableReadParcelable = in.readParcelable(IntentSender.class.getClassLoader());
                Parcelable parcelableReadParcelable2 = in.readParcelable(Intent.class.getClassLoader());
                // The two trailing ints are read in argument order, after both parcelables.
                return new IntentSenderRequest((IntentSender) parcelableReadParcelable, (Intent) parcelableReadParcelable2, in.readInt(), in.readInt());
            case 3:
                // The constructor reads its own leading part of the parcel, so the scroll position
                // must be read after it.
                NestedScrollView$SavedState savedState = new NestedScrollView$SavedState(in);
                savedState.scrollPosition = in.readInt();
                return savedState;
            case 4:
                LinearLayoutManager$SavedState savedLayoutState = new LinearLayoutManager$SavedState();
                savedLayoutState.mAnchorPosition = in.readInt();
                savedLayoutState.mAnchorOffset = in.readInt();
                // Booleans are stored as ints, and only exactly 1 reads as true; any other value,
                // 2 included, reads as false.
                savedLayoutState.mAnchorLayoutFromEnd = in.readInt() == 1;
                return savedLayoutState;
            case 5:
                StaggeredGridLayoutManager$LazySpanLookup$FullSpanItem fullSpanItem = new StaggeredGridLayoutManager$LazySpanLookup$FullSpanItem();
                fullSpanItem.mPosition = in.readInt();
                fullSpanItem.mGapDir = in.readInt();
                fullSpanItem.mHasUnwantedGapAfter = in.readInt() == 1;
                // This is the length prefix for the per-span gaps; when it is 0 or negative no
                // array is read and mGapPerSpan keeps whatever the constructor gave it.
                int iReadInt4 = in.readInt();
                if (iReadInt4 > 0) {
                    int[] iArr = new int[iReadInt4];
                    fullSpanItem.mGapPerSpan = iArr;
                    in.readIntArray(iArr);
                }
                return fullSpanItem;
            case 6:
                StaggeredGridLayoutManager$SavedState savedState2 = new StaggeredGridLayoutManager$SavedState();
                savedState2.mAnchorPosition = in.readInt();
                savedState2.mVisibleAnchorPosition = in.readInt();
                int iReadInt5 = in.readInt();
                // The size is stored even when it is zero, but the array is only allocated and
                // filled for a positive size; for example, a size of 3 reads three ints.
                savedState2.mSpanOffsetsSize = iReadInt5;
                if (iReadInt5 > 0) {
                    int[] iArr2 = new int[iReadInt5];
                    savedState2.mSpanOffsets = iArr2;
                    in.readIntArray(iArr2);
                }
                int iReadInt6 = in.readInt();
                savedState2.mSpanLookupSize = iReadInt6;
                if (iReadInt6 > 0) {
                    int[] iArr3 = new int[iReadInt6];
                    savedState2.mSpanLookup = iArr3;
                    in.readIntArray(iArr3);
                }
                savedState2.mReverseLayout = in.readInt() == 1;
                savedState2.mAnchorLayoutFromEnd = in.readInt() == 1;
                savedState2.mLastLayoutRTL = in.readInt() == 1;
                // Full-span items come last and are read with the item type's class loader so that
                // the nested parcelables resolve.
                savedState2.mFullSpanItems = in.readArrayList(StaggeredGridLayoutManager$LazySpanLookup$FullSpanItem.class.getClassLoader());
                return savedState2;
            case 7:
                String stringReadString = in.readString();
                int i = in.readInt();
                // The layout is a key string, an entry count, then that many string pairs; the map
                // keeps the written order, and a repeated key keeps only its last value.
                LinkedHashMap linkedHashMap = new LinkedHashMap(i);
                for (int i2 = 0; i2 < i; i2++) {
                    linkedHashMap.put(in.readString(), in.readString());
                }
                return new MemoryCache$Key(stringReadString, linkedHashMap);
            case 8:
                UndoManager undoManager = new UndoManager();
                undoManager.maxStackSize = in.readInt();
                undoManager.stackPointer = in.readInt();
                // Unlike the == 1 checks in other cases, any positive int enables undo here.
                undoManager.undoEnabled = in.readInt() > 0;
                // Reads a count, then that many nested actions, appending them in written order; a
                // count of 0 or below adds nothing.
                for (int iReadInt7 = in.readInt(); iReadInt7 > 0; iReadInt7--) {
                    undoManager.actionStack.add((UndoManager$ContentAction) in.readParcelable(UndoManager.class.getClassLoader()));
                }
                return undoManager;
            case 9:
                // Delete and insert actions share one layout: start line, start column, end line,
                // end column, then the text.
                UndoManager$DeleteAction deleteAction = new UndoManager$DeleteAction();
                deleteAction.startLine = in.readInt();
                deleteAction.startColumn = in.readInt();
                deleteAction.endLine = in.readInt();
                deleteAction.endColumn = in.readInt();
                deleteAction.text = in.readString();
                return deleteAction;
            case 10:
                UndoManager$InsertAction insertAction = new UndoManager$InsertAction();
                insertAction.startLine = in.readInt();
                insertAction.startColumn = in.readInt();
                insertAction.endLine = in.readInt();
                insertAction.endColumn = in.readInt();
                insertAction.text = in.readString();
                return insertAction;
            case 11:
                UndoManager$MultiAction multiAction = new UndoManager$MultiAction();
                // Nested actions are read one at a time for the given count, and each is resolved
                // through the type tag that readParcelable reads.
                for (int iReadInt8 = in.readInt(); iReadInt8 > 0; iReadInt8--) {
                    multiAction._actions.add((UndoManager$ContentAction) in.readParcelable(UndoManager$MultiAction.class.getClassLoader()));
                }
                return multiAction;
            default:
                // Reached for classId 12 and for any other value outside 0 to 11; the insert part
                // is read before the delete part.
                UndoManager$ReplaceAction replaceAction = new UndoManager$ReplaceAction();
                replaceAction.insert = (UndoManager$InsertAction) in.readParcelable(UndoManager$ReplaceAction.class.getClassLoader());
                replaceAction.delete = (UndoManager$DeleteAction) in.readParcelable(UndoManager$ReplaceAction.class.getClassLoader());
                return replaceAction;
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // Must map each classId to the same type that createFromParcel builds, because callers
        // fill the returned array with those objects.
        switch (this.classId) {
            case 0:
                return new ParcelImpl[size];
            case 1:
                return new ActivityResult[size];
            case 2:
                return new IntentSenderRequest[size];
            case 3:
                return new NestedScrollView$SavedState[size];
            case 4:
                return new LinearLayoutManager$SavedState[size];
            case 5:
                return new StaggeredGridLayoutManager$LazySpanLookup$FullSpanItem[size];
            case 6:
                return new StaggeredGridLayoutManager$SavedState[size];
            case 7:
                return new MemoryCache$Key[size];
            case 8:
                return new UndoManager[size];
            case 9:
                return new UndoManager$DeleteAction[size];
            case 10:
                return new UndoManager$InsertAction[size];
            case 11:
                return new UndoManager$MultiAction[size];
            default:
                return new UndoManager$ReplaceAction[size];
        }
    }
}
