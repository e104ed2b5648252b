/*
 * Mutable tap state with no methods of its own; dismissedAt starts at Long.MIN_VALUE and
 * dismissedKey starts at null.
 */
package com.melrorio.xime.ui.keyboard;

import java.util.LinkedHashMap;

/** bar 上切换语言的点击状态：各键按下时刻 [downAt]，以及最近一次关闭的键 [dismissedKey] 与时刻 [dismissedAt]。 */
public final class LiveBarLangTaps {
    public final LinkedHashMap downAt = new LinkedHashMap();
    public long dismissedAt = Long.MIN_VALUE;
    public String dismissedKey;
}
