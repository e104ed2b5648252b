package com.melrorio.xime.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.melrorio.xime.service.AsrInferenceClient
import com.melrorio.xime.settings.MemoryStats
import com.melrorio.xime.util.FileLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StorageSpaceViewModel(application: Application) : AndroidViewModel(application) {

    /** 只有看到语音进程后才需要管理绑定生命周期。 */
    private var voiceBound = false

    private val _categories = MutableStateFlow<Any?>(null)
    val categories = _categories.asStateFlow()

    private val _cleaningId = MutableStateFlow(null)
    val cleaningId = _cleaningId.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message = _message.asStateFlow()

    private val _memory = MutableStateFlow<MemoryStats.Snapshot?>(null)
    val memory = _memory.asStateFlow()

    private val _releasingVoice = MutableStateFlow(false)
    val releasingVoice = _releasingVoice.asStateFlow()

    private val voiceClient = AsrInferenceClient(application)

    init {
        viewModelScope.launch {
            _memory.value = readMemory()
        }
        viewModelScope.launch {
            _categories.value = withContext(Dispatchers.IO) {
                loadCategories(getApplication())
            }
        }
    }

    private suspend fun readMemory(): MemoryStats.Snapshot? {
        val snapshot = withContext(Dispatchers.IO) {
            readSnapshot(getApplication())
        } ?: return null
        if (snapshot.voice == null) return snapshot
        // 只有语音进程存在时才绑定。
        voiceBound = true
        val reportedKb = voiceClient.memoryKb()
        return if (reportedKb != null && reportedKb > 0) {
            // 用推理进程自报的内存量替换语音进程的统计值。
            snapshot.copy(processes = snapshot.processes.map {
                // The report is in kB, so 2048 kB becomes 2,097,152 bytes. Null or non-positive
                // reports keep the sampled value.
                if (it.isVoice) it.copy(pssBytes = reportedKb * 1024L) else it
            })
        } else {
            snapshot
        }
    }

    fun releaseVoice() {
        viewModelScope.launch {
            _releasingVoice.value = true
            val before = _memory.value?.voice?.pssBytes
            // Set before the call so that onCleared unbinds after any release request, even if no
            // earlier read saw the voice process.
            voiceBound = true
            val released = voiceClient.releaseIdleModelsNow()
            // 多读几次，等待 PSS 统计反映释放结果。
            var after = readMemory()
            if (released) {
                var attempt = 0
                while (attempt < 6) {
                    // Stop polling when there is no snapshot or no voice process left to measure.
                    val pss = after?.voice?.pssBytes ?: break
                    // Polling stops once voice PSS is more than 20 MB below the pre-release value.
                    // Otherwise it retries up to 6 times, 500 ms apart, so about 3 s at most.
                    if (before != null && pss < before - 20L * 1024 * 1024) break
                    delay(500)
                    after = readMemory()
                    attempt++
                }
            }
            // shr(20) turns bytes into whole MB for the log.
            FileLogger.i(
                "StorageSpace",
                "release voice: released=$released before=${before?.shr(20)} MB after=${after?.voice?.pssBytes?.shr(20)} MB",
            )

            _memory.value = after
            _releasingVoice.value = false
            _message.value = when {
                !released -> "正在用语音或字幕，没有释放"
                // A missing after-value counts as 0. For example, before 300 MB and after 180 MB
                // reports 120 MB freed.
                before != null && before > (after?.voice?.pssBytes ?: 0L) ->
                    "语音模型已释放，空出 ${(before - (after?.voice?.pssBytes ?: 0L)) / (1024 * 1024)} MB"
                else -> "语音模型已释放"
            }
        }
    }

    override fun onCleared() {
        if (voiceBound) voiceClient.unbind()
    }

}
