package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.model.FeedbackChoice
import com.melrorio.xime.model.GlideChoice
import com.melrorio.xime.model.SetupGuide
import com.melrorio.xime.model.SetupMoreChoices
import com.melrorio.xime.model.SetupMoreFacts
import com.melrorio.xime.model.TextSizeChoice
import com.melrorio.xime.model.readMoreChoices
import com.melrorio.xime.settings.FrostedGlassPreferences
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.CornerInputChoice
import com.melrorio.xime.ui.keyboard.SplitKeyboardGeometry
import com.melrorio.xime.ui.keyboard.SymbolInputMode
import com.melrorio.xime.ui.keyboard.lockFor
import com.melrorio.xime.ui.keyboard.saveKeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.spaceHoldChoices
import com.melrorio.xime.ui.keyboard.withSpaceHold
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The settings the guide's "more" page asks about, as they stand now, with what its notes need. */
fun collectSetupStatus(context: Context): SetupMoreFacts {
    val split = SplitKeyboardGeometry.read(context)
    return SetupMoreFacts(
        current = SetupGuide.readMoreChoices(context, split),
        sttEnabled = SettingsPreferences.isSttEnabled(context),
        predictionEnabled = SettingsPreferences.isSmartPredictionEnabled(context),
        reverseSwipe = split.reverseSymbolSwipe,
        candidateSp = SettingsPreferences.getCandidateTextSize(context),
        keyScalePercent = (split.keyTextScale * 100f).roundToInt(),
        glassCost = null,
        reverseDeleteSwipe = split.reverseDeleteSwipe,
        // Swiping over the keys to move the cursor holds glide typing off.
        glideLock = lockFor(split, 3, true)?.message,
    )
}

/** The questions whose answer differs between [current] and [chosen], by their titles. */
fun setupMoreChanges(current: SetupMoreChoices, chosen: SetupMoreChoices): List<String> = buildList {
    if (current.spaceHold != chosen.spaceHold) add("长按空格")
    if (current.deleteSkipsAssociation != chosen.deleteSkipsAssociation) add("退格直接删字")
    if (current.clearBeforeCursorOnly != chosen.clearBeforeCursorOnly) add("只清空光标前的内容")
    if (current.textSize != chosen.textSize) add("字号")
    if (current.feedback != chosen.feedback) add("声音与振动")
    if (current.glass != chosen.glass) add("毛玻璃背景")
    if (current.autoPunctuation != chosen.autoPunctuation) add("语音自动加标点")
    if (current.corner != chosen.corner) add("角标输入")
    if (current.reverseSwipe != chosen.reverseSwipe) add("反转上下滑方向")
    if (current.glide != chosen.glide) add("滑行输入")
    if (current.cancelButton != chosen.cancelButton) add("候选栏取消键")
}

/**
 * Stores each answer of [chosen] that differs from [current] under the key the keyboard reads it
 * from; an unchanged answer leaves its setting as it is. Returns the titles of what changed.
 */
fun applyMoreChoices(context: Context, current: SetupMoreChoices, chosen: SetupMoreChoices): List<String> {
    var split = SplitKeyboardGeometry.read(context)
    // Glide goes in first: space giving up the cursor hands it to the keyboard only while glide leaves the swipe free.
    if (current.glide != chosen.glide) split = split.copy(glideTyping = chosen.glide.english, chineseGlideTyping = chosen.glide.chinese)
    if (current.spaceHold != chosen.spaceHold) split = split.withSpaceHold(chosen.spaceHold)
    if (current.clearBeforeCursorOnly != chosen.clearBeforeCursorOnly) split = split.copy(clearBeforeCursorOnly = chosen.clearBeforeCursorOnly)
    if (current.textSize != chosen.textSize && chosen.textSize != TextSizeChoice.CUSTOM) {
        SettingsPreferences.setCandidateTextSize(context, chosen.textSize.candidateSp)
        split = split.copy(keyTextScale = chosen.textSize.keyScale)
    }
    if (current.corner != chosen.corner) {
        split = split.copy(
            symbolInputMode = if (chosen.corner == CornerInputChoice.LONG_PRESS) SymbolInputMode.LONG_PRESS else SymbolInputMode.SWIPE_UP,
            letterLongPressMenu = chosen.corner == CornerInputChoice.SWIPE_BUBBLE,
        )
    }
    if (current.reverseSwipe != chosen.reverseSwipe) split = split.copy(reverseSymbolSwipe = chosen.reverseSwipe)
    saveKeyboardInputPreferences(context, split)
    val prefs = SettingsPreferences.getPrefsPublic(context)
    val edit = prefs.edit()
    if (current.glide != chosen.glide) {
        edit.putBoolean("glide_typing_v2", chosen.glide.english).putBoolean("glide_typing", chosen.glide.english)
            .putBoolean("glide_typing_chinese", chosen.glide.chinese)
    }
    if (current.feedback != chosen.feedback) {
        edit.putBoolean("sound_enabled", chosen.feedback.sound)
        // Vibration on follows the system's setting, as the keyboard's own switch does.
        if (chosen.feedback.vibration != current.feedback.vibration) {
            edit.putString("haptic_mode", if (chosen.feedback.vibration) "system" else "disabled")
        }
    }
    if (current.cancelButton != chosen.cancelButton) edit.putBoolean("show_candidate_cancel_button", chosen.cancelButton)
    if (current.autoPunctuation != chosen.autoPunctuation) edit.putBoolean("stt_auto_punctuation", chosen.autoPunctuation)
    edit.apply()
    if (current.deleteSkipsAssociation != chosen.deleteSkipsAssociation) {
        SettingsPreferences.setDeleteSkipsAssociation(context, chosen.deleteSkipsAssociation)
    }
    if (current.glass != chosen.glass) {
        FrostedGlassPreferences.saveProfiles(context, FrostedGlassPreferences.readProfiles(context).withEnabled(chosen.glass))
    }
    return setupMoreChanges(current, chosen)
}

@Composable
private fun MoreSwitch(title: String, tag: String, checked: Boolean, note: String? = null, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = GuideText.optionTitle())
            if (note != null) Text(note, style = GuideText.note(), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Switch(checked, onChange, Modifier.testTag("setup-more:$tag"), colors = settingsSwitchColors())
    }
}

/** The "more" questions: each shows the current setting selected, and a tap picks another answer. */
@Composable
fun PluginEntries.MoreQuestions(facts: SetupMoreFacts, choices: SetupMoreChoices, onChange: (SetupMoreChoices) -> Unit) {
    GuideCard {
        Choices("长按空格", spaceHoldChoices, choices.spaceHold, { it.label }, SetupGuideScreenLambda42(onChange, choices, 5))
        GuideDivider()
        Choices("字号", TextSizeChoice.entries.filter { it != TextSizeChoice.CUSTOM || choices.textSize == it }, choices.textSize, {
            when (it) {
                TextSizeChoice.SMALL -> "小"
                TextSizeChoice.STANDARD -> "标准"
                TextSizeChoice.LARGE -> "大"
                TextSizeChoice.CUSTOM -> "保持（候选 ${facts.candidateSp}，按键 ${facts.keyScalePercent}%）"
            }
        }) { onChange(choices.copy(textSize = it)) }
        GuideDivider()
        Choices("声音与振动", FeedbackChoice.entries.toList(), choices.feedback, {
            when (it) { FeedbackChoice.NONE -> "都不要"; FeedbackChoice.VIBRATION -> "振动"; FeedbackChoice.SOUND -> "声音"; FeedbackChoice.BOTH -> "声音和振动" }
        }, SetupGuideScreenLambda42(onChange, choices, 8))
        GuideDivider()
        Choices("角标输入", CornerInputChoice.entries.toList(), choices.corner, { it.label }, SetupGuideScreenLambda42(onChange, choices, 2))
        MoreSwitch("反转上下滑方向", "reverse", choices.reverseSwipe, "上滑出上角标，下滑出下角标", SetupGuideScreenLambda42(onChange, choices, 3))
        GuideDivider()
        Choices("滑行输入", GlideChoice.entries.toList(), choices.glide, {
            when (it) { GlideChoice.OFF -> "不用"; GlideChoice.ENGLISH -> "英文"; GlideChoice.CHINESE -> "中文"; GlideChoice.BOTH -> "中英文" }
        }, SetupGuideScreenLambda42(onChange, choices, 0))
        facts.glideLock?.let { SettingsLockNote("$it：滑行会和它抢同一个手势") }
        GuideDivider()
        MoreSwitch(
            "退格直接删字", "delete-skips", choices.deleteSkipsAssociation,
            if (facts.predictionEnabled) "有联想词时，退格直接删字" else "「智能联想」关着，这项不起作用。",
            SetupGuideScreenLambda42(onChange, choices, 6),
        )
        MoreSwitch("只清空光标前的内容", "clear-before", choices.clearBeforeCursorOnly, "清空时保留光标后面的字", SetupGuideScreenLambda42(onChange, choices, 7))
        GuideDivider()
        MoreSwitch("毛玻璃背景", "glass", choices.glass, facts.glassCost, SetupGuideScreenLambda42(onChange, choices, 9))
        MoreSwitch("候选栏取消键", "cancel", choices.cancelButton, "候选栏右端放一个取消输入的键", SetupGuideScreenLambda42(onChange, choices, 4))
        if (facts.sttEnabled) {
            MoreSwitch("语音自动加标点", "punctuation", choices.autoPunctuation, null, SetupGuideScreenLambda42(onChange, choices, 1))
        }
    }
}

/**
 * The setup guide's "more" page: the [MoreQuestions] over the current settings, applied together;
 * leaving with answers not applied asks first. After applying it lists what changed. With
 * [onPickUi] it also names the pages (routes) where the rest is set.
 */
@Composable
fun PluginEntries.SetupMoreContent(onBack: () -> Unit, onPickUi: ((String) -> Unit)?) {
    val context = LocalContext.current
    val facts = remember { mutableStateOf<SetupMoreFacts?>(null) }
    val choices = remember { mutableStateOf<SetupMoreChoices?>(null) }
    val applied = remember { mutableStateOf<List<String>?>(null) }
    val pending = remember { mutableStateOf<List<String>?>(null) }
    LaunchedEffect(Unit) {
        val read = withContext(Dispatchers.IO) { collectSetupStatus(context) }
        facts.value = read
        choices.value = read.current
    }
    // Unsaved answers are shown for confirmation instead of leaving right away.
    val back = {
        val current = facts.value?.current
        val chosen = choices.value
        if (applied.value == null && current != null && chosen != null && current != chosen) {
            pending.value = setupMoreChanges(current, chosen)
        } else {
            onBack()
        }
    }
    BackHandler(onBack = back)
    KeyboardSettingsScaffold("更多配置", back) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)
                .testTag("setup-more"),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Spacer(Modifier.height(4.dp))
            val f = facts.value
            val c = choices.value
            val done = applied.value
            if (f == null || c == null) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) { CircularProgressIndicator() }
            } else if (done != null) {
                GuideCard {
                    Text("已应用", style = GuideText.optionTitle())
                    if (done.isEmpty()) FactLine("没有改动")
                    done.forEach { FactLine(it) }
                }
                Button(onBack, Modifier.fillMaxWidth().heightIn(min = 56.dp).testTag("setup-more-done")) { Text("完成") }
            } else {
                Text("选中的是现在的设置，改好后点下面的按钮生效。", style = GuideText.body(), color = MaterialTheme.colorScheme.onSurfaceVariant)
                MoreQuestions(f, c) { choices.value = it }
                if (onPickUi != null) {
                    GuideHeading("要到单独页面设的")
                    GuideCard {
                        listOf("key_effect" to "按键音量与振动强度", "theme" to "主题与配色", "keyboard_resize" to "键盘尺寸与位置")
                            .forEach { (route, title) -> SettingsItem(null, title, "", { onPickUi(route) }) }
                    }
                }
                val dirty = f.current != c
                Button(
                    { applied.value = if (dirty) applyMoreChoices(context, f.current, c) else emptyList() },
                    Modifier.fillMaxWidth().heightIn(min = 56.dp).testTag("setup-more-apply"),
                ) { Text(if (dirty) "应用这些改动" else "保持现在的设置") }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
    pending.value?.let { changes ->
        AlertDialog(
            onDismissRequest = { pending.value = null },
            confirmButton = { TextButton({ pending.value = null; onBack() }) { Text("不保存") } },
            dismissButton = { TextButton({ pending.value = null }) { Text("继续修改") } },
            title = { Text("还没有应用") },
            text = { Text("改动了：" + changes.joinToString("、")) },
        )
    }
}
