/*
 * Packs several unrelated roles into one node type, chosen by the constructor used and recorded in
 * classId: a growable table of child nodes, a bit reader over bytes, a byte grid, a tween
 * animation spec, an offset-mapping validator and an offsetting Applier. The untyped children
 * field holds whatever the role works on, and each method casts it back to the type its role
 * expects. The two int fields are reused per role: byte index and bit offset for the reader, width
 * and height for the grid, duration and delay for the animation, original and transformed lengths
 * for offset mapping, and base offset and nesting depth for the applier.
 */
package org.joni;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;

import androidx.compose.animation.core.AnimationVector;
import androidx.compose.animation.core.Easing;
import androidx.compose.animation.core.FloatTweenSpec;
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec;
import androidx.compose.foundation.text.ValidatingOffsetMappingKt;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.text.input.OffsetMapping;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.R$styleable;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import com.melrorio.xime.ui.caption.Dispatcher;
import okhttp3.internal._UtilJvmKt$$ExternalSyntheticLambda0;

public final class CaptureTreeNode implements VectorizedDurationBasedAnimationSpec, OffsetMapping, Applier {

    /**
     * Role tag; in the shown methods only 9 changes constructor layout and only 8 changes
     * toString, the other values are fixed by the typed constructors.
     */
    public final int classId;
    /**
     * Role payload per constructor: CaptureTreeNode[], byte[], byte[][], Applier, OffsetMapping,
     * Dispatcher or Function0.
     */
    public Object children;
    public int group;
    public int numChildren;

    /**
     * Reads the State styleable attributes from the parser: attribute index 0 goes to group and
     * index 1 to numChildren as resource ids, with numChildren left at -1 when absent; a layout
     * resource is inflated into a ConstraintLayout and cloned into a fresh ConstraintSet.
     */
    public CaptureTreeNode(Context context, XmlResourceParser xmlResourceParser) {
        this.classId = 5;
        int i12 = 0;
        int resourceId;
        this.children = new ArrayList();
        this.numChildren = -1;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(xmlResourceParser), R$styleable.State);
        int indexCount = obtainStyledAttributes.getIndexCount();
        while (i12 < indexCount) {
            int index = obtainStyledAttributes.getIndex(i12);
            if (index == 0) {
                this.group = obtainStyledAttributes.getResourceId(index, this.group);
            } else if (index == 1) {
                this.numChildren = obtainStyledAttributes.getResourceId(index, this.numChildren);
                resourceId = this.numChildren;
                String typeName = context.getResources().getResourceTypeName(resourceId);
                context.getResources().getResourceName(resourceId);
                if ("layout".equals(typeName)) {
                    ConstraintLayout constraintLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(resourceId, null);
                    new ConstraintSet().clone(constraintLayout);
                }
            }
            i12++;
        }
        // Recycling hands the TypedArray back to the framework, so it has to follow the last
        // attribute read.
        obtainStyledAttributes.recycle();
    }

    /**
     * Role 9 starts a 256-slot child table with zero counters; any other role leaves children null
     * and group at -1, and addChild allocates the table lazily.
     */
    public CaptureTreeNode(int classId) {
        this.classId = classId;
        if (classId == 9) {
            this.children = new CaptureTreeNode[256];
            this.group = 0;
            this.numChildren = 0;
            return;
        }
        this.group = -1;
    }

    public CaptureTreeNode(int group, int numChildren, int classId) {
        this.classId = classId;
        if (classId == 9) {
            this.children = null;
            this.group = group;
            // Keeps the bit count within a byte in 1..8: 13 gives 5, while 16 gives 0 and is
            // mapped to 8.
            int remainder = numChildren & 7;
            this.numChildren = remainder == 0 ? 8 : remainder;
            return;
        }
        // Grid rows number numChildren and columns number group, so get and set index [y][x] with
        // y below numChildren.
        this.children = new byte[numChildren][group];
        this.group = group;
        this.numChildren = numChildren;
    }

    /**
     * Offset-mapping role: group bounds the original offsets and numChildren the transformed
     * offsets checked by the validation helpers.
     */
    public CaptureTreeNode(OffsetMapping children, int group, int numChildren) {
        this.classId = 3;
        this.children = children;
        this.group = group;
        this.numChildren = numChildren;
    }

    public CaptureTreeNode(int classId, Object children) {
        this.classId = classId;
        this.children = children;
    }

    /**
     * Applier role: group is the base offset added at root depth, and numChildren counts open down
     * calls starting from 0.
     */
    public CaptureTreeNode(Applier nodeApplier, int group) {
        this.classId = 4;
        this.children = nodeApplier;
        this.group = group;
    }

    public CaptureTreeNode(int group, int numChildren, Function0 children) {
        this.classId = 2;
        this.group = group;
        this.numChildren = numChildren;
        this.children = children;
    }

    /**
     * Animation role: group and numChildren are passed to the tween as duration and delay, and are
     * reported back by getDurationMillis and getDelayMillis.
     */
    public CaptureTreeNode(int group, int numChildren, Easing easing) {
        this.classId = 1;
        this.group = group;
        this.numChildren = numChildren;
        this.children = new Dispatcher(new FloatTweenSpec(group, numChildren, easing));
    }

    /**
     * Reads numBits, from 1 to 32 and no more than available(), most significant first from byte[]
     * children, where group is the current byte and numChildren the bits already used in it. It
     * drains the partial byte, then whole bytes, then the top bits of the next byte. Example:
     * offset 3 and numBits 10 take the low 5 bits of the current byte with mask 31, move to the
     * next byte, then take its top 5 bits with mask 248 shifted right by 3, leaving offset 5.
     */
    public int readBits(int numBits) {
        byte[] arr = (byte[]) this.children;
        int result = 0;
        if (numBits >= 1 && numBits <= 32 && numBits <= available()) {
            if (this.numChildren > 0) {
                int bitsLeft = 8 - this.numChildren;
                int bitsToReadSize = Math.min(numBits, bitsLeft);
                int leftoverBits = bitsLeft - bitsToReadSize;
                int group = this.group;
                result = (arr[group] & (255 >> (8 - bitsToReadSize) << leftoverBits)) >> leftoverBits;
                numBits -= bitsToReadSize;
                this.numChildren += bitsToReadSize;
                if (this.numChildren == 8) {
                    this.numChildren = 0;
                    this.group = group + 1;
                }
            }
            // The whole-byte loop only starts at a byte boundary, because the first block either
            // finished the partial byte or used up every requested bit.
            if (numBits > 0) {
                while (numBits >= 8) {
                    int bitsToRead = this.group;
                    result = (result << 8) | (arr[bitsToRead] & 255);
                    this.group = bitsToRead + 1;
                    numBits -= 8;
                }
                if (numBits > 0) {
                    int leftoverBits2 = 8 - numBits;
                    result = (result << numBits) | ((arr[this.group] & (255 >> leftoverBits2 << leftoverBits2)) >> leftoverBits2);
                    this.numChildren += numBits;
                }
            }
            return result;
        }
        // An out-of-range count is passed as text to that helper; if the call returns, the result
        // is 0.
        _UtilJvmKt$$ExternalSyntheticLambda0.m(String.valueOf(numBits));
        return 0;
    }

    @Override
    public void apply(Object obj, Function2 operation) {
        ((Applier) this.children).apply(obj, operation);
    }

    /**
     * Bits still unread: a 4-byte array at index 1 with offset 3 gives (4 - 1) * 8 - 3 = 21.
     */
    public int available() {
        return (((byte[]) this.children).length - this.group) * 8 - this.numChildren;
    }

    /**
     * Deep copy of the child table, built as role 0, so the copy's group is -1 and its table grows
     * through addChild from 8 slots.
     */
    public CaptureTreeNode cloneTree() {
        CaptureTreeNode captureTreeNode = new CaptureTreeNode(0);
        for (int i = 0; i < this.numChildren; i++) {
            captureTreeNode.addChild(((CaptureTreeNode[]) this.children)[i].cloneTree());
        }
        return captureTreeNode;
    }

    /**
     * Depth is raised before delegating, so inserts, moves and removes below this level stop
     * adding the base offset.
     */
    @Override
    public void down(Object obj) {
        this.numChildren++;
        ((Applier) this.children).down(obj);
    }

    public byte get(int x, int y) {
        return ((byte[][]) this.children)[y][x];
    }

    @Override
    public Object getCurrent() {
        return ((Applier) this.children).getCurrent();
    }

    @Override
    public int getDelayMillis() {
        return this.numChildren;
    }

    @Override
    public int getDurationMillis() {
        return this.group;
    }

    @Override
    public AnimationVector getValueFromNanos(long playTimeNanos, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        return ((Dispatcher) this.children).getValueFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity);
    }

    @Override
    public AnimationVector getVelocityFromNanos(long playTimeNanos, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        return ((Dispatcher) this.children).getVelocityFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity);
    }

    /**
     * The base offset applies only at root depth: with group 5, index 2 maps to 7 before any down
     * and stays 2 after one.
     */
    @Override
    public void insertBottomUp(int index, Object obj) {
        ((Applier) this.children).insertBottomUp((this.numChildren == 0 ? this.group : 0) + index, obj);
    }

    @Override
    public void insertTopDown(int index, Object obj) {
        ((Applier) this.children).insertTopDown((this.numChildren == 0 ? this.group : 0) + index, obj);
    }

    /**
     * Adds the same root-depth offset as the insert methods to both ends of the move.
     */
    @Override
    public void move(int from, int to, int count) {
        int offset;
        Object obj = this.children;
        if (this.numChildren == 0) {
            offset = this.group;
        } else {
            offset = 0;
        }
        ((Applier) obj).move(from + offset, to + offset, count);
    }

    /**
     * Validation runs only for offsets from 0 to group, checking the mapped value against
     * numChildren as the transformed length.
     */
    @Override
    public int originalToTransformed(int offset) {
        int originalToTransformed = ((OffsetMapping) this.children).originalToTransformed(offset);
        if (offset >= 0 && offset <= this.group) {
            ValidatingOffsetMappingKt.validateOriginalToTransformed(originalToTransformed, this.numChildren, offset);
        }
        return originalToTransformed;
    }

    public void set(int x, int y, int value) {
        ((byte[][]) this.children)[y][x] = (byte) value;
    }

    @Override
    public void remove(int index, int count) {
        ((Applier) this.children).remove((this.numChildren == 0 ? this.group : 0) + index, count);
    }

    @Override
    public void reuse() {
        ((Applier) this.children).reuse();
    }

    @Override
    public String toString() {
        // Only the grid role renders its bytes; the other roles fall back to Object's default
        // text.
        if (this.classId != 8) {
            return super.toString();
        }
        // Each cell takes two characters, " 0" or " 1" or two spaces for any other value, and each
        // row ends with a newline; a one-row grid [0, 1] gives " 0 1" and a newline.
        StringBuilder sb = new StringBuilder((this.numChildren * this.group * 2) + 2);
        for (int y = 0; y < this.numChildren; y++) {
            byte[] row = ((byte[][]) this.children)[y];
            for (int x = 0; x < this.group; x++) {
                byte b = row[x];
                if (b != 0) {
                    if (b != 1) {
                        sb.append("  ");
                    } else {
                        sb.append(" 1");
                    }
                } else {
                    sb.append(" 0");
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Mirror of originalToTransformed: offsets from 0 to numChildren are validated against group
     * as the original length.
     */
    @Override
    public int transformedToOriginal(int offset) {
        int transformedToOriginal = ((OffsetMapping) this.children).transformedToOriginal(offset);
        if (offset >= 0 && offset <= this.numChildren) {
            ValidatingOffsetMappingKt.validateTransformedToOriginal(transformedToOriginal, this.group, offset);
        }
        return transformedToOriginal;
    }

    @Override
    public void up() {
        // An up with no matching down is reported through the compose runtime error helper before
        // the depth is lowered.
        if (this.numChildren <= 0) {
            ComposerKt.composeImmediateRuntimeError("OffsetApplier up called with no corresponding down");
        }
        this.numChildren--;
        ((Applier) this.children).up();
    }

    /**
     * Appends to the child table, creating 8 slots when it is null and doubling when it is full,
     * so the ninth child grows it to 16.
     */
    public void addChild(CaptureTreeNode captureTreeNode) {
        if (((CaptureTreeNode[]) this.children) == null) {
            this.children = new CaptureTreeNode[8];
        } else if (this.numChildren >= ((CaptureTreeNode[]) this.children).length) {
            CaptureTreeNode[] captureTreeNodeArr = new CaptureTreeNode[((CaptureTreeNode[]) this.children).length << 1];
            System.arraycopy(this.children, 0, captureTreeNodeArr, 0, ((CaptureTreeNode[]) this.children).length);
            this.children = captureTreeNodeArr;
        }
        ((CaptureTreeNode[]) this.children)[this.numChildren] = captureTreeNode;
        this.numChildren++;
    }
}
