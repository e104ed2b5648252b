/*
 * Holds one static observable int, starting at 0, that Compose readers track for changes.
 */
package com.melrorio.xime.ui.settings;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.SnapshotIntStateKt;

/** 启动图彩蛋的预览请求状态。 */
public abstract class LaunchAdEgg {
    public static final MutableIntState previewRequest$delegate = SnapshotIntStateKt.mutableIntStateOf(0);
}
