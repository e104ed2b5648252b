/*
 * Holds four suspend bodies, and the private kind code set by each constructor picks which one
 * invokeSuspend runs. Kinds 0 and 2 collect snapshot flows over the caption turn list and pass
 * them to CaptionChatFollowCollector. Kind 1 uninstalls a schema in three steps: it plans a new
 * shared file registry, applies the file changes, then saves, rolling back the files, registry and
 * manifest if anything fails. Kind 3 fetches and installs a market schema, then writes the outcome
 * into the view model's UI state. Each constructor fills only the lateinit fields its own branch
 * reads.
 */
package com.melrorio.xime.ui.caption

import android.content.Context
import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import com.melrorio.xime.rime.SchemaChangeApplier
import com.melrorio.xime.settings.InstallResult
import com.melrorio.xime.settings.MarketSchemeItem
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SchemaManifestManager
import com.melrorio.xime.settings.UninstallResult
import com.melrorio.xime.viewmodel.SchemaMarketViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** 字幕列表的滚动跟随、方案卸载与方案市场更新所用的挂起块。 */
class CaptionChatLambda private constructor(private val kind: Int) {
    /**
     * Fields read by kinds 0 and 2. A branch reading a lateinit field its constructor did not set
     * would throw.
     */
    private lateinit var listState: LazyListState
    private var turns: List<*>? = null
    private lateinit var following: MutableState<Boolean>
    private lateinit var touching: MutableState<Boolean>
    private lateinit var lastTouch: MutableLongState
    private var count: Int = 0
    private lateinit var scope: CoroutineScope
    private lateinit var glide: MutableState<Boolean>

    /**
     * Fields read by kind 1 (uninstall).
     */
    private lateinit var schemaId: String
    private lateinit var context: Context

    /**
     * Fields read by kind 3 (market install).
     */
    private lateinit var model: SchemaMarketViewModel
    /**
     * Null means the branch uses the version selected for this scheme in the UI state.
     */
    private var requestedVersion: String? = null
    private lateinit var item: MarketSchemeItem

    /**
     * Builds kind 0. turns must be an ArrayList because that branch casts it back to one.
     */
    constructor(
        listState: LazyListState,
        turns: ArrayList<*>,
        following: MutableState<Boolean>,
        touching: MutableState<Boolean>,
        lastTouch: MutableLongState,
        count: Int,
        scope: CoroutineScope,
        glide: MutableState<Boolean>,
    ) : this(0) {
        this.listState = listState
        this.turns = turns
        this.following = following
        this.touching = touching
        this.lastTouch = lastTouch
        this.count = count
        this.scope = scope
        this.glide = glide
    }

    /**
     * Builds kind 1, which uninstalls schemaId.
     */
    constructor(schemaId: String, context: Context) : this(1) {
        this.schemaId = schemaId
        this.context = context
    }

    /**
     * Builds kind 2. A null turns makes the branch return Unit without collecting anything.
     */
    constructor(
        turns: List<*>?,
        following: MutableState<Boolean>,
        touching: MutableState<Boolean>,
        lastTouch: MutableLongState,
        count: Int,
        scope: CoroutineScope,
        glide: MutableState<Boolean>,
        listState: LazyListState,
    ) : this(2) {
        this.turns = turns
        this.following = following
        this.touching = touching
        this.lastTouch = lastTouch
        this.count = count
        this.scope = scope
        this.glide = glide
        this.listState = listState
    }

    /**
     * Builds kind 3. version may be null; see requestedVersion.
     */
    constructor(model: SchemaMarketViewModel, version: String?, item: MarketSchemeItem) : this(3) {
        this.model = model
        this.requestedVersion = version
        this.item = item
    }

    /**
     * Dispatches on kind. The else arm handles kind 3.
     */
    suspend fun invokeSuspend(): Any? = when (kind) {
        0 -> {
            val listState = listState
            val turns = this.turns as ArrayList<*>
            // Emits a new pair whenever the turn count or the list's total item count changes.
            // collect suspends for as long as the flow runs.
            snapshotFlow { turns.size to listState.layoutInfo.totalItemsCount }
                .collect(CaptionChatFollowCollector(following, touching, lastTouch, count, scope, glide, listState, 0))
        }

        2 -> {
            val turns = this.turns
            if (turns != null) {
                // Only the turn count is observed here. The collector receives flag 1 instead of
                // 0.
                snapshotFlow { turns.size }
                    .collect(CaptionChatFollowCollector(following, touching, lastTouch, count, scope, glide, listState, 1))
            }
            Unit
        }

        1 -> {
            val self = schemaId
            val context = this.context
            // The builtin schema is refused before any registry or file access.
            if (self == "builtin") return UninstallResult("内置方案不可卸载")
            val manifest = SchemaManifestManager.loadManifest(context, self)
                ?: return UninstallResult("方案清单不存在")

            val manager = SchemaManifestManager
            // The outer catch turns any failure, including the one rethrown after rollback, into a
            // failed UninstallResult.
            try {
                val registry = SchemaManifestManager.loadRegistry(context)
                // The registry is copied as a string because fileCache entries are changed in
                // place below. The rollback needs the untouched original.
                val registrySnapshot = registry.toString()
                val fileCache = registry.optJSONObject("files") ?: JSONObject()
                val claimedFiles = manifest.optJSONObject("files") ?: JSONObject()

                // 第一遍：决定每个文件恢复成什么
                val restored = linkedMapOf<String, String?>() // rel -> previous sha, null = 原本无
                val backups = linkedMapOf<String, String?>() // rel -> 改动前留存的版本 sha，用于回滚
                // Claimed files with no registry entry are skipped. Files that no branch adds to
                // restored are never touched on disk.
                for (rel in claimedFiles.keys()) {
                    val entry = fileCache.optJSONObject(rel) ?: continue
                    val target = manager.safeTarget(SchemaManager.getRimeDir(context), rel)
                    // Removes this schema from the file's claimers; for example ["a", self]
                    // becomes ["a"].
                    val remainingClaims = manager.jsonArrayToList(entry.optJSONArray("claimedBy") ?: JSONArray()) - self
                    // Copies each history entry without this schema's claim and drops entries
                    // nobody else still claims. The originals stay intact because each kept entry
                    // is a copy made from its string.
                    val remainingHistory = (entry.optJSONArray("previous") ?: JSONArray())
                        .let { arr -> mutableListOf<JSONObject>().apply { for (i in 0 until arr.length()) add(arr.getJSONObject(i)) } }.let { hist ->
                            // 切掉本方案在历史版本里的 claimedBy
                            hist.mapNotNull { obj ->
                                val claims = manager.jsonArrayToList(obj.optJSONArray("claimedBy") ?: JSONArray()) - self
                                if (claims.isEmpty()) null
                                else JSONObject(obj.toString()).apply { put("claimedBy", JSONArray(claims)) }
                            }.toMutableList()
                        }
                    // True when the file on disk no longer matches the hash in the registry,
                    // meaning it was changed after installation.
                    val diskIsNonUserStock = target.isFile &&
                        manager.fileSha256(target) != entry.optString("sha256")
                    when {
                        // User data and changed files stay on disk. They gain the "__local__"
                        // claim, and the stored hash is updated to match the disk content.
                        manager.isUserDataFile(rel) || diskIsNonUserStock -> {
                            entry.put("claimedBy", JSONArray(remainingClaims + "__local__"))
                            entry.put("previous", JSONArray(remainingHistory))
                            if (target.isFile) entry.put("sha256", manager.fileSha256(target))
                        }
                        // Other schemas still claim the file, so it stays as it is.
                        remainingClaims.isNotEmpty() -> {
                            entry.put("claimedBy", JSONArray(remainingClaims))
                            entry.put("previous", JSONArray(remainingHistory))
                        }
                        // Brings back the newest history entry: for history [v1, v2], v2 is
                        // restored and its previous becomes [v1]. A missing or corrupt stored copy
                        // throws here, before any file is changed.
                        remainingHistory.isNotEmpty() -> {
                            val restoredEntry = remainingHistory.removeAt(remainingHistory.lastIndex)
                            val prevSha = restoredEntry.getString("sha256")
                            val versionFile = manager.versionFile(context, prevSha)
                            if (!versionFile.isFile || manager.fileSha256(versionFile) != prevSha) {
                                throw IllegalStateException("恢复文件缺失: $rel")
                            }
                            restored[rel] = prevSha
                            restoredEntry.put("previous", JSONArray(remainingHistory))
                            fileCache.put(rel, restoredEntry)
                        }
                        else -> {
                            // Nobody claims the file and it has no history, so it is marked for
                            // deletion and its registry entry is removed.
                            restored[rel] = null
                            fileCache.remove(rel)
                        }
                    }
                }

                var restoredCount = 0
                try {
                    // 第二遍：执行文件操作
                    for ((rel, prevSha) in restored) {
                        val target = manager.safeTarget(SchemaManager.getRimeDir(context), rel)
                        // Saves the current disk content to the version store first so the
                        // rollback can restore it. Null records that no file existed.
                        backups[rel] = if (target.isFile) manager.keepVersion(context, target) else null
                        if (prevSha == null) {
                            // Successful deletions and restored copies both add to restoredCount.
                            if (target.exists() && target.delete()) restoredCount++
                        } else {
                            target.parentFile.mkdirs()
                            manager.versionFile(context, prevSha).copyTo(target, overwrite = true)
                            restoredCount++
                        }
                    }

                    // The registry is saved and the manifest deleted only after every file
                    // operation has succeeded.
                    registry.put("files", fileCache)
                    manager.saveRegistry(context, registry)
                    manager.deleteManifest(context, self)
                    // 清掉被删除文件的 build 产物
                    val buildRemoved = manager.removeBuildArtifacts(
                        SchemaManager.getRimeDir(context),
                        restored.filterValues { it == null }.keys
                    )
                    if (buildRemoved > 0) {
                        Log.i("SchemaManifestManager", "Removed $buildRemoved build artifacts of $self")
                    }
                    UninstallResult(
                        "已卸载，其他模式与个人配置已保留",
                        restoredFiles = restoredCount,
                        needsDeploy = true
                    )
                } catch (e: Exception) {
                    // 回滚：还原已改动的文件、注册表与清单
                    for ((rel, backupSha) in backups) {
                        val target = manager.safeTarget(SchemaManager.getRimeDir(context), rel)
                        if (backupSha == null) {
                            target.delete()
                        } else {
                            manager.versionFile(context, backupSha).copyTo(target, overwrite = true)
                        }
                    }
                    manager.saveRegistry(context, JSONObject(registrySnapshot))
                    manager.saveManifest(context, self, manifest)
                    throw e
                }
            } catch (e: Exception) {
                Log.e("SchemaManifestManager", "uninstall failed for $self", e)
                UninstallResult("卸载失败: ${e.message}")
            }
        }

        else -> {
            val self = requestedVersion
            val model = this.model
            val item = this.item
            // Marks this scheme as busy and resets progress before any network work starts.
            model._uiState.update { it.copy(selectedId = item.scheme.id, progress = 0f) }
            // An explicit request takes priority over the UI selection. Both may be null.
            val version = self ?: model._uiState.value.selectedVersions[item.scheme.id]
            val result: InstallResult = withContext(Dispatchers.IO) {
                model.fetchScheme(item, version)
            }
            // Installs only after a successful fetch, so a null deployed means the fetch failed.
            val deployed: InstallResult? = if (!result.success) null else withContext(Dispatchers.IO) {
                model.installScheme(item)
            }
            val ok = deployed?.success == true
            // Picks the version to record: the requested one, else the selected one, else the
            // scheme's resolved or current version. It is null whenever install did not succeed.
            val installedVersion = when {
                !ok -> null
                self != null -> self
                version != null -> version
                else -> item.scheme.resolvedVersion()?.version ?: item.scheme.currentVersion
            }
            // The installed version is saved only on success.
            if (ok) withContext(Dispatchers.IO) {
                model.recordInstalledVersion(item, installedVersion)
            }
            // One state update ends the operation. selectedId and progress are cleared on every
            // outcome.
            model._uiState.update { s ->
                s.copy(
                    downloadedIds = if (ok) s.downloadedIds + item.scheme.id else s.downloadedIds,
                    downloadedVersions = if (installedVersion != null) s.downloadedVersions + (item.scheme.id to installedVersion) else s.downloadedVersions,
                    schemes = s.schemes.map {
                        if (it.scheme.id == item.scheme.id && installedVersion != null) it.copy(
                            installedVersion = installedVersion
                        ) else it
                    },
                    sha256Status = if (result.success || result.sha256Status == false) {
                        s.sha256Status + (item.scheme.id to result.sha256Status)
                    } else {
                        s.sha256Status
                    },
                    selectedId = null,
                    progress = 0f
                )
            }
            if (ok) {
                // Asks SchemaChangeApplier to apply the change only after a successful install.
                SchemaChangeApplier.request(model.context)
            }
            // Message order: hash failure, then any other fetch failure, then success (ok implies
            // deployed is non-null, and unresolved dependencies are appended), then a failed
            // install.
            model.showToast(
                when {
                    !result.success && result.sha256Status == false -> "sha256 校验不通过，文件可能不完整，请重新下载"
                    !result.success -> result.failureReason ?: "下载失败"
                    ok -> "已安装「${item.scheme.name}」，正在应用，稍等就能在键盘上用" +
                        deployed!!.unresolvedDeps.takeIf { it.isNotEmpty() }?.let { "\n依赖未完整：${it.joinToString("、")}" }
                            .orEmpty()
                    else -> "已下载「${item.scheme.name}」但没装上：${deployed?.failureReason ?: "未知原因"}。可到「已安装的方案」页重新安装"
                }
            )
        }
    }
}
