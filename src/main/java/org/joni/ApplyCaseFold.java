/*
 * Applies one case-fold mapping to a character class being built, taking a source code point and
 * its fold targets. A single target may be added to the class itself, while a multi-code target
 * becomes a string alternative appended to a linked list. The builder argument carries the state:
 * url, method and headers hold the scan environment, the class and an optional second class, and
 * tags and body keep the list's tail and head across calls.
 */
package org.joni;

import okhttp3.Request$Builder;

import org.jcodings.AbstractEncoding;
import org.joni.ast.CClassNode;
import org.joni.ast.ListNode;
import org.joni.ast.StringNode;

public final class ApplyCaseFold {
    public static final ApplyCaseFold DEFAULT = new ApplyCaseFold();

    public static void apply(int from, int[] to, int n, Request$Builder arg) {
        ScanEnvironment env = (ScanEnvironment) arg.url;
        AbstractEncoding enc = env.enc;
        CClassNode cc = (CClassNode) arg.method;
        CClassNode second_cc = (CClassNode) arg.headers;
        BitSet bs = cc.bs;
        boolean is_in = false;

        // is_in decides whether a single target is added: with no second class it stays false;
        // when source and target differ in ASCII-ness, the source's membership in the second
        // class, flipped if that class is negated, decides; otherwise it is true.
        if (second_cc == null) {
            is_in = false;
        } else if (AbstractEncoding.isAscii(from) != AbstractEncoding.isAscii(to[0])) {
            is_in = second_cc.isCodeInCC(from, enc);
            boolean is_not = second_cc.isNot();
            if (is_not) is_in = !is_in;
        } else if (second_cc != null) {
            is_in = true;
        }

        if (n == 1) {
            boolean in_cc = cc.isCodeInCC(from, enc);

            if (Config.CASE_FOLD_IS_APPLIED_INSIDE_NEGATIVE_CCLASS) {
                if ((in_cc && !cc.isNot()) || (!in_cc && cc.isNot())) {
                    if (is_in) {
                        // Targets needing multibyte storage, or at 256 and above, go to the code
                        // range buffer; the rest fit the bitset.
                        if (enc.minLength > 1 || to[0] >= 256 || enc.codeToMbcLength(to[0]) > 1)
                            cc.addCodeRange(env, to[0], to[0], false);
                        else
                            bs.set(to[0]);
                    }
                    return;
                }
            } else {
                if (in_cc) {
                    if (is_in) {
                        if (enc.minLength > 1 || to[0] >= 256) {
                            // A negated class is first inverted in its bitset and range buffer, so
                            // the target can then be added as a plain positive range.
                            if (cc.isNot()) {
                                bs.invert();
                                if (!enc.isSingleByte) cc.mbuf = CodeRangeBuffer.notCodeRangeBuff(env, cc.mbuf);
                                // drop the negation flag now that the class has been inverted
                                cc.flags &= ~1;
                            }
                            cc.addCodeRange(env, to[0], to[0], false);
                        } else {
                            if (cc.isNot()) bs.clear(to[0]);
                            else bs.set(to[0]);
                        }
                    }
                    return;
                }
            }
        } else {
            // Multi-code targets become alternatives only when the source is in the class and,
            // with the config flag set, the class is not negated.
            if (cc.isCodeInCC(from, enc) && (!Config.CASE_FOLD_IS_APPLIED_INSIDE_NEGATIVE_CCLASS || !cc.isNot())) {
                StringNode sn = null;
                for (int i=0; i<n; i++) {
                    if (i == 0) {
                        sn = new StringNode();
                        sn.flag |= 2;
                    }
                    sn.catCode(to[i], enc);
                }

                ListNode variation = ListNode.newAlt(sn, null);
                ListNode curr = (ListNode) arg.tags;
                // The first alternative becomes the list head in body; later ones are linked after
                // the tail kept in tags.
                if (curr == null) {
                    arg.body = variation;
                } else {
                    curr.tail = variation;
                }
                arg.tags = variation;
            }
        }
    }
}
