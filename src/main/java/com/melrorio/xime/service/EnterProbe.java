/*
 * Holds fifteen fixed probe case names in a private list; the class is abstract and declares
 * nothing else, so it cannot be instantiated.
 */
package com.melrorio.xime.service;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Names of the Enter probe cases. */
public abstract class EnterProbe {
    private static final List<String> features = CollectionsKt.listOf(new String[]{
            "text_lf", "text_lf_prev", "compose_lf", "text_cr", "text_ls",
            "key_soft", "key_plain", "key_shift", "key_ctrl", "key_numpad", "action_send",
            "action_mask", "action_id",
            "action_unspecified", "action_done"
    });
}
