/*
 * Sends the picked words either to another app through the system share sheet or to a contribution
 * server as a gzipped POST. Both paths first write the words to a file with writePicked on the IO
 * dispatcher. Both report failures in a snackbar and reset busy in finally;
 * DictContributeRunAction sets busy before launching them. Cancellation is rethrown untouched.
 */
package com.melrorio.xime.ui.settings

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.melrorio.xime.settings.DictContribution
import com.melrorio.xime.settings.DictContribution.Loaded
import com.melrorio.xime.settings.DictContributionRules.Word
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.util.FileLogger
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class DictContributeShareTask(
    private val app: Context,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
    private val picked: java.util.ArrayList<Word>,
    private val loaded: MutableState<Loaded?>,
    private val busy: MutableState<Boolean>,
) {
    suspend fun share() {
        try {
            // The returned file must lie under a path exposed by the FileProvider with authority
            // packageName.fileprovider, otherwise getUriForFile throws and the failure snackbar is
            // shown.
            val file = withContext(Dispatchers.IO) { writePicked(app, picked, loaded) }
            val uri = FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Setting clipData as well as EXTRA_STREAM lets the read grant reach the app
                // chosen in the chooser.
                clipData = ClipData.newRawUri(null, uri)
            }
            context.startActivity(Intent.createChooser(send, "分享词库"))
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            FileLogger.e("DictContribute", "share failed", e)
            snackbarHostState.showSnackbar(UiTexts.text(context, "分享失败：${e.message ?: "未知错误"}"))
        } finally {
            busy.value = false
        }
    }

    suspend fun upload() {
        val result = try {
            withContext(Dispatchers.IO) { uploadPicked() }
            "已上传 ${picked.size} 个词"
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            FileLogger.e("DictContribute", "upload failed", e)
            "上传失败：${e.message ?: "未知错误"}"
        } finally {
            // Busy is cleared before the snackbar because showSnackbar suspends until the message
            // is dismissed; clearing it afterwards would keep the rows disabled for that whole
            // time.
            busy.value = false
        }
        snackbarHostState.showSnackbar(UiTexts.text(context, result))
    }

    /**
     * Blocking, so it is only called inside withContext(Dispatchers.IO). Each failed check throws
     * IllegalStateException through error, and upload turns that into the failure message.
     */
    private fun uploadPicked() {
        val file = writePicked(app, picked, loaded)
        val consent = app.getSharedPreferences("dict_contribute", Context.MODE_PRIVATE)
            .getBoolean("consent", false)
        // Consent is checked again here, after the file is written, so no request is built without
        // the stored flag even when a caller skips DictContributeStartAction.
        if (!consent) error("还没同意")
        val raw = file.readBytes()
        // Compression happens in memory and the cap applies to the compressed bytes, so a 3 MiB
        // file that gzips to 900 KiB still uploads.
        val gz = ByteArrayOutputStream().also { bos ->
            GZIPOutputStream(bos).use { it.write(raw) }
        }.toByteArray()
        // Uploads are capped at 1 MiB after compression.
        if (gz.size > 1048576L) error("文件太大，请改用分享")
        val request = Request.Builder()
            .url("https://dict-contribute.example/upload")
            .header("User-Agent", "CyIME/1.15.108")
            .header("X-CyIME-Writer", DictContribution.contributorId(app))
            .header("X-CyIME-Format", "cyime-dict-contribute/1")
            .post(gz.toRequestBody("application/gzip".toMediaType()))
            .build()
        val client = DictContribution.client
        // use closes the response even when error throws inside the block.
        client.newCall(request).execute().use { response ->
            val json = runCatching { JSONObject(response.body.string()) }.getOrNull()
            // All four conditions must hold: a 2xx status, a JSON body, ok true and a count of at
            // least 1. For example, HTTP 200 with ok true and count 0 still fails.
            if (!response.isSuccessful || json == null || !json.optBoolean("ok") || json.optInt("count", 0) < 1) {
                // The server's non-blank error text is used when present; otherwise the message
                // carries the HTTP status code.
                error(json?.optString("error").takeIf { !it.isNullOrBlank() } ?: "上传未获确认（${response.code}）")
            }
        }
    }
}
