/*
 * Bundle of four recommendations, one for animation level and three for boolean features, each
 * typed with the request it answers, plus a prewarm reason. The constructor always sets the reason
 * to MEASUREMENT_REQUIRED. Speculative prewarm appears only as a constant false in hashCode and
 * toString, so every proposal reports prewarm off for the same reason.
 */
package com.melrorio.xime.runtime.adaptation;

/** Runtime policy proposal. */
public final class RuntimePolicyProposal {
    public final RuntimeRecommendation<AnimationLevel, RuntimeRequest<AnimationLevel>> animation;
    public final RuntimeRecommendation<Boolean, RuntimeRequest<Boolean>> neuralPrediction;
    public final RuntimeRecommendation<Boolean, RuntimeRequest<Boolean>> voiceCorrection;
    public final RuntimeRecommendation<Boolean, RuntimeRequest<Boolean>> keyGlow;

    /**
     * Not a constructor parameter: every instance gets MEASUREMENT_REQUIRED, so this field never
     * makes two proposals unequal.
     */
    public final PolicyReason prewarmReason;

    public RuntimePolicyProposal(RuntimeRecommendation<AnimationLevel, RuntimeRequest<AnimationLevel>> animation, RuntimeRecommendation<Boolean, RuntimeRequest<Boolean>> neuralPrediction, RuntimeRecommendation<Boolean, RuntimeRequest<Boolean>> voiceCorrection, RuntimeRecommendation<Boolean, RuntimeRequest<Boolean>> keyGlow) {
        this.animation = animation;
        this.neuralPrediction = neuralPrediction;
        this.voiceCorrection = voiceCorrection;
        this.keyGlow = keyGlow;
        this.prewarmReason = PolicyReason.MEASUREMENT_REQUIRED;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RuntimePolicyProposal o)) return false;
        // prewarmReason is compared with == because enum constants are singletons. The four
        // recommendations must be non-null.
        return animation.equals(o.animation) && neuralPrediction.equals(o.neuralPrediction) && voiceCorrection.equals(o.voiceCorrection) && keyGlow.equals(o.keyGlow) && prewarmReason == o.prewarmReason;
    }

    @Override
    public int hashCode() {
        int r = animation.hashCode();
        r = 31 * r + neuralPrediction.hashCode();
        r = 31 * r + voiceCorrection.hashCode();
        r = 31 * r + keyGlow.hashCode();
        // speculative prewarm is always off
        r = 31 * r + Boolean.hashCode(false);
        return 31 * r + prewarmReason.hashCode();
    }

    @Override
    public String toString() {
        // The literal speculativePrewarm=false keeps the string in step with the constant folded
        // into hashCode.
        return "RuntimePolicyProposal(animation=" + animation + ", neuralPrediction=" + neuralPrediction + ", voiceCorrection=" + voiceCorrection + ", keyGlow=" + keyGlow + ", speculativePrewarm=false, prewarmReason=" + prewarmReason + ')';
    }
}
