/*
 * Reads the device and typing setup into a SetupFacts snapshot and applies a confirmed SetupPlan
 * against it. readFacts gathers the CPU score, memory, network state, model presence and current
 * schema, reading each fact defensively so an unreadable one becomes null, false or empty instead
 * of throwing. apply calls readFacts again first, so choices about what is installed, packaged,
 * online or metered use the state at apply time. It then changes voice models, removes and queues
 * models, adjusts performance settings and runs applyInput, which enables schemas before switching
 * to one and redeploys only when schemas changed. Each step's failure is turned into a message in
 * the result rather than an exception.
 */
package com.melrorio.xime.model

import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.StatFs
import android.provider.Settings
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.runtime.adaptation.CpuBenchmarkRunner
import com.melrorio.xime.runtime.adaptation.PerformanceTiers
import com.melrorio.xime.runtime.adaptation.RuntimePreferences
import com.melrorio.xime.settings.CuratedRimeSchemes
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.settings.DoublePinyinSchemes
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.InputScheme
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.settings.PerformanceProfile
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.settings.SpellingPatches
import com.melrorio.xime.settings.XimeIndexSource
import com.melrorio.xime.speech.AsrModelManager
import com.melrorio.xime.speech.SpeechModelSelection
import com.melrorio.xime.ui.caption.CaptionLauncherIcon
import com.melrorio.xime.ui.caption.CaptionPlugin
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.SplitKeyboardGeometry
import com.melrorio.xime.ui.keyboard.lockFor
import com.melrorio.xime.ui.settings.candidateRightKeyName
import com.melrorio.xime.ui.theme.KeyboardThemes
import com.melrorio.xime.util.FileLogger
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * "Quick setup" — the guided recommendation flow: reads the device facts the
 * page shows and applies the plan the user confirmed.
 */
object SetupGuide {

    /** Model-size estimation. "193.1 MB" -> bytes. */
    internal fun catalogBytes(m: ModelInfo): Long {
        // The catalog's exact byte total first; the size text is only a fallback.
        val fileSum = m.files?.sumOf { it.sizeBytes } ?: 0L
        // The per-file byte sum wins whenever it is positive; a null file list or one summing to
        // zero falls through to parsing the version's size text.
        if (fileSum > 0L) return fileSum
        val size = m.resolvedVersion()?.size.orEmpty()
        // Only the first number followed by KB, MB or GB counts, in any letter case; no match,
        // including empty size text, gives 0.
        val hit = Regex("([0-9.]+)\\s*([KMG]B)", RegexOption.IGNORE_CASE).find(size) ?: return 0L
        val number = hit.groupValues[1].toDouble()
        // Units are binary: "193.1 MB" gives 193.1 × 1,048,576 = 202,480,025.6, and anything that
        // is not KB or MB is taken as GB.
        val multiplier = when (hit.groupValues[2].uppercase(Locale.ROOT)) {
            "KB" -> 1024L
            "MB" -> 1024L * 1024L
            else -> 1024L * 1024L * 1024L
        }
        // toLong drops the fraction, so the example above becomes 202,480,025 bytes.
        return (number * multiplier).toLong()
    }

    /** Whether the system uses gesture navigation; null when it can't be read. */
    private fun gestureNavigation(contentResolver: ContentResolver): Boolean? {
        // Any exception, such as a missing setting, becomes null, so the vendor check and the
        // fallback below can chain past an unreadable value.
        fun read(global: Boolean, name: String): Int? = try {
            if (global) Settings.Global.getInt(contentResolver, name) else Settings.Secure.getInt(contentResolver, name)
        } catch (_: Throwable) {
            null
        }
        // The vendor-specific check gets the first say through the shared reader; only when it
        // yields null is the secure "navigation_mode" setting read, counting as gesture navigation
        // when it equals 2, and null comes back when neither can be read.
        return AndroidPlatform.vendorGestureNavigationOn(AndroidPlatform.vendor, ::read)
            ?: read(false, "navigation_mode")?.let { it == 2 }
    }

    /**
     * A lock message is returned only when lockFor reports a lock and both glide options are off;
     * if either glide option is already on, the result is null.
     */
    fun glideLock(pref: KeyboardInputPreferences): String? =
        lockFor(pref, 3, true)
            ?.takeIf { !pref.glideTyping && !pref.chineseGlideTyping }
            ?.message

    /**
     * Read the facts the page chooses from: the CPU score, memory and chip, the
     * connection and whether it's metered, the active voice model, installed and
     * packaged models, the current typing setup and the free space. A fact that
     * can't be read stays null.
     */
    fun readFacts(context: Context): SetupFacts {
        // A cached benchmark is wrapped as Measured and reused, so the runner executes only
        // without one; PerformanceProfile is told of a measurement for either source.
        val outcome = CpuBenchmarkRunner.cached(context)?.let { CpuBenchmarkRunner.Outcome.Measured(it) }
            ?: CpuBenchmarkRunner.run(context, false)
        if (outcome is CpuBenchmarkRunner.Outcome.Measured) PerformanceProfile.onCpuMeasured(context)
        // These capabilities feed both tier classifications and the memory, processor and CPU
        // facts below.
        val caps = RuntimePreferences.read(context)

        // The catalog is initialized before any lookup; managed ids the catalog doesn't know are
        // dropped by mapNotNull.
        ModelManager.initialize()
        val managed = SetupGuidePlanner.managedIds.mapNotNull { ModelManager.getModel(it) }
        // Maps each downloaded managed model to its size on disk, using the catalog estimate when
        // the disk size reads as zero or less.
        val installed = managed.mapNotNull { m ->
            if (!ModelManager.isModelDownloaded(context, m)) return@mapNotNull null
            val actual = ModelManager.getModelSizeOnDisk(context, m.id)
            m.id to if (actual > 0L) actual else catalogBytes(m)
        }.toMap()
        // A model counts as packaged when its resolved version has a packaged source; a model
        // without a resolved version never does.
        val packaged = managed.filter { m ->
            m.resolvedVersion()?.let { BundledModelInstaller.packagedSource(context, m, it) } != null
        }.map { it.id }.toSet()

        // Both the service lookup and the capability read are guarded; a null nc means no active
        // network and makes the device count as offline below.
        val cm = try { context.getSystemService(ConnectivityManager::class.java) } catch (_: Throwable) { null }
        val nc = cm?.let {
            try { it.activeNetwork?.let { net -> it.getNetworkCapabilities(net) } } catch (_: Throwable) { null }
        }

        val engines = AsrModelManager(context)
        val activeVoice = try { engines.getSelectedModelId(InputLanguage.CHINESE) } catch (_: Throwable) { null }
        val currentSchema = SettingsPreferences.getCurrentSchema(context)
        // If the profile can't be read, isT9 is false, the typing way falls to FULL_PINYIN and the
        // keyboard way to KEEP.
        val currentProfile = try { InputProfiles.current(currentSchema) } catch (_: Throwable) { null }
        val isT9 = currentProfile?.layout?.kind == LayoutKind.T9
        val chineseEnabled = try { SchemaManager.getEnabledSchemas(context) } catch (_: Throwable) { null } ?: emptyList()
        // A null scheme or any scheme not listed maps to full pinyin; direct and word schemes map
        // to KEEP.
        val current = when (currentProfile?.scheme) {
            InputScheme.DOUBLE_PINYIN -> TypingWay.DOUBLE_PINYIN
            InputScheme.WUBI -> TypingWay.WUBI
            InputScheme.DIRECT, InputScheme.WORDS -> TypingWay.KEEP
            else -> TypingWay.FULL_PINYIN
        }
        // Only a Chinese profile whose typing way is recognized tells the keyboard way.
        val layout = currentProfile
            ?.takeIf { it.language == InputLanguage.CHINESE && current != TypingWay.KEEP }
            ?.layout
        // Branch order matters: a layout with id "qwerty_14" becomes K14 even if its kind is
        // alphabetic, because the id test comes before the alphabetic one.
        val currentKeyboard = when {
            layout == null -> KeyboardWay.KEEP
            layout.kind == LayoutKind.T9 -> KeyboardWay.T9
            layout.id == "qwerty_14" -> KeyboardWay.K14
            layout.kind == LayoutKind.ALPHABETIC -> KeyboardWay.QWERTY
            else -> KeyboardWay.KEEP
        }
        // Built-in schemes come first; if loading the custom ones throws, only the built-ins are
        // offered.
        val double = DoublePinyinScheme.BUILTINS +
            (try { DoublePinyinSchemes.load(context) } catch (_: Throwable) { null }).orEmpty()
        // True when either T9 model has any catalog version whose files are present under
        // filesDir/models/<id>.
        val t9Packaged = listOf("t9-ngram", "t9-ngram-small").any { id ->
            ModelManager.getModel(id)?.versions?.any { version ->
                hasDownloadedModelFiles(File(File(context.filesDir, "models"), id), version)
            } == true
        }

        val split = SplitKeyboardGeometry.read(context)
        // Two separate classifications of the same capabilities: autoTier comes from ModelImporter
        // and is passed on counted from 1, tier from PerformanceTiers.
        val autoTier = ModelImporter.choose(caps).tier
        val tier = PerformanceTiers.classify(caps)
        // A smallest screen width of 600 dp or more gets the tablet label, anything narrower the
        // phone label.
        val deviceType = if (context.resources.configuration.smallestScreenWidthDp >= 600) "平板" else "手机"
        val memoryBytes = caps.totalMemoryBytes
        val processors = caps.processors
        val maxKHz = caps.maxCpuKHz
        val cpu = caps.cpu
        // With socInfo, manufacturer and model are joined, skipping blank or "unknown" parts; if
        // that is blank, Build.HARDWARE is tried under the same filter, and an all-blank result
        // becomes null.
        val soc = (if (AndroidPlatform.socInfo) {
            listOf(Build.SOC_MANUFACTURER, Build.SOC_MODEL)
                .filter { it.isNotBlank() && it != "unknown" }
                .joinToString(" ")
        } else {
            ""
        }).ifBlank { Build.HARDWARE.takeIf { it.isNotBlank() && it != "unknown" }.orEmpty() }.ifBlank { null }
        // The default language's name in its own language; a blank name becomes null.
        val languageName = Locale.getDefault().let { it.getDisplayLanguage(it) }
            .takeIf { it.isNotBlank() }
        // Free space is measured on the partition holding filesDir; any failure leaves it null.
        val freeBytes = try {
            StatFs(context.filesDir.path).availableBytes
        } catch (_: Throwable) {
            null
        }
        // Online only means an active network reported capabilities; validated internet access
        // isn't checked.
        val online = nc != null
        // A network is metered unless it has NOT_METERED, and with no network it is never metered.
        val metered = nc != null && !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        // Japanese counts when it is an enabled input language or the system language is "ja".
        val japanese = LanguagePreferences.enabled(context).contains(InputLanguage.JAPANESE) ||
            Locale.getDefault().language == "ja"
        val sttEnabled = SettingsPreferences.isSttEnabled(context)
        // Needs an active voice model, so no selection means no correction voice.
        val correctionVoice = activeVoice != null && SpeechModelSelection.hasCorrection(activeVoice)
        val t9Relevant = isT9 || t9Packaged
        val captionIconOn = try { CaptionLauncherIcon.isEnabled(context) } catch (_: Throwable) { false }
        // Catalog estimates for every managed model, installed or not, unlike installed, which
        // prefers the disk size.
        val bytesOf = managed.associate { it.id to catalogBytes(it) }
        val schemeName = currentProfile?.scheme?.label.orEmpty()
        // Only set while the current typing way is double pinyin, otherwise null.
        val currentDoublePinyin = if (current != TypingWay.DOUBLE_PINYIN) null else DoublePinyinSchemes.baseId(currentSchema)
        val currentLayoutName = layout?.displayName.orEmpty()
        // Keeps the built-in order and lists only enabled built-ins; custom schemes appear in
        // doubleChoices but never here.
        val enabledDoublePinyin = DoublePinyinScheme.BUILTINS.map { it.id }
            .filterTo(LinkedHashSet()) { it in chineseEnabled }
        val doubleChoices = double.map {
            // The last argument is true for every scheme that isn't custom.
            DoublePinyinChoice(it.id, it.name, it.preview(), !DoublePinyinSchemes.isCustom(it.id))
        }
        // Five-stroke availability is judged only by the schema file existing in the Rime
        // directory.
        val wubi86 = File(SchemaManager.getRimeDir(context), "wubi86.schema.yaml").isFile
        val wubi98 = File(SchemaManager.getRimeDir(context), "wubi98.schema.yaml").isFile
        val doubleKeyOn = split.doublePinyinKeyHints
        val keyHintsUnlocked = lockFor(split, 6, true) == null
        // Ids of the fuzzy patches currently set, kept in their source order.
        val patches = SpellingPatches.fuzzy(context).mapTo(LinkedHashSet()) { it.id }
        // Available RAM; a failed read or a value of zero or less becomes null.
        val availableRam = (try {
            val mi = ActivityManager.MemoryInfo()
            context.getSystemService(ActivityManager::class.java)!!.getMemoryInfo(mi)
            mi.availMem
        } catch (_: Throwable) { null })?.takeIf { it > 0L }
        // Read from the same key apply writes, so a second visit shows the earlier answer.
        val memorySaverOn = SettingsPreferences.getPrefsPublic(context).getBoolean("setup_guide_memory_saver", false)
        val costs = (try { PerformanceCosts.source(context)?.device?.items } catch (_: Throwable) { null }).orEmpty()
        // Only the extras that are currently on can be offered for switching off.
        val voiceMemoryExtras = SetupGuidePlanner.memoryExtras.mapNotNull { (id, label, note) ->
            val item = PerformanceCosts.byId(id) ?: return@mapNotNull null
            // A failed state read counts as off, which drops the extra from the offer.
            val on = try { PerformanceCosts.isOn(context, item) } catch (_: Throwable) { false }
            if (!on) return@mapNotNull null
            // A memory cost below 1.0 MB is shown as no amount rather than as a tiny figure.
            MemoryExtra(id, label, note, costs[id]?.memoryMb?.takeIf { it >= 1.0 })
        }
        val candidateKey = SettingsPreferences.candidateRightKey(context)
        val gestureNav = gestureNavigation(context.contentResolver)
        // The guide counts tiers from 1, the lowest.
        return SetupFacts(
            autoTier.ordinal + 1, tier,
            deviceType, memoryBytes, processors, maxKHz, cpu, soc, languageName, freeBytes,
            online, metered,
            japanese, sttEnabled, correctionVoice, t9Relevant, captionIconOn,
            installed, packaged, bytesOf,
            current, schemeName, currentDoublePinyin, currentKeyboard, currentLayoutName,
            enabledDoublePinyin, doubleChoices,
            wubi86, wubi98,
            doubleKeyOn, keyHintsUnlocked,
            patches,
            availableRam, memorySaverOn, voiceMemoryExtras,
            candidateKey,
            gestureNav,
        )
    }

    /**
     * Apply the confirmed plan. Failures are collected from return values and
     * exceptions and reported in the result.
     */
    suspend fun apply(
        context: Context,
        plan: SetupPlan,
        removeIds: Set<String>,
        allowMetered: Boolean,
        hideOthers: Boolean,
    ): SetupGuideResult {
        // The application context is used throughout, including for background downloads started
        // here.
        val app = context.applicationContext
        // Facts are re-read rather than passed in, so installed, packaged, online and metered
        // reflect the device now.
        val facts = readFacts(app)
        val engines = AsrModelManager(app)

        // Speech is switched on or off unconditionally; a voice mode, when given, is set for
        // Chinese and English, each failure ignored separately.
        SettingsPreferences.setSttEnabled(app, plan.sttEnabled)
        plan.voiceMode?.let { mode ->
            for (lang in listOf(InputLanguage.CHINESE, InputLanguage.ENGLISH)) {
                try { engines.setModel(mode, lang) } catch (_: Throwable) {}
            }
        }
        // Every managed model the plan doesn't keep is marked handled with the default installer.
        val kept = plan.keep.map { it.id }.toSet()
        for (id in SetupGuidePlanner.managedIds) {
            if (id !in kept) DefaultModelInstaller.markHandled(app, id)
        }
        // Only removals whose ids the user ticked in removeIds are acted on; other entries in
        // plan.remove are ignored.
        val items = plan.remove.filter { it.id in removeIds }
        // Packaged models among the removals are marked as skipped.
        BundledModelInstaller.skip(app, items.map { it.id }.filter { it in BundledModelInstaller.modelIds }.toSet())

        // saved adds item.bytes for each successful deletion; undeleted collects titles of
        // failures, including ids the catalog doesn't know.
        var saved = 0L; val undeleted = ArrayList<String>()
        for (item in items) {
            // Only items with source 1 are deleted; for the rest, only candidate models change, by
            // being disabled.
            if (item.source != 1) {
                // Items of other sources aren't deleted; candidate models get disabled instead.
                if (ModelManager.getModel(item.id)?.category == ModelCategory.CANDIDATE) {
                    CandidateModelAssets.setDisabled(app, item.id, true)
                }
            } else {
                val m = ModelManager.getModel(item.id)
                if (m != null && ModelManager.deleteModel(app, m)) saved += item.bytes else undeleted += item.title
            }
        }

        // Kept models not yet installed are split into packaged ones, restored without the
        // network, and the rest, which need a download.
        val pick = plan.keep.filter { it.id !in facts.installed }
        val offline = pick.filter { it.id in facts.inPackage }
        val net = pick.filter { it.id !in facts.inPackage }
        for (item in offline) ModelManager.getModel(item.id)?.let {
            ModelManager.downloadModelInBackground(app, it)
        }
        var meteredBlocked = false
        // Network models are always handed to the default installer; meteredBlocked is set only
        // when the connection is metered and metered use wasn't allowed.
        if (net.isNotEmpty()) {
            DefaultModelInstaller.requestGuided(app, net.map { it.id }.toSet(), allowMetered)
            meteredBlocked = facts.metered && !allowMetered
        }
        // Direct downloads start only online and unblocked, so passing allowMetered = true is
        // reached only when the network isn't metered or the user allowed it; metered with
        // permission refused means only the guided request stands.
        if (facts.online && !meteredBlocked) for (item in net)
            ModelManager.getModel(item.id)?.let {
                ModelManager.downloadModelInBackground(app, it, allowMetered = true)
            }
        SettingsPreferences.getPrefsPublic(app).edit()
            .putBoolean("setup_guide_memory_saver", plan.answers.memorySaver)
            .apply()
        // The same idle minutes go to both speech engine and refiner, with toInt dropping any
        // fraction; the profile is written and auto mode switched off only when either value
        // differs.
        plan.voiceIdleMinutes?.let { minutes ->
            val m = minutes.toInt()
            val c = PerformanceProfile.read(app)
            if (c.speechEngineIdleMinutes != m || c.speechRefinerIdleMinutes != m) {
                PerformanceProfile.write(app, c.copy(speechEngineIdleMinutes = m, speechRefinerIdleMinutes = m))
                SettingsPreferences.getPrefsPublic(app).edit().putBoolean("performance_profile_auto", false).apply()
            }
        }
        // Each chosen extra is switched off; unknown ids are skipped and failures ignored.
        for (c in plan.turnOff) PerformanceCosts.byId(c.id)?.let {
            try { PerformanceCosts.set(app, it, false) } catch (_: Throwable) {}
        }
        // Typing changes run after model and performance changes, using the online fact read above
        // for the five-stroke download.
        val input = applyInput(app, plan.input, hideOthers, facts.online)

        val candidateKey = plan.answers.candidateRightKey
        // The key is written only when it differs from the current one; otherwise keySet stays
        // null and no message line is added.
        val keySet = candidateKey?.takeIf { it != SettingsPreferences.candidateRightKey(app) }?.also {
            SettingsPreferences.setCandidateRightKey(app, it)
        }
        // The hide line is reported only when other schemes were really hidden.
        val hideLine = plan.input.hideLine?.takeIf { hideOthers }
        val message = plan.input.lines +
            listOfNotNull(
                keySet?.let { "候选栏右边的键改成「" + candidateRightKeyName(it) + "」。" },
                hideLine,
                plan.turnOff.takeIf { it.isNotEmpty() }?.let {
                    "为省内存关掉了：" + it.joinToString("、") { extra -> extra.title } + "。"
                },
            )
        // Lines starting with "打字方式还是" are dropped, then any five-stroke line goes when an input
        // failure already mentions five-stroke.
        val noticed = message.filter { !it.startsWith("打字方式还是") }
            // A five-stroke line isn't repeated when a five-stroke failure is already reported.
            .filter { line -> "五笔" !in line || input.none { it.contains("五笔") } }

        // Marks the guide as shown in "kime_settings" once everything above has run.
        context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("setup_guide_shown", true).apply()
        // The installer starts after all handled marks, skips and guided requests are recorded.
        DefaultModelInstaller.start(app.applicationContext)
        FileLogger.i(
            "SetupGuide",
            "按推荐设置：语音=${plan.voiceMode} 九键=${plan.t9Model} 删除=${items.map { it.id }} 取回=${offline.map { it.id }} 下载=${net.map { it.id }} 打字=${plan.input} 省内存=${plan.answers.memorySaver} 语音卸载=${plan.voiceIdleMinutes} 关掉=${plan.turnOff.map { it.id }}",
        )
        // Removed count is source-1 items minus failures, e.g. three deletions with one failure
        // gives 2; the download total includes network items even when the download was blocked.
        return SetupGuideResult(
            items.count { it.source == 1 } - undeleted.size,
            saved,
            net.sumOf { it.bytes },
            meteredBlocked,
            undeleted,
            ArrayList<Any?>(noticed),
            input,
            ArrayList<Any?>(net.map { it.id }),
            ArrayList<Any?>(offline.map { it.id }),
        )
    }

    /**
     * Turn the chosen typing method into settings: fuzzy spellings, the five-stroke
     * scheme, enabled schemas, the current schema and the caption plugin. Returns
     * the failures to show.
     */
    suspend fun applyInput(context: Context, plan: InputPlan, hideOthers: Boolean, online: Boolean): List<String> {
        // Failure messages accumulate in the order the steps run.
        val failures = ArrayList<String>()
        // Both sets are applied per entry, off after on, so an id in both ends off; the patches
        // are applied once after all toggles, and an exception becomes a failure message.
        if (plan.fuzzyOn.isNotEmpty() || plan.fuzzyOff.isNotEmpty()) {
            for (fuzzy in SpellingPatches.Fuzzy.entries) {
                if (fuzzy.id in plan.fuzzyOn) SpellingPatches.setFuzzy(context, fuzzy, true)
                if (fuzzy.id in plan.fuzzyOff) SpellingPatches.setFuzzy(context, fuzzy, false)
            }
            runCatching { SpellingPatches.apply(context) }.exceptionOrNull()?.let {
                failures += "模糊音没改成：" + it.message
            }
        }

        // Starts true when five-stroke isn't wanted so the switch check below never blocks; when
        // it is wanted, it becomes true without a download, or after a successful install.
        var enableWubi = !plan.useWubi
        var changed = false
        val wubiId = plan.wubiId
        // Any id other than "wubi98" is named as the 86 version in messages.
        val wubiName = if (wubiId == "wubi98") "五笔98" else "五笔86"
        if (plan.useWubi) {
            if (!plan.downloadWubi) {
                enableWubi = true
            } else {
                // wubiId must be in the curated list, or first throws.
                val scheme = CuratedRimeSchemes.merge(emptyList()).first { it.id == wubiId }
                // Offline skips the download, and installation is tried only after a successful
                // download.
                val downloaded = if (online) XimeIndexSource.downloadScheme(context, scheme) else null
                val installed = if (downloaded != null && downloaded.success) {
                    XimeIndexSource.installFromMarket(context, scheme)
                } else {
                    null
                }
                // The installed version is stored under "scheme:" plus the scheme id.
                if (installed != null && installed.success) {
                    context.getSharedPreferences("market_installed_versions", Context.MODE_PRIVATE).edit()
                        .putString("scheme:" + scheme.id, scheme.currentVersion).apply()
                    enableWubi = true
                    changed = true
                } else {
                    failures += if (!online) {
                        wubiName + "方案没下载：现在没联网。可以连上网后再来这页，或在 扩展 → 方案 里获取。"
                    } else {
                        // The install's reason wins, then the download's, then generic text.
                        val reason = installed?.failureReason ?: downloaded?.failureReason ?: "下载失败"
                        wubiName + "方案没装上(" + reason + ")，可以在 扩展 → 方案 里再获取。"
                    }
                }
            }
            // The five-stroke schema is added and its language enabled only when allowed and not
            // already enabled.
            val enabled = SchemaManager.getEnabledSchemas(context)
            if (enableWubi && wubiId !in enabled) {
                SchemaManager.setEnabledSchemas(context, enabled + wubiId)
                LanguagePreferences.enableForSchema(context, wubiId)
                changed = true
            }
        }

        // Double pinyin schemes are hidden only when the user asked to hide others; each failure
        // is ignored.
        if (hideOthers) {
            for (id in plan.hideDoublePinyin) {
                try { DoublePinyinSchemes.setEnabled(context, id, false) } catch (_: Throwable) {}
            }
        }
        // Switching to the five-stroke scheme only makes sense once it is enabled.
        val switchTo = plan.switchTo?.takeUnless { it == wubiId && !enableWubi }
        // Missing schemas are enabled before switching: T9 double pinyin ids through
        // DoublePinyinSchemes, the rest through SchemaManager.
        if (switchTo != null) {
            val toEnable = plan.enable.filter { it !in SchemaManager.getEnabledSchemas(context) }
            for (id in toEnable.filter { DoublePinyinSchemes.isT9(it) }) {
                runCatching { DoublePinyinSchemes.setEnabled(context, id, true) }.exceptionOrNull()?.let {
                    failures += "九键双拼没打开：" + it.message
                }
            }
            val schemas = toEnable.filter { !DoublePinyinSchemes.isT9(it) }
            if (schemas.isNotEmpty()) {
                // The enabled list is read again because the five-stroke schema may have just been
                // added.
                SchemaManager.setEnabledSchemas(context, SchemaManager.getEnabledSchemas(context) + schemas)
                for (id in schemas) LanguagePreferences.enableForSchema(context, id)
                changed = true
            }
            // The current schema and profile are set even if enabling a T9 scheme failed above.
            SettingsPreferences.setCurrentSchema(context, switchTo)
            InputModes.selectProfile(context, switchTo, InputLanguage.CHINESE)
        }
        plan.showDoublePinyin?.let { id ->
            runCatching { DoublePinyinSchemes.setEnabled(context, id, true) }.exceptionOrNull()?.let {
                failures += "双拼没打开：" + it.message
            }
        }
        // Key hints turn on only when the split geometry is still unlocked at this moment.
        if (plan.keyHintsOn && lockFor(SplitKeyboardGeometry.read(context), 6, true) == null) {
            context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("double_pinyin_key_hints", true).apply()
        }
        // Reload and redeploy run only when schemas changed; an exception counts as a failed
        // deploy.
        if (changed) {
            val deployed = runCatching {
                KeysConfigHelper.loadConfig(context)
                KeyboardThemes.reload(context)
                RimeConfigHelper.redeploy(context)
            }.getOrDefault(false)
            if (!deployed) {
                failures += "方案没部署成功；到 设置 → 已安装的方案 点「重新部署(修复)」。"
            }
        }
        // The live engine switches only when it is initialized and already lists the schema;
        // errors are ignored.
        if (switchTo != null && RimeEngine.isInitialized()) {
            try {
                val engine = RimeEngine.getInstance()
                if (switchTo in engine.getAvailableSchemas()) engine.switchSchema(switchTo)
            } catch (_: Throwable) {}
        }

        // A null choice leaves the caption plugin and icon untouched.
        val captionIcon = plan.captionIcon ?: return failures
        // Installing happens only when turning the icon on; a failed install returns early so the
        // icon isn't toggled.
        if (captionIcon && !CaptionPlugin.install(context)) {
            failures += "「字幕」插件没装上，可以在 设置 → 扩展 → 插件 里装。"
            return failures
        }
        // The launcher icon is toggled on the main dispatcher, and a failure adds a message.
        runCatching {
            withContext(Dispatchers.Main) { CaptionLauncherIcon.setEnabled(context, captionIcon) }
        }.exceptionOrNull()?.let {
            failures += "桌面「字幕」图标没改成，可以在 设置 → 扩展 → 插件 → 字幕 里开关。"
        }
        return failures
    }
}
