package com.melrorio.xime.ui.settings

import android.text.format.Formatter
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.model.FuzzyHabit
import com.melrorio.xime.model.InputPlan
import com.melrorio.xime.model.KeyboardWay
import com.melrorio.xime.model.SetupAnswers
import com.melrorio.xime.model.SetupFacts
import com.melrorio.xime.model.SetupGuide
import com.melrorio.xime.model.SetupGuidePlanner
import com.melrorio.xime.model.SetupGuideResult
import com.melrorio.xime.model.SetupItem
import com.melrorio.xime.model.SetupPlan
import com.melrorio.xime.model.TypingWay
import com.melrorio.xime.model.VoiceUse
import com.melrorio.xime.ui.i18n.Text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The setup guide: reads the device's facts, answers a few questions with defaults drawn from
 * them, shows the plan (what to keep, download and remove) and applies it. [fromWizard] is set
 * when it follows the setup wizard: the result then leads on to the settings home through
 * [onOpenRoute]. Its "more" entry opens the more choices ([SetupMoreContent]), which name the
 * pages where the rest is set; [onToKeyEffect], when given, opens the key feedback page from there.
 */
@Composable
fun PluginEntries.SetupGuideScreen(
    fromWizard: Boolean,
    onBack: () -> Unit,
    onToKeyEffect: (() -> Unit)?,
    onOpenRoute: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val facts = remember { mutableStateOf<SetupFacts?>(null) }
    val answers = remember { mutableStateOf<SetupAnswers?>(null) }
    val result = remember { mutableStateOf<SetupGuideResult?>(null) }
    val inputChecked = remember { mutableStateOf(true) }
    val removeSelection = remember { mutableStateOf<Set<String>>(emptySet()) }
    val applying = remember { mutableStateOf(false) }
    val allowMetered = remember { mutableStateOf(false) }
    val showMore = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        val read = withContext(Dispatchers.IO) { SetupGuide.readFacts(context) }
        facts.value = read
        if (answers.value == null) answers.value = defaultAnswers(read)
    }
    val plan = facts.value?.let { f -> answers.value?.let { SetupGuidePlanner.plan(f, it) } }
    // What the plan offers to remove starts all ticked, and follows the plan as answers change.
    LaunchedEffect(plan?.remove) { removeSelection.value = plan?.remove?.mapTo(LinkedHashSet()) { it.id }.orEmpty() }
    val done = { if (fromWizard) onOpenRoute("main") else onBack() }
    if (showMore.value) {
        SetupMoreContent({ showMore.value = false }) { route ->
            if (route == "key_effect" && onToKeyEffect != null) onToKeyEffect() else onOpenRoute(route)
        }
        return
    }
    BackHandler(onBack = onBack)
    KeyboardSettingsScaffold("快速设置", onBack) { padding ->
        SetupGuideBody(
            rememberScrollState(), facts.value, plan, result.value,
            { onOpenRoute("performance") }, done, { showMore.value = true },
            { answers.value = it as SetupAnswers },
            inputChecked.value, { inputChecked.value = it },
            removeSelection.value, { id, on -> removeSelection.value = if (on) removeSelection.value + id else removeSelection.value - id },
            applying.value,
            {
                val p = plan ?: return@SetupGuideBody
                applying.value = true
                scope.launch {
                    result.value = SetupGuide.apply(context, p, removeSelection.value, allowMetered.value, inputChecked.value)
                    applying.value = false
                }
            },
            allowMetered.value, { allowMetered.value = it },
        )(padding)
    }
}

/** The answers the guide starts from: what the phone already does, as its facts tell. */
internal fun defaultAnswers(facts: SetupFacts): SetupAnswers {
    val voice = when {
        !facts.sttEnabled -> VoiceUse.NEVER
        // Tier 1 lowers streaming voice from OFTEN to SOMETIMES.
        facts.streamingVoice && facts.tier != 1 -> VoiceUse.OFTEN
        else -> VoiceUse.SOMETIMES
    }
    val doublePinyin = facts.doublePinyin ?: facts.doublePinyinChoices.firstOrNull()?.id ?: "double_pinyin_flypy"
    val fuzzy = FuzzyHabit.entries.filterTo(LinkedHashSet()) { h -> h.fuzzyIds.any { it in facts.fuzzy } }
    return SetupAnswers(
        voice, facts.usesT9, facts.usesCaption, facts.typing, doublePinyin, fuzzy, facts.keyboard,
        facts.memorySaver, "wubi86", emptySet(), facts.candidateRightKey,
    )
}
