/*
 * Holds one untyped object in p and gives methods that cast p back to the type each one needs. The
 * constructors fill p with an int array copied from a MutableIntSet, a ConcurrentHashMap, a regex
 * searcher, a cached thread pool, or any value passed in. The methods then treat p as a YAML
 * Composer, a locked per-line span list, an OkHttp RealRoutePlanner or a regex searcher. Each
 * method therefore needs p to have been built as that type, or its cast throws ClassCastException.
 * Both span-list methods take the list lock before a line's own lock.
 */
package org.jcodings;

import androidx.collection.MutableIntSet;

import io.github.rosemoe.sora.lang.analysis.AsyncIncrementalAnalyzeManager$LockedSpans$Line;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.ExceptionsKt;

import net.objecthunter.exp4j.Expression;

import okhttp3.internal._UtilJvmKt$$ExternalSyntheticLambda0;
import okhttp3.internal._UtilJvmKt$$ExternalSyntheticLambda1;
import okhttp3.internal.connection.ExchangeFinder;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RealRoutePlanner;
import okhttp3.internal.connection.RoutePlanner$ConnectResult;
import okhttp3.internal.connection.RoutePlanner$Plan;

import okio.Okio;
import okio.PriorityQueue;

import org.eclipse.tm4e.core.internal.oniguruma.OnigString;
import org.eclipse.tm4e.core.internal.oniguruma.impl.OnigScannerMatchImpl;
import org.eclipse.tm4e.core.internal.oniguruma.impl.joni.JoniOnigRegExp;
import org.eclipse.tm4e.core.internal.oniguruma.impl.joni.JoniOnigSearcher;
import org.eclipse.tm4e.core.internal.oniguruma.impl.onig.NativeOnigSearcher;
import org.joni.CodeRangeBuffer;
import org.joni.Region;
import org.snakeyaml.engine.v2.composer.Composer;
import org.snakeyaml.engine.v2.events.Event;
import org.snakeyaml.engine.v2.exceptions.ParserException;
import org.snakeyaml.engine.v2.nodes.MappingNode;
import org.snakeyaml.engine.v2.nodes.Node;
import org.snakeyaml.engine.v2.nodes.NodeTuple;
import org.snakeyaml.engine.v2.nodes.ScalarNode;

public final class ObjPtr
    implements ExchangeFinder
{
    /**
     * Set once per constructor; findNextMatch reads it to choose between the Joni searcher (7) and
     * the native searcher (any other value).
     */
    public final int classId;
    /**
     * Its runtime type depends on which constructor ran, so every reader casts it.
     */
    public Object p;

    /**
     * Copies the set's full slots into an array sized to the set's element count, walking the
     * metadata eight slot bytes per long.
     */
    public ObjPtr(MutableIntSet set) {
        classId = 2;
        p = new int[set._size];
        int[] elements = set.elements;
        long[] metadata = set.metadata;
        // The last metadata word is never read as a group, so lastGroup is the index of the final
        // group that is scanned.
        int lastGroup = metadata.length - 2;
        if (lastGroup >= 0) {
            int groupIndex = 0;
            int count = 0;
            while (true) {
                long group = metadata[groupIndex];
                // Skip groups in which every slot is empty or deleted
                if ((~group << 7 & group & 0x8080808080808080L) != -9187201950435737472L) {
                    // Gives 8 for every group before lastGroup and 7 for lastGroup itself. For
                    // example, with lastGroup 3 and groupIndex 1, 1 - 3 = -2, its complement is 1,
                    // and 1 >>> 31 is 0, so 8 slots; at groupIndex 3 the difference is 0, its
                    // complement is -1, and -1 >>> 31 is 1, so 7 slots.
                    int slotsInGroup = 8 - (~(groupIndex - lastGroup) >>> 31);
                    for (int slot = 0; slot < slotsInGroup; slot++) {
                        // A metadata byte below 0x80 marks a full slot
                        if ((0xffL & group) < 128L) {
                            int element = elements[(groupIndex << 3) + slot];
                            ((int[]) p)[count] = element;
                            count++;
                        }
                        group >>= 8;
                    }
                    // Only the final, shortened group has fewer than 8 slots, so the copy is
                    // finished after it.
                    if (slotsInGroup != 8) {
                        return;
                    }
                }
                // Reached when the group was skipped as having no full slots; stops at the last
                // group instead of reading past it.
                if (groupIndex == lastGroup) {
                    return;
                }
                groupIndex++;
            }
        }
    }

    /**
     * For classId 3, p keeps its default null; for 4, p gets an empty concurrent map with initial
     * capacity 16; any other id sets p to null.
     */
    public ObjPtr(int classId) {
        this.classId = classId;
        switch (classId) {
            case 3:
                return;
            case 4:
                p = new ConcurrentHashMap<>(16);
                return;
            default:
                p = null;
                return;
        }
    }

    public ObjPtr(int classId, Object value) {
        this.classId = classId;
        p = value;
    }

    /**
     * classId 8 builds the native searcher and any other id builds the Joni one, so a searcher
     * meant for findNextMatch's Joni branch must use 7.
     */
    public ObjPtr(int classId, List regExps) {
        this.classId = classId;
        switch (classId) {
            case 8:
                p = new NativeOnigSearcher(regExps);
                return;
            default:
                p = new JoniOnigSearcher(regExps);
                return;
        }
    }

    /**
     * Zero core threads, an unbounded maximum and a direct-handoff queue mean each task reuses an
     * idle thread or starts a new one; idle threads die after 60 seconds.
     */
    public ObjPtr(_UtilJvmKt$$ExternalSyntheticLambda1 threadFactory) {
        classId = 5;
        SynchronousQueue<Runnable> queue = new SynchronousQueue<>();
        TimeUnit unit = TimeUnit.SECONDS;
        p = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, unit, queue, threadFactory);
    }

    /**
     * Accepts a mapping node directly or an anchored node whose anchor resolves, through the
     * composer's anchor table, to a mapping node. Anything else throws, marked at the start of the
     * parser's next event.
     */
    public MappingNode asMappingNode(Node node) {
        Composer composer = (Composer) this.p;
        if (node instanceof MappingNode) {
            return (MappingNode) node;
        }
        Optional anchor = node.anchor;
        if (anchor.isPresent()) {
            Node anchoredNode = (Node) composer.anchors.get(anchor.get());
            if (anchoredNode instanceof MappingNode) {
                return (MappingNode) anchoredNode;
            }
        }
        Event event = composer.parser.peekEvent();
        throw new ParserException(1, "Expected mapping node or an anchor referencing mapping", event.startMark);
    }

    /**
     * Keeps every tuple whose key is not a scalar. A scalar-keyed tuple is kept only if its key
     * text is not in excludedKeys, and that text is recorded in the key set. A repeated scalar key
     * keeps both tuples but appears once in the set.
     */
    public static Expression filter(List tuples, HashSet excludedKeys)
    {
        int size = tuples.size();
        HashSet keptKeys = new HashSet<>(size);
        ArrayList keptTuples = new ArrayList<>(size);
        for (NodeTuple tuple : (List<NodeTuple>) tuples) {
            Node keyNode = tuple.keyNode;
            if (keyNode instanceof ScalarNode) {
                String value = ((ScalarNode) keyNode).value;
                if (!excludedKeys.contains(value)) {
                    keptTuples.add(tuple);
                    keptKeys.add(value);
                }
                continue;
            }
            keptTuples.add(tuple);
        }
        return new Expression(keptTuples, keptKeys, 16);
    }

    /**
     * The list lock is held around the line lock, in the same order setSpansOnLine uses, so the
     * two methods cannot deadlock each other. An out-of-range line throws from get before anything
     * is removed.
     */
    public void deleteLineAt(int line) {
        Expression spans = (Expression) this.p;
        ArrayList lines = (ArrayList) spans.variables;
        ReentrantLock lock = (ReentrantLock) spans.tokens;
        lock.lock();
        try {
            AsyncIncrementalAnalyzeManager$LockedSpans$Line lineSpans = (AsyncIncrementalAnalyzeManager$LockedSpans$Line) lines.get(line);
            lineSpans.lock.lock();
            try {
                lines.remove(line);
            } finally {
                lineSpans.lock.unlock();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public RealConnection find() {
        try {
            IOException firstException = null;
            // Tries plans until one succeeds or the call is canceled.
            while (!((RealRoutePlanner) p).call.canceled) {
                try {
                    RoutePlanner$Plan plan = ((RealRoutePlanner) p).plan();
                    if (!plan.isReady()) {
                        RoutePlanner$ConnectResult result = plan.connectTcp();
                        // TLS and later steps run only when the TCP step gave neither a follow-up
                        // plan nor a failure.
                        if (result.nextPlan == null && result.throwable == null) {
                            result = plan.connectTlsEtc();
                        }
                        RoutePlanner$Plan nextPlan = result.nextPlan;
                        Throwable throwable = result.throwable;
                        if (throwable != null) {
                            throw throwable;
                        }
                        if (nextPlan != null) {
                            ((RealRoutePlanner) p).deferredPlans.addFirst(nextPlan);
                            continue;
                        }
                    }
                    return plan.handleSuccess();
                } catch (IOException exception) {
                    // The first failure is the one rethrown; later failures are attached to it as
                    // suppressed exceptions.
                    if (firstException == null) {
                        firstException = exception;
                    } else {
                        ExceptionsKt.addSuppressed(firstException, exception);
                    }
                    if (!((RealRoutePlanner) p).hasNext(null)) {
                        throw firstException;
                    }
                }
            }
            // On cancellation the message "Canceled" is passed to m$2; null is returned only if
            // that call returns normally.
            _UtilJvmKt$$ExternalSyntheticLambda0.m$2("Canceled");
            return null;
        } catch (Throwable thrown) {
            // Rethrows any non-IOException throwable, or the collected IOException, unchanged
            // without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public RealRoutePlanner getRoutePlanner() {
        return (RealRoutePlanner) p;
    }

    /**
     * For Joni, returns the earliest match over all regexes and records the winning regex's index
     * in result.size. For example, with matches at bytes 10, 4 and 4, the second regex wins with
     * index 1, because a tie never replaces an earlier result.
     */
    public OnigScannerMatchImpl findNextMatch(OnigString string, int startPosition) {
        switch (classId) {
            case 7:
                {
                    JoniOnigSearcher searcher = (JoniOnigSearcher) this.p;
                    // The searchers work on byte offsets, so the character position is converted
                    // once before the loop.
                    int byteIndexOfChar = string.getByteIndexOfChar(startPosition);
                    int bestLocation = 0;
                    int regExpIndex = 0;
                    PriorityQueue bestResult = null;
                    for (JoniOnigRegExp exp : (List<JoniOnigRegExp>) searcher.regExps) {
                        PriorityQueue result = exp.search(string, byteIndexOfChar);
                        if (result != null && ((Region) result.array).getNumRegs() > 0) {
                            int locationAt = result.locationAt(0);
                            if (bestResult == null || locationAt < bestLocation) {
                                result.size = regExpIndex;
                                bestResult = result;
                                bestLocation = locationAt;
                            }
                            // A match at the start position cannot be beaten
                            if (locationAt == byteIndexOfChar) {
                                break;
                            }
                        }
                        regExpIndex++;
                    }
                    return bestResult != null ? new OnigScannerMatchImpl(bestResult, string) : null;
                }
            default:
                {
                    CodeRangeBuffer buffer = ((NativeOnigSearcher) this.p).search(string, startPosition);
                    return buffer != null ? new OnigScannerMatchImpl(buffer, string) : null;
                }
        }
    }

    public void setSpansOnLine(int line, List spans)
    {
        Expression lockedSpans = (Expression) this.p;
        ArrayList lines = (ArrayList) lockedSpans.variables;
        ReentrantLock lock = (ReentrantLock) lockedSpans.tokens;
        lock.lock();
        try {
            while (lines.size() <= line) {
                ArrayList defaultSpans = new ArrayList<>();
                defaultSpans.add(Okio.obtainNoExt(0, 5L));
                lines.add(new AsyncIncrementalAnalyzeManager$LockedSpans$Line(defaultSpans));
            }
            AsyncIncrementalAnalyzeManager$LockedSpans$Line lineSpans = (AsyncIncrementalAnalyzeManager$LockedSpans$Line) lines.get(line);
            lineSpans.lock.lock();
            try {
                lineSpans.spans = spans;
            } finally {
                lineSpans.lock.unlock();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The unchecked cast to a type variable is erased, so any throwable escapes without being
     * declared. The return type lets callers write throw sneakyThrow(...), so the compiler sees
     * the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
            throws T
    {
        throw (T) thrown;
    }
}
