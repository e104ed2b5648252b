/*
 * Builds an int table once at class load, one slot per GlideChoice constant, where ordinal 0 maps
 * to 1 and every other slot stays 0.
 */
package com.melrorio.xime.model;

/** SetupMore 中按 [GlideChoice] 分支时使用的序号映射。 */
public abstract class SetupMoreWhenMappings {
    public static final int[] glideChoice;

    static {
        int[] mapping = new int[GlideChoice.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        glideChoice = mapping;
    }
}
