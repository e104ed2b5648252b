package com.melrorio.xime.model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 模型运行时单例。
 *
 * - [registry]：在内存中的模型容器。
 * - [states]：每个 modelId 的当前状态。
 * - [trimCallbacks]：低内存回调，在内存紧张时释放模型。
 *
 * 所有共享 Map 均使用 ConcurrentHashMap。
 */
public abstract class ModelRuntime {
    /**
     * ConcurrentHashMap rejects null keys and values, so nothing stored in registry or states may
     * be null.
     */
    public static final ConcurrentHashMap registry = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap states = new ConcurrentHashMap<>();
    public static final TrimCallbacks trimCallbacks = new TrimCallbacks();
    public static boolean attached;

}
