/*
 * Keeps one shared static queue of key presses that are still in flight, ordered by when each
 * press began. begin appends a Press. end flags a press and drops it from the queue. The two
 * settle methods drain all or the front part of the queue, and they run settleNow only for drained
 * presses that have not ended.
 */
package com.melrorio.xime.ui.keyboard;

import com.melrorio.xime.stats.TouchStats;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.functions.Function0;

/**
 * 按按下顺序登记的按键队列：每次按下登记一个结算动作，按下结束或被结算时移出队列。
 */
public abstract class KeyPressOrder {
    /**
     * The oldest press comes first. remove and indexOf match entries by identity, because Press
     * does not override equals.
     */
    public static final java.util.ArrayList<KeyPressOrder$Press> pending = new java.util.ArrayList<>(4);

    /**
     * 以该键的结算动作登记一次"按下"（按下顺序 = 登记先后），返回该次的按下记录。
     */
    public static KeyPressOrder$Press begin(Function0 settleNow) {
        Function0 clock = TouchStats.INSTANCE.getClock();
        KeyPressOrder$Press keyPress = new KeyPressOrder$Press(settleNow);
        // Appending fixes the press order, so settleOlderThan treats every entry before this one
        // as older.
        pending.add(keyPress);
        return keyPress;
    }

    /** 标记该次按下已结束，并把它移出等待队列。 */
    public static void end(KeyPressOrder$Press keyPress) {
        // ended is set before removal so that a list already drained by settleAll or
        // settleOlderThan skips this press when end is called from inside another press's
        // settleNow.
        keyPress.ended = true;
        pending.remove(keyPress);
    }

    /** 清空等待队列，并结算其中尚未结束的按下。 */
    public static void settleAll() {
        if (pending.isEmpty()) {
            return;
        }
        // The queue is copied and cleared before any callback runs. A settleNow that calls begin
        // or end then changes only the live queue, not the copy being iterated, and presses begun
        // during settling stay queued.
        ArrayList drained = new ArrayList(pending);
        pending.clear();
        Iterator iterator = drained.iterator();
        while (iterator.hasNext()) {
            KeyPressOrder$Press next = (KeyPressOrder$Press) iterator.next();
            if (!next.ended) {
                next.settleNow.invoke();
            }
        }
    }

    /**
     * 把该次按下及更早的按下移出队列，并结算更早且尚未结束的那些；该键不在队列中时不做任何事。
     */
    public static void settleOlderThan(KeyPressOrder$Press keyPress) {
        int index = pending.indexOf(keyPress);
        if (index < 0) {
            return;
        }
        // The oldest press has nothing older to settle, so it is only removed.
        if (index == 0) {
            pending.remove(0);
            return;
        }
        // The range is copied because subList is a view that the clear below would empty. Example:
        // with pending [A, B, C] and keyPress C, older is [A, B]. A, B and C all leave the queue,
        // A and B are settled unless ended, and C itself is not settled here.
        ArrayList older = new ArrayList(pending.subList(0, index));
        pending.subList(0, index + 1).clear();
        Iterator iterator = older.iterator();
        while (iterator.hasNext()) {
            KeyPressOrder$Press next = (KeyPressOrder$Press) iterator.next();
            if (!next.ended) {
                next.settleNow.invoke();
            }
        }
    }
}
