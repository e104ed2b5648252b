package com.melrorio.xime.model

import java.util.Locale

/**
 * Turns the device facts and the user's answers into the setup guide's plan: which managed
 * models to keep, fetch or remove, the voice model, the T9 model, the typing setup and the
 * memory extras to switch off. Pure: reads nothing but its arguments and the model catalog.
 */
object SetupGuidePlanner {
    private const val VOICE_STREAMING = "paraformer-zh-en-int8"
    private const val VOICE_WHOLE = "sensevoice-multilingual-int8"
    private const val VOICE_JAPANESE = "zipformer-ja-reazonspeech-int8"
    private const val SPEAKER = "speaker-campplus-zh"

    /** The models the guide manages: it may keep, fetch or remove each of these. */
    val managedIds: List<String> = listOf(
        VOICE_STREAMING, "zipformer-zh-int8", VOICE_WHOLE, VOICE_JAPANESE, "zipformer-ja-reazonspeech-fp32",
        "t9-ngram", "t9-ngram-small", SPEAKER,
    )

    /** Memory extras the guide offers to switch off: (cost item id, label, what is lost). */
    val memoryExtras: List<Triple<String, String, String>> = listOf(
        Triple("prediction", "智能预测", "打完字不再猜下一个词"),
        Triple("glide_preview", "滑行预览", "滑行输入时不再先显示预览"),
        Triple("handwriting_live", "手写边写边认", "写完一笔后才出字"),
        Triple("typing_stats", "打字统计", "不再记录打字速度和字数"),
    )

    /** A model can be had: it is on the phone, in the package, or the phone is online. */
    fun available(facts: SetupFacts, id: String): Boolean =
        id in facts.installed || id in facts.inPackage || facts.online

    fun gbText(bytes: Long): String = String.format(Locale.ROOT, "%.1f GB", bytes / (1024.0 * 1024.0 * 1024.0))

    fun mbText(bytes: Long): String = String.format(Locale.ROOT, "%.0f MB", bytes / (1024.0 * 1024.0))

    fun plan(facts: SetupFacts, answers: SetupAnswers): SetupPlan {
        val sttEnabled = answers.voice != VoiceUse.NEVER
        // Streaming voice is for frequent use on a phone that isn't in the lowest tier, and only
        // when its model can be had.
        var streaming = answers.voice == VoiceUse.OFTEN && facts.tier != 1
        if (streaming && !available(facts, VOICE_STREAMING)) streaming = false
        val correction = streaming && !answers.memorySaver && available(facts, VOICE_WHOLE)
        val voiceMode = when {
            !sttEnabled -> null
            correction -> "paraformer-sensevoice"
            streaming -> VOICE_STREAMING
            else -> VOICE_WHOLE
        }
        var t9Model: String? = if (answers.t9) "t9-ngram" else null
        if (t9Model == "t9-ngram" && !available(facts, "t9-ngram")) t9Model = "t9-ngram-small"

        val wanted = LinkedHashMap<String, String>()
        when (voiceMode) {
            null -> {}
            "paraformer-sensevoice" -> { wanted[VOICE_STREAMING] = "语音输入"; wanted[VOICE_WHOLE] = "语音纠错" }
            else -> wanted[voiceMode] = "语音输入"
        }
        if (sttEnabled && facts.japanese) wanted[VOICE_JAPANESE] = "日语语音输入"
        t9Model?.let { wanted[it] = "九键整句" }
        if (answers.caption) wanted[SPEAKER] = "字幕区分说话人"

        val keep = ArrayList<SetupItem>()
        val remove = ArrayList<SetupItem>()
        val notes = ArrayList<SetupItem>()
        for (id in managedIds) {
            val model = ModelManager.getModel(id) ?: continue
            val bytes = facts.installed[id] ?: facts.sizes[id] ?: 0L
            val reason = wanted[id]
            when {
                reason != null && id in facts.installed -> keep += SetupItem(id, reason, "已在手机上", bytes, 1, model.name)
                reason != null && id in facts.inPackage -> keep += SetupItem(id, reason, "安装包里自带", bytes, 2, model.name)
                reason != null && facts.online -> keep += SetupItem(id, reason, "需要下载", bytes, 3, model.name)
                reason != null -> notes += SetupItem(id, reason, "现在没联网，联网后再来下载", bytes, 3, model.name)
                id in facts.installed -> remove += SetupItem(id, model.name, "按你的回答用不到", bytes, 1, model.name)
                id in facts.inPackage -> remove += SetupItem(id, model.name, "按你的回答用不到，不再解压", 0L, 2, model.name)
            }
        }
        val turnOff = facts.memoryExtras.filter { it.id in answers.memoryOff }.map {
            SetupItem(it.id, it.title, it.loss, ((it.memoryMb ?: 0.0) * 1024 * 1024).toLong(), 0, "")
        }
        // Memory saver unloads the voice engine one minute after use.
        val voiceIdleMinutes = if (answers.memorySaver && sttEnabled) 1 else null
        return SetupPlan(answers, sttEnabled, voiceMode, t9Model, keep, remove, notes, inputPlan(facts, answers), voiceIdleMinutes, turnOff)
    }

    /** The typing part of the plan: the schema to switch to, what to enable, fuzzy spellings. */
    fun inputPlan(facts: SetupFacts, answers: SetupAnswers): InputPlan {
        val lines = ArrayList<String>()
        val keyboard = if (answers.keyboard == KeyboardWay.KEEP) facts.keyboard else answers.keyboard
        val typing = if (answers.typing == TypingWay.KEEP) facts.typing else answers.typing
        val wubiId = if (answers.wubi == "wubi98") "wubi98" else "wubi86"
        val wubiInstalled = if (wubiId == "wubi98") facts.wubi98Installed else facts.wubiInstalled
        var showDoublePinyin: String? = null
        val switchTo: String? = when {
            answers.typing == TypingWay.KEEP && answers.keyboard == KeyboardWay.KEEP -> null
            keyboard == KeyboardWay.T9 -> "t9_pinyin"
            typing == TypingWay.WUBI -> wubiId
            typing == TypingWay.DOUBLE_PINYIN -> {
                showDoublePinyin = answers.doublePinyin.takeIf { it !in facts.shownDoublePinyin }
                if (keyboard == KeyboardWay.K14) answers.doublePinyin + "_14jian" else answers.doublePinyin
            }
            keyboard == KeyboardWay.K14 -> "pinyin_14jian"
            else -> "rime_ice"
        }
        if (switchTo == null) {
            lines += "打字方式还是" + facts.typingName.ifEmpty { "现在的" } + "。"
        } else {
            val way = when {
                keyboard == KeyboardWay.T9 -> "九键拼音"
                typing == TypingWay.WUBI -> if (wubiId == "wubi98") "五笔98" else "五笔86"
                typing == TypingWay.DOUBLE_PINYIN ->
                    "双拼（" + (facts.doublePinyinChoices.firstOrNull { it.id == answers.doublePinyin }?.name ?: answers.doublePinyin) + "）"
                else -> "全拼"
            }
            lines += "打字方式改成" + way + (keyboard.title.takeIf { it.isNotEmpty() && keyboard != KeyboardWay.T9 }?.let { "，$it" } ?: "") + "。"
        }
        val useWubi = switchTo == wubiId
        val wantedFuzzy = answers.fuzzy.flatMapTo(LinkedHashSet()) { it.fuzzyIds }
        val habitIds = FuzzyHabit.entries.flatMap { it.fuzzyIds }
        val fuzzyOn = wantedFuzzy.filterTo(LinkedHashSet()) { it !in facts.fuzzy }
        val fuzzyOff = habitIds.filterTo(LinkedHashSet()) { it in facts.fuzzy && it !in wantedFuzzy }
        if (fuzzyOn.isNotEmpty()) lines += "打开模糊音：" + answers.fuzzy.joinToString("、") { it.title } + "。"
        if (fuzzyOff.isNotEmpty() && wantedFuzzy.isEmpty()) lines += "关掉模糊音。"
        val isDouble = typing == TypingWay.DOUBLE_PINYIN && switchTo != null && keyboard != KeyboardWay.T9
        val keyHintsOn = isDouble && !facts.doublePinyinKeyHints && facts.canEnableDoublePinyinKeyHints
        if (keyHintsOn) lines += "双拼键位提示打开。"
        val hideDoublePinyin = if (isDouble) facts.shownDoublePinyin.filter { it != answers.doublePinyin } else emptyList()
        val captionIcon = when {
            !facts.captionIconChangeable -> null
            answers.caption != facts.usesCaption -> answers.caption
            else -> null
        }
        captionIcon?.let { lines += if (it) "桌面加上「字幕」图标。" else "桌面去掉「字幕」图标。" }
        return InputPlan(
            switchTo,
            listOfNotNull(switchTo).filter { it != wubiId },
            showDoublePinyin,
            hideDoublePinyin,
            useWubi,
            useWubi && !wubiInstalled,
            wubiId,
            fuzzyOn,
            fuzzyOff,
            keyHintsOn,
            captionIcon,
            lines,
            hideDoublePinyin.takeIf { it.isNotEmpty() }?.let { "其他双拼方案从列表里收起。" },
        )
    }
}
