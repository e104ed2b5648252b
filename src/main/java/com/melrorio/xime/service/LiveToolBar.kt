/*
 * Runs a live translation panel inside the input method: panel text is sent to a tool plugin, and
 * the plugin's first candidate is mirrored into the host field as composing text. onTextChanged
 * waits 600 ms before calling run. run polls getPanelState on a one-thread dispatcher every 150 ms
 * until loading ends or 30 s pass. settle and close then finish the composing text. Each cancel
 * raises seq, so every older scheduled or polling round drops out at its next check. A separate
 * collector turns model download snapshots into averaged panel progress and retranslates when a
 * watched download ends.
 */
package com.melrorio.xime.service

import android.os.SystemClock
import android.widget.Toast
import com.melrorio.xime.model.ModelDownloadState
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.PluginNetworkAuthHelper
import com.melrorio.xime.plugin.core.api.ToolPlugin
import com.melrorio.xime.plugin.core.security.PluginErrorLog
import com.melrorio.xime.translate.OfflineTranslation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * LiveTranslate（LIVE 显示模式）工具面板的 IME 驱动。
 *
 * 正文由本类管理：临时译文以 composing 形式写入（[write]），收敛走 [settle]，关闭走 [close]。
 * 键入静默 600ms 后发起一轮翻译（[run]），轮询插件面板状态直至结果落定或超时。
 *
 * 并发：`seq` 只增不减，兼作「已取消」标记；协程只检查自己的代号是否仍是最新。
 * 插件调用在单线程 IO 通道 [lane] 上串行执行，不卡主线程。
 */
internal class LiveToolBar(private val service: XimeInputMethodService) {

  /** 单线程 IO 通道：插件调用按顺序串行执行。 */
  private val lane: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)

  /** 当前写到光标处的临时译文；不是提交完成事实。 */
  private var written = ""

  /** 当前暂停中的翻译计划。 */
  private var pauseJob: Job? = null

  /** 当前正在进行的翻译请求。 */
  var runJob: Job? = null

  /** 当前模型下载监听；关闭面板时取消。 */
  private var downloadWatch: Job? = null

  /** 请求代号：只增不减；代号自身就是终止标记，不用 work != null。 */
  var seq = 0

  /** 工具面板当前 turn 的输入源，不等于已经写入输入框的临时译文。 */
  var source = ""

  /** 已成功产出译文的源文本，用于判断提交时能否收敛输入栏。 */
  var doneFor: String? = null

  /**
   * Set by run when authorization fails, and run returns at once while it is true; only
   * onTextChanged and close clear it.
   */
  private var blocked = false
  /**
   * Message of the last toasted plugin error, so a repeat of the same message is not toasted
   * again.
   */
  private var lastError: String? = null
  private var lastWriteAt = 0L

  /** 只在面板可见时排队消费模型下载变化，并把模型聚合进度同步给按钮。 */
  fun watchModelDownloads(
    scope: CoroutineScope,
    previousSnapshot: Ref.ObjectRef<Map<String, Int>?>,
  ) {
    // Cancels the prior collector so that only one watcher per instance updates the baseline.
    downloadWatch?.cancel()
    downloadWatch = scope.launch(Dispatchers.Main.immediate) {
      translateModelIds.previousModelDownloads(previousSnapshot).collect { snapshot ->
        val previous = previousSnapshot.element
        // The baseline advances even while the panel is closed, so reopening compares only against
        // later changes.
        previousSnapshot.element = snapshot
        if (!isOpen()) return@collect
        // Averages only models that are downloading: 40 and 80 give 60, so 0.6; when none are
        // downloading the result is null and progress is hidden.
        val values = translateModelIds.mapNotNull { snapshot[it]?.takeIf { progress -> progress >= 0 } }
        setDownloadProgress(
          if (values.isEmpty()) null else values.average().toFloat() / 100f,
        )
        // The first snapshot has no baseline, so no refresh or completion check is made.
        if (previous == null) return@collect
        refreshBar()
        // Models that were at a percent before and are now -1 have left the downloading state, for
        // example {a: 95} becoming {a: -1}.
        val completed = previous
          .filterValues { it >= 0 }
          .filterKeys { snapshot[it] == -1 }
        if (completed.isNotEmpty()) retranslate()
        // Holds the collector for 300 ms after each handled snapshot, which spaces out refreshes.
        delay(300)
      }
    }
  }

  /** 行粒度的工具面板刷新：只拉 state 画 UI，绝不把译文写进输入框。 */
  private suspend fun refreshBar() {
    val pid = service.uiState.value.toolPanelPluginId
    val toolPlugin = ExtensionManager.getPluginById(pid) as? ToolPlugin ?: return
    // A plugin exception becomes null here, and the refresh is then skipped.
    val snap = withContext(lane) { runCatching { toolPlugin.getPanelState(source) }.getOrNull() } ?: return
    // Rechecked after the suspension, because the panel may have closed or switched plugin
    // meanwhile.
    if (!isOpen() || service.uiState.value.toolPanelPluginId != pid) return
    snap.ui?.takeIf { it != service.uiState.value.toolPanelUiNodes }?.let {
      service.uiState.value = service.uiState.value.copy(toolPanelUiNodes = it)
    }
  }

  /** 候选返回时防"旧轮串台"——seq 只增不减，因此代号相同就是仍是最新。 */
  private fun isCurrent(mine: Int, epoch: Long): Boolean =
    mine == seq && isOpen() &&
      service.uiState.value.toolPanelInputFocused &&
      service.uiState.value.toolPanelRequestEpoch == epoch

  /** 丢弃暂停计划和进行中的请求，并让旧请求代号失效。 */
  fun cancel() {
    pauseJob?.cancel()
    pauseJob = null
    runJob?.cancel()
    runJob = null
    // Any coroutine still holding the old value now fails its mine == seq check.
    seq++
  }

  /** 面板关闭：取消计划，finish 临时写入，清空本轮状态。 */
  fun close() {
    cancel()
    downloadWatch?.cancel()
    downloadWatch = null
    setDownloadProgress(null)
    // Finishing composition leaves the written translation in the field rather than removing it.
    if (written.isNotEmpty()) {
      service.currentInputConnection?.finishComposingText()
    }
    written = ""
    source = ""
    doneFor = null
    blocked = false
  }

  /** 面板可见且处于 LIVE 显示模式。 */
  fun isOpen(): Boolean {
    val state = service.uiState.value
    return state.toolPanelVisible && state.toolPanelDisplay == "LIVE"
  }

  /** 键入中：静默 600ms 后再发起翻译；期间的新输入会取消旧计划。 */
  fun onTextChanged(input: String) {
    // Repeated identical input does not restart a round.
    if (!isOpen() || input == source) return
    source = input
    // Cancel runs before mine is read, so mine equals the freshly raised seq.
    cancel()
    doneFor = null
    blocked = false
    // Blank input clears the composing text instead of translating.
    if (input.isBlank()) {
      write("")
      setLoading(false)
      return
    }
    val mine = seq
    pauseJob = service.serviceScope.launch {
      delay(600)
      // Also drops the round if another cancel raised seq during the wait.
      if (mine != seq) return@launch
      run(input, finish = false, mine = mine)
    }
  }

  /** 重新翻译当前输入（例如模型下载完成后）。 */
  fun retranslate() {
    if (!isOpen() || !service.uiState.value.toolPanelInputFocused) return
    cancel()
    doneFor = null
    // seq was just raised by cancel, so this round is the newest.
    if (source.isNotBlank()) run(source, finish = false, mine = seq)
  }

  /**
   * 翻译一轮：把输入交给插件并触发生成，再轮询面板状态（最长 30 秒），
   * 把首个候选写入输入栏；[finish] 为真且本轮已产出译文时收敛输入栏。
   */
  fun run(input: String, finish: Boolean, mine: Int) {
    if (blocked) return
    val pid = service.uiState.value.toolPanelPluginId
    if (!PluginNetworkAuthHelper.ensureAuthorized(service, pid)) {
      // Rounds are skipped after authorization fails until new input arrives or the panel closes.
      blocked = true
      return
    }
    // If the request epoch changes mid-round, isCurrent rejects every later snapshot.
    val epoch = service.uiState.value.toolPanelRequestEpoch
    val startedAt = System.currentTimeMillis()
    setLoading(true)
    runJob = service.serviceScope.launch {
      val toolPlugin = ExtensionManager.getPluginById(pid) as? ToolPlugin ?: run {
        setLoading(false); return@launch
      }
      // Failures in input or generate are swallowed; polling still starts and reports whatever
      // state the plugin gives.
      withContext(lane) {
        runCatching {
          toolPlugin.onPanelInput(input)
          toolPlugin.onPanelAction("generate")
        }
      }
      // The deadline uses uptime. startedAt uses wall-clock time because it is compared with error
      // timestamps.
      val timeout = SystemClock.uptimeMillis() + 30_000L
      var state = withContext(lane) { runCatching { toolPlugin.getPanelState(input) }.getOrNull() }
      while (true) {
        // A stale round returns without touching loading, because the newer round owns that flag.
        if (!isCurrent(mine, epoch)) return@launch
        val snap = state ?: run {
          setLoading(false); return@launch
        }
        // Keeps the previous UI nodes when the snapshot carries none.
        service.uiState.value = service.uiState.value.copy(
          toolPanelLoading = snap.loading,
          toolPanelUiNodes = snap.ui ?: service.uiState.value.toolPanelUiNodes,
        )
        val text = snap.items.firstOrNull()?.text.orEmpty()
        // While loading, an empty candidate does not wipe earlier partial text. After loading
        // ends, empty text clears the field.
        if (text.isNotEmpty() || !snap.loading) {
          write(text)
        }
        if (!snap.loading) {
          if (text.isNotEmpty()) {
            doneFor = input
          } else {
            // Shows a toast only for an error logged after this round began, with a message that
            // differs from the last one toasted.
            PluginErrorLog.getLastError(pid)
              ?.takeIf {
                !it.message.isNullOrEmpty() && it.timestamp >= startedAt && it.message != lastError
              }
              ?.also { error ->
                lastError = error.message
                Toast.makeText(service, error.message, Toast.LENGTH_LONG).show()
              }
          }
          break
        }
        // On timeout doneFor stays null, so a finishing round will not settle.
        if (SystemClock.uptimeMillis() > timeout) {
          setLoading(false)
          break
        }
        // At 150 ms per poll, a 30 s round makes about 200 polls.
        delay(150)
        state = withContext(lane) { runCatching { toolPlugin.getPanelState(input) }.getOrNull() }
      }
      // Settles only when this same input produced a translation and the round is still current.
      if (finish && isCurrent(mine, epoch) && doneFor == input) {
        settle()
      }
    }
  }

  companion object {
    /** 离线翻译各方向所用的模型 id。 */
    private val translateModelIds = OfflineTranslation.directions.map { it.modelId }.toSet()
  }

  fun setDownloadProgress(progress: Float?) {
    // Writes only on change to avoid redundant state emissions; null hides the progress.
    if (service.uiState.value.toolPanelDownloadProgress != progress) {
      service.uiState.value =
        service.uiState.value.copy(toolPanelDownloadProgress = progress)
    }
  }

  private fun setLoading(loading: Boolean) {
    if (service.uiState.value.toolPanelLoading != loading) {
      service.uiState.value = service.uiState.value.copy(toolPanelLoading = loading)
    }
  }

  /**
   * Finishes composition, ends the turn and clears the panel's input view.
   */
  fun settle() {
    if (written.isNotEmpty()) {
      service.currentInputConnection?.finishComposingText()
    }
    written = ""
    doneFor = null
    // source is reset before the view is cleared, so a following onTextChanged("") returns at its
    // input == source check.
    source = ""
    service.toolPanelInputView?.setText("")
  }

  private fun write(text: String) {
    if (text == written) return
    // A missing admission or one the readiness check rejects closes the panel instead of writing.
    if (!service.inputReadiness.accepts(service.toolPanelAdmission ?: run {
        service.closeToolPanel()
        return
      })
    ) {
      service.closeToolPanel()
      return
    }
    val ic = service.currentInputConnection ?: return
    lastWriteAt = SystemClock.uptimeMillis()
    // Replaces the current composing region and places the cursor after the new text.
    ic.setComposingText(text, 1)
    // Updated only after a real write, so a write skipped for lack of a connection is retried on
    // the next identical text.
    written = text
  }
}

/**
 * The download progress of these models (percent while one downloads, -1 otherwise), each time it
 * differs from the [previous] snapshot taken.
 */
internal fun Set<String>.previousModelDownloads(previous: Ref.ObjectRef<Map<String, Int>?>): Flow<Map<String, Int>> =
  ModelManager.downloadStates
    .map { states -> associateWith { id -> (states[id] as? ModelDownloadState.Downloading)?.let { (it.progress * 100f).toInt() } ?: -1 } }
    .distinctUntilChanged()
    .filter { it != previous.element }
