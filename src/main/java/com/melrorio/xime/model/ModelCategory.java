package com.melrorio.xime.model;

/** Kinds of models. */
public enum ModelCategory {
    /**
     * Constant order fixes ordinal(); reorder only if nothing relies on ordinals.
     */
    CANDIDATE,
    ASR,
    HANDWRITING,
    SPEAKER,
    OTHER,
}
