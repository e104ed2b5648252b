/*
 * Immutable beam-search hypothesis: the token ids chosen so far, their summed log-probability, and
 * whether the last token ended the sequence. beamSearch never changes a hypothesis. To extend one,
 * it builds a new one that copies the parent's token list and adds one token. equals and hashCode
 * cover all three fields. logp is compared with Double.compare, so NaN equals NaN and 0.0 differs
 * from -0.0.
 */
package com.melrorio.xime.handwriting;

import java.util.List;

/**
 * beam 中的候选：内部 token 序列 + 累计对数概率 + 是否已结束。
 */
public final class InkSeq2SeqModel$beamSearch$Hyp {
    public final List tokens;
    public final double logp;
    public final boolean done;

    public InkSeq2SeqModel$beamSearch$Hyp(List tokens, double logp, boolean done) {
        this.tokens = tokens;
        this.logp = logp;
        this.done = done;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof InkSeq2SeqModel$beamSearch$Hyp) {
                InkSeq2SeqModel$beamSearch$Hyp hyp = (InkSeq2SeqModel$beamSearch$Hyp)other;
                if (!this.tokens.equals(hyp.tokens)) {
                    return false;
                } else if (Double.compare(this.logp, hyp.logp) != 0) {
                    return false;
                } else {
                    return this.done == hyp.done;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int hashCode() {
        int result = this.tokens.hashCode();
        result = (result * 31 + Double.hashCode(this.logp)) * 31;
        result += Boolean.hashCode(this.done);
        return result;
    }

    public String toString() {
        return "Hyp(tokens=" + this.tokens + ", logp=" + this.logp + ", done=" + this.done + ')';
    }
}
