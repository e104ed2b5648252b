package com.melrorio.xime.model

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The model catalog (built-in entries merged with the remote index) and the installed copies under
 * `filesDir/models/<id>`. Every download and local install is checked against the catalog's SHA-256
 * before it is moved into place; candidate models are then linked into `filesDir/rime`.
 */
object ModelManager {
    private const val TAG = "ModelManager"
    private const val VERSION_FILE = ".version"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Any()

    @Volatile private var models: List<ModelInfo>? = null

    private val _downloadStates = MutableStateFlow<Map<String, ModelDownloadState>>(emptyMap())
    /** Download state per model id; a model never downloaded in this process has no entry. */
    val downloadStates: StateFlow<Map<String, ModelDownloadState>> = _downloadStates.asStateFlow()

    private val _installedRevision = MutableStateFlow(0L)
    /** Bumped after every install or delete, so readers can recheck what is on disk. */
    val installedRevision: StateFlow<Long> = _installedRevision.asStateFlow()

    fun initialize() {
        if (models == null) synchronized(lock) { if (models == null) models = BuiltinModelCatalog.models }
    }

    fun allModels(): List<ModelInfo> {
        initialize()
        return models.orEmpty()
    }

    fun getModel(id: String): ModelInfo? = allModels().firstOrNull { it.id == id }

    /** Merges the remote index into the catalog, fetching it when the last fetch is old enough. */
    fun loadFromRemote(context: Context) {
        val remote = RemoteModelVersions.refresh(context.applicationContext) ?: return
        applyRemote(remote)
    }

    /** Merges the last fetched remote index, kept in filesDir, into the catalog. */
    fun loadCachedRemote(context: Context) {
        val cache = File(context.filesDir, "remote_models_index.yaml")
        if (!cache.isFile) return
        applyRemote(ModelIndexLoader.parseModelsIndex(cache.readText()))
    }

    private fun applyRemote(remote: List<ModelInfo>) {
        if (remote.isEmpty()) return
        synchronized(lock) { models = RemoteModelVersions.merge(BuiltinModelCatalog.models, remote) }
    }

    fun getModelStorageDir(context: Context, model: ModelInfo): File? =
        File(File(context.filesDir, "models"), model.id)

    /** The installed version of [model], read from the marker written after a checked install. */
    fun installedVersionOf(context: Context, model: ModelInfo): ModelVersion? {
        val dir = getModelStorageDir(context, model) ?: return null
        val id = File(dir, VERSION_FILE).takeIf { it.isFile }?.readText()?.trim() ?: return null
        val version = model.versions.firstOrNull { it.version == id } ?: return null
        return version.takeIf { hasDownloadedModelFiles(dir, it) }
    }

    fun isModelDownloaded(context: Context, model: ModelInfo): Boolean = installedVersionOf(context, model) != null

    fun isModelDownloaded(context: Context, id: String): Boolean =
        getModel(id)?.let { isModelDownloaded(context, it) } ?: false

    fun getModelSizeOnDisk(context: Context, id: String): Long {
        val model = getModel(id) ?: return 0L
        val dir = getModelStorageDir(context, model) ?: return 0L
        return dir.walk().filter { it.isFile }.sumOf { it.length() }
    }

    /**
     * Downloads [version] of [model] (an archive, or each file from its address and then its
     * mirrors), checks every SHA-256 and installs it. Versions that carry code are refused.
     */
    suspend fun downloadModel(
        context: Context,
        model: ModelInfo,
        onProgress: (Long, Long) -> Unit = { _, _ -> },
        version: ModelVersion? = model.downloadableVersions.firstOrNull(),
    ) = withContext(Dispatchers.IO) {
        val app = context.applicationContext
        try {
            val target = version ?: throw IOException("${model.name} 没有可下载的版本")
            if (RemoteModelVersions.carriesCode(target)) throw IOException("${model.name} 带有代码文件，拒绝安装")
            val total = if (target.archiveUrl != null) {
                target.files.sumOf { it.sizeBytes }.takeIf { it > 0 } ?: -1L
            } else target.files.sumOf { it.sizeBytes }
            var done = 0L
            setState(model.id, ModelDownloadState.Downloading(0L, total, 0f))
            val progress: (Long) -> Unit = { n ->
                done += n
                onProgress(done, total)
                setState(model.id, ModelDownloadState.Downloading(done, total, if (total > 0) done.toFloat() / total else 0f))
            }
            val staging = File(File(app.cacheDir, "model-download"), "${model.id}-${UUID.randomUUID()}")
            try {
                val preferDomestic = DownloadMirrors.prefersDomestic(app)
                val archive = target.archiveUrl
                if (archive != null) {
                    val file = ModelDownloader.fetch(
                        DownloadMirrors.candidates(archive, target.archiveMirrors, preferDomestic),
                        File(staging, "archive"), target.sha256, progress,
                    )
                    ModelDownloader.extract(file, staging, target)
                    file.delete()
                } else {
                    for (entry in target.files) {
                        ModelDownloader.fetch(
                            DownloadMirrors.candidates(entry.downloadUrl, entry.mirrors, preferDomestic),
                            modelDownloadFile(staging, entry.name), entry.sha256, progress,
                        )
                    }
                }
                installLocal(app, model, target) { entry -> modelDownloadFile(staging, entry.name) }
            } finally {
                staging.deleteRecursively()
            }
        } catch (e: Exception) {
            Log.w(TAG, "${model.id} download failed: ${e.message}")
            setState(model.id, ModelDownloadState.Error(e.message ?: e.javaClass.simpleName))
        }
    }

    suspend fun downloadModel(context: Context, id: String, onProgress: (Long, Long) -> Unit) {
        val model = getModel(id) ?: return
        downloadModel(context, model, onProgress)
    }

    /** Starts [download] of [model] unless it is installed or already running. */
    fun download(context: Context, model: ModelInfo) {
        if (_downloadStates.value[model.id] is ModelDownloadState.Downloading) return
        if (isModelDownloaded(context, model)) return
        val app = context.applicationContext
        scope.launch { downloadModel(app, model) }
    }

    /** Like [download], but on a metered network only when [allowMetered]. */
    fun downloadModelInBackground(context: Context, model: ModelInfo, allowMetered: Boolean = false) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        if (!allowMetered && cm != null && cm.isActiveNetworkMetered) return
        download(context, model)
    }

    /**
     * Installs [version] of [model] from local files: [source] gives the file for each entry. Each
     * file is checked against its SHA-256 in a staging directory; only then is the installed copy
     * replaced as a whole.
     */
    fun installLocal(context: Context, model: ModelInfo, version: ModelVersion, source: (ModelFile) -> File?) {
        if (RemoteModelVersions.carriesCode(version)) throw IOException("${model.name} 带有代码文件，拒绝安装")
        val dir = getModelStorageDir(context, model) ?: throw IOException("没有模型目录")
        val parent = dir.parentFile!!.apply { mkdirs() }
        val staging = File(parent, ".${model.id}.${UUID.randomUUID()}.installing")
        try {
            for (entry in version.files) {
                val from = source(entry) ?: throw IOException("缺少 ${entry.name}")
                val to = modelDownloadFile(staging, entry.name)
                to.parentFile?.mkdirs()
                from.copyTo(to, overwrite = true)
            }
            validateDownloadedModel(staging, version)
            File(staging, VERSION_FILE).writeText(version.version)
            synchronized(lock) {
                dir.deleteRecursively()
                if (!staging.renameTo(dir)) throw IOException("无法安装 ${model.name}")
            }
            if (model.category == ModelCategory.CANDIDATE) {
                installCandidateModel(dir, File(context.filesDir, "rime"), version) { _, _ -> true }
            }
        } finally {
            staging.deleteRecursively()
        }
        setState(model.id, ModelDownloadState.Complete())
        _installedRevision.update { it + 1 }
    }

    /** Removes the installed copy of [model] (and its files linked into the Rime directory). */
    fun deleteModel(context: Context, model: ModelInfo): Boolean {
        val installed = installedVersionOf(context, model)
        if (model.category == ModelCategory.CANDIDATE && installed != null) {
            for (entry in installed.files) modelDownloadFile(File(context.filesDir, "rime"), entry.name).delete()
        }
        val ok = synchronized(lock) { getModelStorageDir(context, model)?.deleteRecursively() ?: true }
        _downloadStates.update { it - model.id }
        _installedRevision.update { it + 1 }
        return ok
    }

    /** Removes leftovers of interrupted downloads of [model]. */
    fun deleteStoredDownload(context: Context, model: ModelInfo): Boolean =
        File(context.cacheDir, "model-download").listFiles { f -> f.name.startsWith("${model.id}-") }
            .orEmpty().all { it.deleteRecursively() }

    private fun setState(id: String, state: ModelDownloadState) {
        _downloadStates.update { it + (id to state) }
    }
}
