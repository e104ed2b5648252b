/*
 * Groups the four current requests, for animation level, neural prediction, voice correction and
 * key glow, matching the four recommendations in RuntimePolicyProposal. Equality and hashing cover
 * all four, and each must be non-null.
 */
package com.melrorio.xime.runtime.adaptation;

/** Runtime requests. */
public final class RuntimeRequests {
    public final RuntimeRequest<AnimationLevel> animation;
    public final RuntimeRequest<Boolean> neuralPrediction;
    public final RuntimeRequest<Boolean> voiceCorrection;
    public final RuntimeRequest<Boolean> keyGlow;

    public RuntimeRequests(RuntimeRequest<AnimationLevel> animation, RuntimeRequest<Boolean> neuralPrediction, RuntimeRequest<Boolean> voiceCorrection, RuntimeRequest<Boolean> keyGlow) {
        this.animation = animation;
        this.neuralPrediction = neuralPrediction;
        this.voiceCorrection = voiceCorrection;
        this.keyGlow = keyGlow;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RuntimeRequests o)) return false;
        return animation.equals(o.animation) && neuralPrediction.equals(o.neuralPrediction) && voiceCorrection.equals(o.voiceCorrection) && keyGlow.equals(o.keyGlow);
    }

    @Override
    public int hashCode() {
        int r = animation.hashCode();
        r = 31 * r + neuralPrediction.hashCode();
        r = 31 * r + voiceCorrection.hashCode();
        // Folds the four request hashes in field order as ((a*31+n)*31+v)*31+k, so the position of
        // each request affects the result.
        return 31 * r + keyGlow.hashCode();
    }

    @Override
    public String toString() {
        return "RuntimeRequests(animation=" + animation + ", neuralPrediction=" + neuralPrediction + ", voiceCorrection=" + voiceCorrection + ", keyGlow=" + keyGlow + ')';
    }
}
