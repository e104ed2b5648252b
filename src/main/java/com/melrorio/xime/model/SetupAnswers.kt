package com.melrorio.xime.model

import com.melrorio.xime.settings.CandidateRightKey

/**
 * 首启向导的答案快照。纯数据。
 */
data class SetupAnswers(
    // 语音 / 听写
    val voice: VoiceUse,            // 说话怎么用
    val t9: Boolean,                // T9 候选
    val caption: Boolean,           // 实时听写 / 字幕
    // 输入方案
    val typing: TypingWay,          // 打字方案
    // 双拼
    val doublePinyin: String,       // 双拼键位表 id
    val fuzzy: Set<FuzzyHabit>,     // 模糊音习惯
    // 客户端键盘
    val keyboard: KeyboardWay,      // 键盘方案
    // 内存优化
    val memorySaver: Boolean,       // 精简模式
    // 五笔字型
    val wubi: String,               // 五笔词库 id
    // 显式关闭项
    val memoryOff: Set<String>,     // 关闭加载的模型组
    val candidateRightKey: CandidateRightKey, // 候选栏右侧按键
)
