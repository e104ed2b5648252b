/*
 * Immutable set of formula-model parameters that FormulaRecognizer's densify and featurize read.
 * minStep and wideRatio together fix the sampling step and the normalizing scale of a drawing, and
 * maxPoints caps how many key points a featurize pass may keep. Equality and hashing cover all
 * eight fields, with the two floats compared through Float.compare.
 */
package com.melrorio.xime.handwriting;

public final /* data */ class FormulaRecognizer$Meta {

    public final int segLen;
    public final int segFeat;
    public final int maxPoints;  // 总点数上限
    public final int maxTokens;  // 最大 token 数
    public final float minStep;  // 最小采样步长
    /**
     * Divisor applied to the ink's width when choosing the normalizing scale, so width only wins
     * over height once it exceeds wideRatio times the height.
     */
    public final float wideRatio;
    public final int bos;        // BOS id
    public final int eos;        // EOS id

    /**
     * 公式模型参数快照。
     */
    public FormulaRecognizer$Meta(int segLen, int segFeat, int maxPoints, int maxTokens, float minStep, float wideRatio, int bos, int eos) {
        super();
        this.segLen = segLen;
        this.segFeat = segFeat;
        this.maxPoints = maxPoints;
        this.maxTokens = maxTokens;
        this.minStep = minStep;
        this.wideRatio = wideRatio;
        this.bos = bos;
        this.eos = eos;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FormulaRecognizer$Meta)) return false;
        FormulaRecognizer$Meta o = (FormulaRecognizer$Meta) other;
        if (segLen != o.segLen) return false;
        if (segFeat != o.segFeat) return false;
        if (maxPoints != o.maxPoints) return false;
        if (maxTokens != o.maxTokens) return false;
        // Float.compare instead of != makes NaN equal to NaN and 0.0f unequal to -0.0f, which
        // keeps equals consistent with Float.hashCode below.
        if (Float.compare(minStep, o.minStep) != 0) return false;
        if (Float.compare(wideRatio, o.wideRatio) != 0) return false;
        if (bos != o.bos) return false;
        if (eos != o.eos) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the same eight fields that equals compares with the usual multiplier 31, so metas
        // that are equal always hash alike.
        int result = Integer.hashCode(segLen);
        result = result * 31 + Integer.hashCode(segFeat);
        result = result * 31 + Integer.hashCode(maxPoints);
        result = result * 31 + Integer.hashCode(maxTokens);
        result = result * 31 + Float.hashCode(minStep);
        result = result * 31 + Float.hashCode(wideRatio);
        result = result * 31 + Integer.hashCode(bos);
        return result * 31 + Integer.hashCode(eos);
    }

    @Override
    public final String toString() {
        return "Meta(segLen=" + segLen + ", segFeat=" + segFeat + ", maxPoints=" + maxPoints + ", maxTokens=" + maxTokens + ", minStep=" + minStep + ", wideRatio=" + wideRatio + ", bos=" + bos + ", eos=" + eos + ")";
    }
}
