/*
 * Sets up the application process: every process gets a file-log header and a crash handler that
 * logs and flushes before passing the crash on. Only the main process then runs a fixed startup
 * sequence of settings migrations, device-based defaults, singleton wiring and background jobs.
 * Those jobs are launched on applicationScope so disk and engine work stays off the main thread.
 * Several steps rely on order, such as plugin host factories being assigned before
 * PluginManager.initialize. The class also supplies Coil's image loader, with SVG support and an
 * animated-image decoder chosen by API level.
 */
package com.melrorio.xime

import android.app.Application
import android.os.Build
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import com.melrorio.xime.clipboard.sync.WindowsDevices
import com.melrorio.xime.model.DefaultModelInstaller
import com.melrorio.xime.model.ModelImporter
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.model.ModelRuntime
import com.melrorio.xime.ocr.OcrModelFiles
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.plugin.ClipboardHostApiImpl
import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.plugin.http.HttpHostApiImpl
import com.melrorio.xime.plugin.http.SseHostApiImpl
import com.melrorio.xime.plugin.ws.WsHostApiImpl
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeSettingsManager
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.runtime.adaptation.PerformanceTiers
import com.melrorio.xime.runtime.adaptation.RuntimePreferences
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.settings.PerformanceProfile
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.settings.StorageHousekeeping
import com.melrorio.xime.translate.OfflineTranslateHostApiImpl
import com.melrorio.xime.ui.keyboard.AppFonts
import com.melrorio.xime.ui.theme.IconAppearance
import com.melrorio.xime.ui.theme.KeyShapes
import com.melrorio.xime.ui.theme.LauncherIcons
import com.melrorio.xime.ui.theme.VisualStyles
import com.melrorio.xime.update.AppUpdater
import com.melrorio.xime.util.FileLogger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implementing ImageLoaderFactory lets Coil's singleton loader be built from newImageLoader below.
 */
class XimeApplication : Application(), ImageLoaderFactory {
    /**
     * This scope runs on the IO dispatcher and is never cancelled in this class, so launched jobs
     * can outlive any activity.
     */
    val applicationScope = CoroutineScope(Dispatchers.IO)

    /**
     * This runs once in every process of the app, so only the code before the process-name check
     * is shared by all of them.
     */
    override fun onCreate() {
        super.onCreate()
        
        // 初始化文件日志器
        // 包含崩溃关键上下文：设备信息、系统类型、版本号、编译号，便于崩溃后直接从日志复原环境
        val platform = AndroidPlatform
        // The header is assigned before FileLogger.init is called.
        FileLogger.fileHeader = buildString {
            append("Device: CyIME 1.15.108 (20261551) | ")
            append("${platform.deviceLabel} | ")
            append("厂商：${platform.vendor.name.lowercase()} | ")
            // A null rom adds nothing, and a rom with an empty version adds only its name, so a
            // rom named "X" gives "X | ".
            append(platform.rom?.let { "${it.name}${if (it.version.isNotEmpty()) " ${it.version}" else ""} | " }.orEmpty())
            append(platform.versionLabel)
            // The elvis guards a null from the platform field so the header never contains "null".
            append(" | 系统编译号：${Build.DISPLAY ?: ""}")
            append("\nPlatform: ${platform.summary()}")
        }
        FileLogger.init(this)
        
        // 设置全局未捕获异常处理器，捕获崩溃并写入日志
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The order is log, flush, then delegate, because the default handler usually ends the
        // process and unflushed log lines would be lost. Exceptions from logging are swallowed so
        // the delegate call is still reached.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                FileLogger.e("CrashHandler", "Uncaught exception on thread: ${thread.name}", throwable)
                // 确保日志写入到磁盘
                FileLogger.flushNow()
            } catch (e: Exception) {
                // 防止日志记录本身导致崩溃
            }
            // 调用默认处理器
            defaultHandler?.uncaughtException(thread, throwable)
        }

        // 只在主进程执行主线程同步初始化
        // 其他进程（如 :ime 输入法进程）不需要初始化这些 UI 相关内容
        val processName = Application.getProcessName()
        // The main process is named after the package, and secondary processes such as ":ime"
        // carry a suffix, so they skip everything below.
        if (processName == packageName) {

            // 隐私模式：每次安装或更新后重置。
            val settingsPrefs = getSharedPreferences("kime_settings", MODE_PRIVATE)
            // The stamp pairs the first-install time with a fixed build number, so it changes on a
            // fresh install or when that embedded number differs.
            val installStamp = "${packageManager.getPackageInfo(packageName, 0).firstInstallTime}/20261551"
            // On fresh preferences the stored stamp is null and never matches, so incognito_mode
            // is cleared and the stamp is saved once per stamp value.
            if (settingsPrefs.getString("incognito_initialized_install", null) != installStamp) {
                settingsPrefs.edit()
                    .remove("incognito_mode")
                    .putString("incognito_initialized_install", installStamp)
                    .apply()
            }

            // 平台支持查询进程退出原因时，在后台记录上次的退出原因。
            if (AndroidPlatform.processExitReasons) {
                // This is run in the background so reading exit records does not delay startup.
                applicationScope.launch { AndroidPlatform.logProcessExitReasons(this@XimeApplication) }
            }

            registerActivityLifecycleCallbacks(AppStartLifecycleCallbacks)

            // 收集缓存残留（cacheDir、models/、rime/），以及内置 OCR 模型可用时已多余的
            // OCR 目录。收集失败时按空列表处理，不影响启动。
            val leftovers = runCatching {
                val cacheDir = this@XimeApplication.cacheDir
                val modelsRoot = File(filesDir, "models")
                val rimeDir = File(filesDir, "rime")
                val ocrDir = File(noBackupFilesDir, "ocr-ppocr-v5-1")

                val scanned = StorageHousekeeping.findLeftovers(
                    cacheDir,
                    modelsRoot,
                    rimeDir
                )
                // The old OCR directory is marked stale only when it exists and the bundled model
                // maps both detection and recognition files. Otherwise it is null and dropped by
                // listOfNotNull.
                val ocrStale = ocrDir.takeIf {
                    it.exists() &&
                        OcrModelFiles.bundled(this) &&
                        OcrModelFiles.map(this, "ch_PP-OCRv5_det_mobile.onnx") != null &&
                        OcrModelFiles.map(this, "ch_PP-OCRv5_rec_mobile.onnx") != null
                }

                (scanned + listOfNotNull(ocrStale)).distinct()
            }.getOrElse { emptyList() }
            // Registration runs on IO with the list that was computed on the main thread.
            applicationScope.launch {
                StorageHousekeeping.register(
                    this@XimeApplication,
                    leftovers
                )
            }

            // Holding ModelImporter's monitor keeps this check-then-write from interleaving with
            // other code that locks the same object.
            synchronized(ModelImporter) {
                val preferences = SettingsPreferences.getPrefsPublic(this@XimeApplication)
                // The version marker means defaults were already decided, so only the press-bubble
                // adjustment is applied.
                if (preferences.contains("device_model_defaults_version")) {
                    PerformanceProfile.fitPressBubbleOnUpgrade(preferences)
                } else {
                    // This counts as a first run only when these settings (less the install stamp
                    // written above) and the three model preference files are all empty. Existing
                    // installs get the "PRESERVED" label and keep their values, but they still get
                    // the version marker, so this branch runs once.
                    val firstRun = (preferences.all - "incognito_initialized_install").isEmpty() && listOf(
                        "asr_model",
                        "default_models",
                        "bundled_models"
                    ).all { getSharedPreferences(it, MODE_PRIVATE).all.isEmpty() }
                    val editor = preferences.edit()
                    // On a first run the label is the tier name from ModelImporter.choose, which
                    // can differ from the PerformanceTiers tier used for glow and animation.
                    val label = if (firstRun) {
                        val capabilities = RuntimePreferences.read(this@XimeApplication)
                        val profile = ModelImporter.choose(capabilities)
                        val tier = PerformanceTiers.explain(capabilities, PerformanceTiers.cpuThresholds).tier
                        // Animation is on unless the tier is LOW, and glow only for HIGH, so any
                        // other tier gets animation without glow.
                        val animationEnabled = tier != PerformanceTier.LOW
                        val defaultVoice = "sensevoice-multilingual-int8"
                        editor
                            .putString("device_default_voice_model", defaultVoice)
                            .putBoolean("association_single_mode", false)
                            .putBoolean("key_glow_enabled", tier == PerformanceTier.HIGH)
                            .putBoolean("key_animation_enabled", animationEnabled)
                        // This uses PerformanceTiers.classify, separate from the explain(...).tier
                        // computed above.
                        PerformanceProfile.writeFirstRunAuto(editor, PerformanceTiers.classify(capabilities))
                        // Unknown capabilities are recorded as -1 or "unknown" instead of being
                        // left out.
                        editor
                            .putLong("device_initial_memory_bytes", capabilities.totalMemoryBytes ?: -1L)
                            .putInt("device_initial_cores", capabilities.processors ?: -1)
                            .putLong("device_initial_max_cpu_khz", capabilities.maxCpuKHz ?: -1L)
                            .putString("device_initial_low_ram", capabilities.lowRam?.toString() ?: "unknown")
                            .putInt("device_initial_sdk", capabilities.sdk)
                            .putString("device_initial_abis", capabilities.abis.joinToString(","))
                        profile.tier.name
                    } else "PRESERVED"
                    editor.putString("device_model_defaults_tier", label)
                    // The tier label and version are committed together and synchronously. A
                    // failed commit throws through error(), leaves the marker unset, and so this
                    // branch runs again on the next launch.
                    if (!editor.putInt("device_model_defaults_version", 1).commit()) {
                        error("无法保存设备模型默认配置")
                    }
                }
            }
            
            // 加载已缓存的远程模型信息，失败时忽略
            runCatching { ModelManager.loadCachedRemote(this) }

            // 已启用的输入语言集合缺失或不含英文时，按当前启用的语言重新写入。
            val languagePrefs = SettingsPreferences.getPrefsPublic(this)
            // A missing key yields null, which is treated like a set without "en".
            val enabledLanguages = languagePrefs.getStringSet("enabled_input_languages", null)
            // The set is rebuilt from LanguagePreferences.enabled ids and committed synchronously,
            // blocking until it is written.
            if (enabledLanguages == null || !enabledLanguages.contains("en")) {
                languagePrefs.edit()
                    .putStringSet("enabled_input_languages", LanguagePreferences.enabled(this).map { it.id }.toSet())
                    .commit()
            }

            // 初始化应用更新
            AppUpdater.init(this)
            
            // 初始化视觉样式
            VisualStyles.current = SettingsPreferences.getVisualStyle(this)
            // 初始化键盘外形
            KeyShapes.current = SettingsPreferences.getKeyShape(this)
            // 应用用户选择的图标外观
            IconAppearance.reload(this)
            try {
                // A RuntimeException from the icon switch is logged and startup continues.
                LauncherIcons.apply(this, IconAppearance.effective)
            } catch (e: RuntimeException) {
                FileLogger.e("XimeApplication", "Unable to synchronize launcher icon", e)
            }

            // 初始化字体所用的资源与目录（仅一次）
            if (!AppFonts.initialized) {
                AppFonts.initialized = true
                AppFonts.assetManager = assets
                AppFonts.filesDir = filesDir
                AppFonts.rimeDir = File(AppFonts.filesDir, "rime")
            }

            // 初始化组件扩展机制
            PluginManager.configStoreFactory = { com.melrorio.xime.plugin.PluginConfigStoreImpl(this, it) }
            PluginManager.wsHostApiFactory = { WsHostApiImpl(this, it) }
            PluginManager.httpHostApiFactory = { HttpHostApiImpl(this, it) }
            PluginManager.sseHostApiFactory = { SseHostApiImpl(this, it) }
            PluginManager.cryptoHostApiFactory = { com.melrorio.xime.plugin.capabilities.crypto.impl.LocalCryptoHostApiImpl() }
            PluginManager.quickSendHostApiFactory = { com.melrorio.xime.plugin.QuickSendHostApiImpl(this) }
            PluginManager.clipboardHostApiFactory = { ClipboardHostApiImpl(this) }
            PluginManager.offlineTranslateHostApiFactory = { OfflineTranslateHostApiImpl(this) }
            WindowsDevices.initialize(this)
            // The trailing lambda reloads ExtensionManager; when it fires is decided by
            // PluginManager.
            PluginManager.initialize(this) {
                ExtensionManager.reload(this@XimeApplication)
            }

            // 预加载组件扩展（后台线程）
            applicationScope.launch {
                preloadExtensions(this@XimeApplication)
            }

            ExtensionManager.initialize(this)
            
            // 初始化键盘主题和暗色模式的默认值
            com.melrorio.xime.ui.theme.KeyboardThemes.reload(this)
            val mergedConfig = com.melrorio.xime.settings.KeysConfigHelper.loadMergedConfig(this)
            // A missing style, colorScheme or light entry falls back to "pure_black", and a
            // missing darkMode falls back to 1.
            val defaultTheme = mergedConfig.style?.colorScheme?.light ?: "pure_black"
            com.melrorio.xime.settings.SettingsPreferences.defaultKeyboardTheme = defaultTheme
            com.melrorio.xime.settings.SettingsPreferences.defaultDarkMode =
                com.melrorio.xime.settings.KeysConfigHelper.loadMergedConfig(this).style?.darkMode ?: 1
            // This is the same "kime_settings" file read earlier for the incognito stamp.
            val themePrefs = getSharedPreferences("kime_settings", MODE_PRIVATE)
            // 一次性迁移：未设置键盘主题或暗色模式时，写入配置中的默认值。
            if (!themePrefs.getBoolean("cyime_soft_blue_v1", false)) {
                val storedTheme = themePrefs.getString("keyboard_theme", null)
                val editor = themePrefs.edit()
                // A blank stored theme counts as unset.
                if (storedTheme.isNullOrBlank()) {
                    editor.putString("keyboard_theme", SettingsPreferences.defaultKeyboardTheme)
                }
                // contains() is used so any explicitly stored dark mode, including 0, is kept.
                if (!themePrefs.contains("dark_mode")) {
                    editor.putInt("dark_mode", SettingsPreferences.defaultDarkMode)
                }
                // The flag is saved in the same apply as the defaults, so the migration runs only
                // once.
                editor.putBoolean("cyime_soft_blue_v1", true)
                editor.apply()
            }

            // 一次性迁移：语音输入改为本地识别优先（stt_use_local 置为 true）。
            val legacyStt = getSharedPreferences("kime_settings", MODE_PRIVATE)
            // This overwrites any earlier stt_use_local choice exactly once; the reset flag stops
            // it from repeating.
            if (!legacyStt.getBoolean("stt_use_local_reset_v1", false)) {
                legacyStt.edit()
                    .putBoolean("stt_use_local", true)
                    .putBoolean("stt_use_local_reset_v1", true)
                    .apply()
            }

            // 挂载 ModelRuntime 的内存压力回调（仅一次）。
            if (!ModelRuntime.attached) {
                // The flag is set before registering so the callbacks are attached only once per
                // process.
                ModelRuntime.attached = true
                (applicationContext as Application).registerComponentCallbacks(ModelRuntime.trimCallbacks)
                FileLogger.i("ModelRuntime", "ModelRuntime attached")
            }

            // 启动默认模型安装
            DefaultModelInstaller.start(this)

            // Rime 引擎尚未初始化时在后台完成初始化。
            if (!RimeEngine.isInitialized()) {
                // The check happens once, here; if the engine is initialized by then, no
                // launch-time collection is started.
                applicationScope.launch {
                    RimeSettingsManager.collectLaunchIn(this@XimeApplication)
                }
            }
        }
    }

    /**
     * Coil calls this when it first needs its loader. SVG decoding is always added, and API 28+
     * uses ImageDecoderDecoder for animated images while older versions fall back to GifDecoder.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .components {
            add(SvgDecoder.Factory())
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }
        .build()
}

/** Loads the enabled plugins' emoji packs ahead of the first keyboard. */
private suspend fun preloadExtensions(context: Application) {
    // This suspend wrapper lets the emoji load run inside the application scope's IO coroutine.
    ExtensionManager.loadEmojiDataFromPlugins(context)
}
