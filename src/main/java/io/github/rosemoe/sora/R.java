package io.github.rosemoe.sora;

public final class R {
    public static final class styleable {
    /**
     * Each entry's array position is the index used to read that attribute, so the order must be
     * kept.
     */
    public static final int[] CodeEditor = {2130903108, 2130903440, 2130903479, 2130903484, 2130903693, 2130903694,
            2130903695, 2130903708, 2130903872, 2130903875, 2130903905, 2130903906, 2130904113, 2130904160, 2130904169,
            2130904175, 2130904176, 2130904177, 2130904178, 2130904319, 2130904349, 2130904356, 2130904433, 2130904542,
            2130904575};
    }
}
