package com.melrorio.xime.model

import com.melrorio.xime.runtime.adaptation.CpuMeasurement
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.settings.CandidateRightKey

/**
 * 引导小结页摘要行的“设计期事实”，一次性抓取好的配置快照。
 */
data class SetupFacts(
    // 主矩阵档位
    val tier: Int,
    val performanceTier: PerformanceTier,
    // 本机特征摘要
    val device: String,
    val memoryBytes: Long?,
    val cores: Int?,
    val maxCpuKHz: Long?,
    val cpu: CpuMeasurement?,
    val soc: String?,
    val language: String?,
    val freeBytes: Long?,
    // 联网状态
    val online: Boolean,
    val metered: Boolean,
    val japanese: Boolean,
    val sttEnabled: Boolean,
    val streamingVoice: Boolean,
    val usesT9: Boolean,
    val usesCaption: Boolean,
    // 库存快照：清单键集 + 文件集合 + 大小表
    val installed: Map<String, Long>,
    val inPackage: Set<String>,
    val sizes: Map<String, Long>,
    // 输入设置
    val typing: TypingWay,
    val typingName: String,
    val doublePinyin: String?,
    val keyboard: KeyboardWay,
    val keyboardName: String,
    val shownDoublePinyin: LinkedHashSet<String>,
    val doublePinyinChoices: List<DoublePinyinChoice>,
    val wubiInstalled: Boolean,
    val wubi98Installed: Boolean,
    val doublePinyinKeyHints: Boolean,
    val canEnableDoublePinyinKeyHints: Boolean,
    // 模糊音勾选快照
    val fuzzy: LinkedHashSet<String>,
    // 内存相关：可用内存 + 省内存开关 + 额外的包
    val availMemoryBytes: Long?,
    val memorySaver: Boolean,
    val memoryExtras: List<MemoryExtra>,
    val candidateRightKey: CandidateRightKey,
    // 手势导航状态，未知时为 null
    val gestureNav: Boolean?,
    val captionIconChangeable: Boolean = true,
)
