package com.melrorio.xime.rime

import android.content.Context
import android.util.Log
import com.melrorio.xime.settings.CellDictionaryManager
import com.melrorio.xime.settings.CellDictionaryStore
import com.melrorio.xime.settings.SchemaManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prepares Rime's folders and deploys them: the shared data (the schema packages installed with
 * librime, or the folder the "xime.rime.shared" system property names) and the user folder
 * filesDir/rime, which gets the schema files shipped under assets/rime.
 */
object RimeConfigHelper {
    private const val TAG = "RimeConfigHelper"
    private const val PREFS = "rime_deployment"
    private const val KEY_PROBLEM = "problem"

    fun getRimeDir(context: Context): File = File(context.filesDir, "rime")

    fun getSharedDataDir(): File = File(System.getProperty("xime.rime.shared") ?: "/usr/share/rime-data")

    /**
     * Makes sure the engine runs on this context's user folder, deploying it when it does not yet.
     * False when deployment fails; the reason is kept for [deploymentProblem].
     */
    suspend fun prepareEngine(context: Context): Boolean = withContext(Dispatchers.IO) {
        val rimeDir = getRimeDir(context)
        val engine = RimeEngine.instance
        if (RimeEngine.isInitialized() && engine.userDataDir == rimeDir.canonicalPath) {
            return@withContext true
        }
        // The steps go to PreparationProgress (the wizard, the notification): the files, the engine
        // (RimeEngine.start enters the compile step), then done, whatever the deployment's outcome.
        PreparationProgress.enter(PreparationProgress.Step.COPY)
        installBundledFiles(context, rimeDir)
        PreparationProgress.enter(PreparationProgress.Step.ENGINE)
        val stopWatching = PreparationProgress.watchBuild(File(rimeDir, "build"),
            PreparationProgress.enabledDictionaries(rimeDir, SchemaManager.getEnabledSchemas(context)))
        try {
            deployed(context) { engine.start(getSharedDataDir().path, rimeDir.canonicalPath) }
        } finally {
            stopWatching()
            PreparationProgress.enter(PreparationProgress.Step.DONE)
        }
    }

    /**
     * [prepareEngine] with progress: step 1 lays out the folders, step 2 deploys; each reports 0..100.
     */
    suspend fun prepareAutomatically(context: Context, onProgress: ((Int, Int) -> Unit)? = null): Boolean {
        onProgress?.invoke(1, 0)
        withContext(Dispatchers.IO) { installBundledFiles(context, getRimeDir(context)) }
        onProgress?.invoke(1, 100)
        onProgress?.invoke(2, 0)
        val ok = prepareEngine(context)
        onProgress?.invoke(2, 100)
        return ok
    }

    /** Deploys the user folder again (after its files changed). */
    suspend fun redeploy(context: Context): Boolean {
        if (!RimeEngine.isInitialized() || RimeEngine.instance.userDataDir != getRimeDir(context).canonicalPath) {
            return prepareEngine(context)
        }
        return withContext(Dispatchers.IO) {
            installBundledFiles(context, getRimeDir(context))
            deployed(context) { RimeEngine.instance.deploy() }
        }
    }

    suspend fun applySchemaChanges(context: Context): Boolean = redeploy(context)

    /**
     * Renders the selected cell dictionaries into the user folder and deploys; once deployed, the
     * selection counts as applied.
     */
    suspend fun applyCellDictionaries(context: Context): Boolean {
        val store = CellDictionaryManager.store(context)
        val chosen = store.read()
        withContext(Dispatchers.IO) {
            CellDictionaryManager.prepare(context, chosen.selected, chosen.selectedEnglish, chosen.downloadedWordRevision.takeIf { it > 0 })
        }
        if (!redeploy(context)) return false
        synchronized(CellDictionaryStore.lock) {
            store.save(store.read().copy(
                applied = chosen.selected,
                appliedEnglish = chosen.selectedEnglish,
                appliedWordRevision = chosen.downloadedWordRevision,
            ))
        }
        return true
    }

    /** Keeps [t]'s message as the deployment problem. */
    fun recordFailure(context: Context, t: Throwable) {
        prefs(context).edit().putString(KEY_PROBLEM, t.message ?: t.javaClass.simpleName).apply()
    }

    /** Why the last deployment failed; empty after a good one. */
    fun deploymentProblem(context: Context): String = prefs(context).getString(KEY_PROBLEM, "") ?: ""

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private inline fun deployed(context: Context, deploy: () -> Boolean): Boolean {
        val ok = try {
            deploy()
        } catch (e: Exception) {
            Log.e(TAG, "deployment failed", e)
            recordFailure(context, e)
            return false
        }
        if (ok) {
            prefs(context).edit().remove(KEY_PROBLEM).apply()
        } else {
            prefs(context).edit().putString(KEY_PROBLEM, "部署没成功").apply()
        }
        return ok
    }

    /**
     * Copies assets/rime/ into [rimeDir], leaving files that are already the same; the schema list
     * (default.custom.yaml) is written through [quickSchemaListChange], so it keeps the enabled schemas.
     */
    private fun installBundledFiles(context: Context, rimeDir: File) {
        rimeDir.mkdirs()
        val names = context.assets.list("rime") ?: return
        quickSchemaListChange(context, SchemaManager.getEnabledSchemas(context), rimeDir)
        for (name in names) {
            if (name == SCHEMA_LIST) continue
            val bytes = context.assets.open("rime/$name").use { it.readBytes() }
            val target = File(rimeDir, name)
            if (!target.exists() || !target.readBytes().contentEquals(bytes)) target.writeBytes(bytes)
        }
    }

    /**
     * Writes Rime's schema list patch (default.custom.yaml in [rimeDir]): the shipped list followed by
     * the [enabled] schemas it does not name whose schema file is in the user folder. True
     * when the file changed (the schemas reach Rime with the next deployment).
     */
    fun quickSchemaListChange(context: Context, enabled: List<String>, rimeDir: File = getRimeDir(context)): Boolean {
        val shipped = context.assets.open("rime/$SCHEMA_LIST").use { it.readBytes().toString(Charsets.UTF_8) }
        val text = shipped.trimEnd() + "\n" + enabled.filter { "- schema: $it\n" !in shipped && File(rimeDir, "$it.schema.yaml").isFile }
            .joinToString("") { "    - schema: $it\n" }
        val target = File(rimeDir.apply { mkdirs() }, SCHEMA_LIST)
        if (target.isFile && target.readText() == text) return false
        target.writeText(text)
        return true
    }

    private const val SCHEMA_LIST = "default.custom.yaml"
}
