/*
 * Stores the built-in online speech settings in one private SharedPreferences file and turns a PCM
 * recording into text over HTTP speech APIs. config reads and cleans the stored fields, save
 * writes them back and clears the stored status, and migrateFromPlugin copies settings once from
 * an older plugin store. transcribe checks the key, wraps the PCM in a WAV header and picks a
 * route: custom body template, the AsrSupport path, or a URL built by endpoint. It then calls
 * post, retrying a 404 against /chat/completions when allowed. post builds one of five body
 * shapes, maps HTTP and in-body errors through httpError, businessError and serverMessage, and
 * pulls text with a text path, chatText or extractText.
 */
package com.melrorio.xime.speech

import android.app.Application
import android.content.Context
import com.melrorio.xime.plugin.PluginConfigStoreImpl
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SettingsPreferences
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64

/**
 * App 内置的"在线语音"配置：SharedPreferences + OpenAI 兼容转写请求。
 *
 * 调 [transcribe] 转写一段录音。IO 失败或服务端返回错误都走 `Result.failure`。
 *
 * 转写接口基本都是 OpenAI 兼容 — `POST {baseUrl}/audio/transcriptions`，multipart 表单，
 * 带 Bearer 鉴权。本类用 [presets] 把常见厂商的地址/模型默认值预填好，用户不用查文档。
 *
 * 厂商各家返回的字段名略有不同（`text` / `Text` / `transcript` / `Transcript`），
 * 用 [extractText] 兼容几种形态。
 */
object OnlineSpeechApi {

    /**
     * One form-fill default per provider; an empty model, as in the last entry whose URL ends in
     * /tools/asr, means that endpoint is sent no model name.
     */
    data class Preset(val name: String, val url: String, val model: String)

    /** 常见厂商的默认地址和模型，供填表时预选。 */
    val presets = listOf(
        Preset("OpenAI", "https://api.openai.com/v1", "whisper-1"),
        Preset("Groq", "https://api.groq.com/openai/v1", "whisper-large-v3-turbo"),
        Preset("硅基流动", "https://api.siliconflow.cn/v1", "FunAudioLLM/SenseVoiceSmall"),
        Preset("小米 MiMo", "https://api.xiaomimimo.com/v1", "mimo-v2.5-asr"),
        Preset("阿里百炼", "https://dashscope.aliyuncs.com/compatible-mode/v1", "qwen3-asr-flash"),
        Preset(
            "腾讯 TokenHub",
            "https://tokenhub.tencentmaas.com/v1/wand/asrproxy/sync_transcribe",
            "hy-asr-3.0-preview",
        ),
        Preset(
            "火山引擎（豆包）",
            "wss://openspeech.bytedance.com/api/v3/sauc/bigmodel_async",
            "volc.seedasr.sauc.duration",
        ),
        Preset("DeepSeek", "https://api.deepseek.com/v1/tools/asr", ""),
    )

    /**
     * Created on first use and shared by every post call and by the AsrSupport route, so all
     * requests go through one OkHttp client and its connection pool.
     */
    internal val client: OkHttpClient by lazy { OkHttpClient() }

    /** 用户配置的当前快照。密钥、模型、应用 ID 已剥掉空白和零宽字符。 */
    data class Config(
        val baseUrl: String,
        val apiKey: String,
        val model: String,
        /** 火山引擎控制台的"应用 ID"，别家用不到。 */
        val appId: String,
        /**
         * 非空 = 用户在"高级"里给了请求体模板，走自定义模式：
         * base URL 就是完整接口地址，模板里的 `{{audio}}`/`{{model}}`/`{{language}}` 替换后整块发过去。
         */
        val bodyTemplate: String,
        /** 自定义模式下从响应 JSON 取文字的点号路径；留空猜常见字段。 */
        val textPath: String,
    )

    /**
     * Each call rereads preferences, so a Config is a snapshot that later save calls do not
     * change. When no model is stored, the default comes from the raw stored base_url, not the
     * extracted URL: a base ending in /tools/asr (any case, trailing slash allowed) gets "", and
     * every other base gets "whisper-1".
     */
    fun config(context: Context): Config {
        val p = prefs(context)
        /**
         * A pasted line such as "see <url> for details" keeps only the URL; the match stops at
         * whitespace, quotes, angle brackets, parentheses, commas, semicolons and the other listed
         * punctuation. Text with no URL is used trimmed as-is.
         */
        val url = p?.getString("base_url", null)
            // 用户有时把整段文档/命令贴进字段；剥出第一段 URL，
            // 别把剩下的话一路拼进地址。
            ?.let { raw -> URL_IN_TEXT.find(raw)?.value ?: raw.trim() }
            ?.ifBlank { null }
            ?: "https://api.openai.com/v1"
        /**
         * cleanToken removes whitespace and zero-width characters anywhere in the key, not just at
         * its ends.
         */
        val key = cleanToken(p?.getString("api_key", "") ?: "")
        // 没存 model 时给默认：DeepSeek ASR 不需要模型名，其余用 whisper-1。
        val model = p?.getString("model", null)?.let { cleanToken(it) }?.ifBlank { null }
            ?: if (isDeepSeekAsr(p?.getString("base_url", null) ?: "")) "" else "whisper-1"
        /**
         * The template and text path skip cleanToken, so spaces inside the JSON template survive.
         */
        return Config(
            baseUrl = url,
            apiKey = key,
            model = model,
            appId = cleanToken(p?.getString("app_id", "") ?: ""),
            bodyTemplate = p?.getString("body_template", "") ?: "",
            textPath = p?.getString("text_path", "") ?: "",
        )
    }

    /** 当前设置里选定的在线语音引擎是不是本类（id 为 builtin:online_speech）。 */
    fun isSelected(context: Context): Boolean =
        SettingsPreferences.getSttOnlinePluginId(context) == "builtin:online_speech"

    /** 必填就一项：密钥填好即算就绪。默认地址/模型自带。 */
    fun isConfigured(context: Context): Boolean = config(context).apiKey.isNotBlank()

    /**
     * Values are only trimmed here; cleanToken runs again on the next config read. Removing
     * "status" makes status fall back to its computed text until a new status is stored.
     */
    fun save(context: Context, config: Config) {
        prefs(context)?.edit()
            ?.putString("base_url", config.baseUrl.trim())
            ?.putString("api_key", config.apiKey.trim())
            ?.putString("model", config.model.trim())
            ?.putString("app_id", config.appId.trim())
            ?.putString("body_template", config.bodyTemplate.trim())
            ?.putString("text_path", config.textPath.trim())
            ?.remove("status")
            ?.apply()
    }

    /**
     * A stored status wins; otherwise the text depends on isConfigured, which rereads the whole
     * config.
     */
    fun status(context: Context): String = prefs(context)?.getString("status", null)
        ?: if (isConfigured(context)) "未测试" else "未填写密钥"

    private fun prefs(context: Context) =
        (context.applicationContext ?: context).getSharedPreferences("online_speech_api", Context.MODE_PRIVATE)

    /**
     * 一次性把旧在线语音插件的配置迁到本类；迁过一次就打标记，之后不再动。
     */
    fun migrateFromPlugin(context: Context) {
        val prefs = prefs(context) ?: return
        // Once the flag is set, this method does nothing. The early returns here and for a
        // non-Application context leave the flag unset, so a later call can still migrate.
        if (prefs.getBoolean("plugin_migrated", false)) return
        val app = context.applicationContext as? Application ?: return
        try {
            val pluginStore = PluginConfigStoreImpl(
                app,
                "com.melrorio.xime.plugin.online_asr",
            )
            val key = pluginStore.get("apiKey")?.trim().orEmpty()
            // Copies only when the plugin had a key and the built-in settings have none, so an
            // existing built-in key is never overwritten.
            if (key.isNotEmpty() && !isConfigured(context)) {
                val base = pluginStore.get("baseUrl")?.trim().orEmpty()
                    .ifEmpty { "https://api.openai.com/v1" }
                val model = pluginStore.get("model")?.trim().orEmpty().ifEmpty { "whisper-1" }
                // App id, template and text path start empty; save also clears any stored status.
                save(context, Config(base, key, model, "", "", ""))
            }
            // 语音选定也跟着走：原本选的是旧插件 id，搬完了要重指向新内置 id。
            val selected = SettingsPreferences
                .getSttOnlinePluginId(context)
            // Defaults to true when never stored, so a user with no stored choice counts as using
            // local recognition and is not moved by the default-chain rule.
            val useLocal = SettingsPreferences
                .getPrefsPublic(context).getBoolean("stt_use_local", true)
            // 原本没显式选、也没走本机识别的用户也搬一次。
            val defaultChain = selected.isNullOrBlank() && !useLocal
            // isConfigured is checked after the possible save, so the selection moves when either
            // the old plugin or the built-in settings supplied a key.
            if (isConfigured(context) &&
                (selected == "com.melrorio.xime.plugin.online_asr" ||
                    defaultChain)
            ) {
                SettingsPreferences
                    .setSttOnlinePluginId(context, "builtin:online_speech")
            }
        } catch (_: Throwable) {
            // 插件配置读取任何一环失败都不能把整个输入法拉垮，吞掉。
        }
        // 失败/就绪都打 flag，避免每次启动都重试。
        prefs.edit().putBoolean("plugin_migrated", true).apply()
    }

    /**
     * 转写一段 16kHz 16bit 小端单声道 PCM（不带 wav 头）。
     * 请求同步执行，调用方自行放到后台线程。
     *
     * 客户端只拦密钥为空或夹了不可打印字符的情况；其余交给服务端裁决，把它的
     * 原话回给用户（400/401/404/413/429）。空文本返回空串。
     */
    fun transcribe(context: Context, pcm: ByteArray, language: InputLanguage): Result<String> = runCatching {
        // Every branch uses this one config snapshot. Through the recoverCatching at the end, any
        // IOException becomes a connection-failure message that keeps the cause. HttpFailure and
        // require failures pass through unchanged.
        val cfg = config(context)
        val key = cfg.apiKey
        val base = cfg.baseUrl
        // The check after this one allows only '!'..'~', which is printable ASCII without space.
        // Any other character left after cleanToken fails, including non-ASCII letters.
        require(key.isNotBlank()) { "未填写密钥" }
        // 粘贴密钥最常见的失败：夹进换行或其他不可打印字符。
        require(key.all { it in '!'..'~' }) { "密钥里有多余的文字，请重新粘贴密钥" }
        // 自定义模板模式：base URL 即完整接口，不拼 /audio/transcriptions，
        // 也不回落 chat/completions。
        if (cfg.bodyTemplate.isNotBlank()) {
            // In template mode the base is the full URL, and any HTTP failure, 404 included,
            // propagates with no fallback.
            return@runCatching post(base, cfg, wav(pcm), language)
        }
        // This route gets the raw PCM rather than WAV and skips endpoint and the 404 fallback;
        // httpError is passed in for its error text.
        if (AsrSupport.isVolcengine(base)) return@runCatching AsrSupport.transcribe(client, cfg.baseUrl, cfg.appId, cfg.apiKey, cfg.model, pcm, ::httpError)
        val url = endpoint(base, cfg.model)
        // The WAV bytes are built once and reused if the fallback request runs.
        val audio = wav(pcm)
        try {
            post(url, cfg, audio, language)
        } catch (first: HttpFailure) {
            // A server that says the model does not exist gets an immediate model-name error,
            // without trying the fallback URL.
            if (first.modelMissing) throw IllegalStateException("模型名不对（404）：${cfg.model}" + first.detail?.let { "（$it）" }.orEmpty())
            // 只在 404 且地址/模型不像 chat-audio 时，再探一次 chat/completions 端点。
            val fallback = (
                if (first.code == 404 && !isChatAudio(cfg.baseUrl, cfg.model)) {
                    // Example: base "…/v1" with model "whisper-1" gets a 404 at
                    // "…/v1/audio/transcriptions" and is retried at "…/v1/chat/completions". A
                    // base that already names an endpoint, or matches isTokenHub or isDeepSeekAsr,
                    // yields null and rethrows the first failure.
                    cfg.baseUrl.trim().trimEnd('/').takeIf {
                        !isTokenHub(it) && !isDeepSeekAsr(it) &&
                            !it.endsWith("/audio/transcriptions") && !it.endsWith("/chat/completions")
                    }?.let { it + "/chat/completions" }
                } else {
                    null
                }
                ) ?: throw first
            try {
                post(fallback, cfg, audio, language)
            } catch (second: HttpFailure) {
                // A non-404 on the retry surfaces as-is; a second 404 reports both tried URLs plus
                // the first server detail.
                if (second.code != 404) throw second
                throw IllegalStateException("接口地址或模型名不对（404）：试过 ${first.url} 和 ${second.url}" + first.detail?.let { "（$it）" }.orEmpty())
            }
        }
    }.recoverCatching { e ->
        throw if (e is IOException) IllegalStateException("连不上服务器", e) else e
    }

    /**
     * 发一次请求并取出转写文字：自定义模板、TokenHub、chat-audio、DeepSeek 或 multipart 转写接口。
     * 非 2xx 抛 [HttpFailure]，让调用方按 model/404 对症下药；
     * 200 里夹带的业务错误由 [businessError] 识别后抛出。
     */
    private fun post(url: String, cfg: Config, audio: ByteArray, language: InputLanguage): String {
        val textPath = cfg.textPath
        // Chat mode is decided by URL suffix, so an endpoint-built chat URL and the fallback URL
        // both get the chat body and the extra api-key header.
        val chatFallback = url.endsWith("/chat/completions")
        // Branch order sets priority: template, then isTokenHub, then chat URL, then
        // isDeepSeekAsr, then the generic multipart form.
        val body: RequestBody = if (cfg.bodyTemplate.isNotBlank()) {
            // 自定义模板模式：body 直接是用户给的整段 JSON，占位符替换完就发。
            val json = cfg.bodyTemplate
                .replace("\"{{audio}}\"", JSONObject.quote(Base64.getEncoder().encodeToString(audio)))
                .replace("\"{{model}}\"", JSONObject.quote(cfg.model))
                .replace("\"{{language}}\"", JSONObject.quote(language.id))
            // Checked on the original template, so the placeholder must appear with its
            // surrounding quotes. For example, {"input":"{{audio}}"} becomes {"input":"<base64
            // WAV>"}, while a bare {{audio}} is never replaced.
            require(cfg.bodyTemplate.contains("\"{{audio}}\"")) { "请求体缺少 {{audio}} 字段值" }
            // 占位符替换是裸字符串拼接，先真解一遍确认还是合法 JSON 再发。
            require(runCatching { JSONObject(json) }.isSuccess) { "请求体不是有效的 JSON 对象" }
            json.toRequestBody("application/json".toMediaType())
        } else if (isTokenHub(url)) {
            // Sends the model, the base64 WAV in "data" and the format "wav" as one JSON object.
            JSONObject().put("model", cfg.model).put("data", Base64.getEncoder().encodeToString(audio))
                .put("voice_encode_format", "wav").toString()
                .toRequestBody("application/json".toMediaType())
        } else if (chatFallback) {
            val inputAudio = JSONObject()
                .put("data", "data:audio/wav;base64," + Base64.getEncoder().encodeToString(audio))
                .put("format", "wav")
            val content = JSONArray()
                .put(JSONObject().put("type", "input_audio").put("input_audio", inputAudio))
            // Language ordinals other than 0 and 2 add no asr_options, so the server gets no
            // language hint.
            val json = JSONObject().put("model", cfg.model)
                .put("messages", JSONArray().put(JSONObject().put("role", "user").put("content", content)))
            // 按语言枚举序号附带 asr_options.language：0 为中文，2 为英文。
            when (language.ordinal) {
                0 -> json.put("asr_options", JSONObject().put("language", "zh"))
                2 -> json.put("asr_options", JSONObject().put("language", "en"))
            }
            json.toString().toRequestBody("application/json".toMediaType())
        } else if (isDeepSeekAsr(url)) {
            // Sends only the file part, with no model, response format or language fields.
            MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "speech.wav", audio.toRequestBody("audio/wav".toMediaType()))
                .build()
        } else {
            // The language part is left out for UNSPECIFIED, so the server gets no language field
            // at all.
            MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("model", cfg.model)
                .addFormDataPart("response_format", "json")
                .apply { if (language != InputLanguage.UNSPECIFIED) addFormDataPart("language", language.id) }
                .addFormDataPart("file", "speech.wav", audio.toRequestBody("audio/wav".toMediaType()))
                .build()
        }
        // Bearer auth is always sent; chat URLs also get the same key in an api-key header.
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer ${cfg.apiKey}")
            .apply { if (chatFallback) header("api-key", cfg.apiKey) }
            .post(body)
            .build()
        // execute blocks the calling thread, and use closes the response. The body is read fully;
        // a non-JSON body leaves json null.
        return client.newCall(request).execute().use { response ->
            val raw = response.body?.string() ?: ""
            val json = runCatching { JSONObject(raw) }.getOrNull()
            if (!response.isSuccessful) {
                // serverMessage falls back to the raw text only when the body was not JSON.
                val detail = serverMessage(json, raw)
                val code = response.code
                val message = if (code == 404) {
                    "接口地址或模型名不对（404）：" + url + (detail?.let { "（$it）" } ?: "")
                } else {
                    httpError(code, detail)
                }
                // 服务端明说模型不存在时单独标记，调用方据此直接报模型名的错。
                val modelMissing = response.code == 404 && json != null && json.optJSONObject("error")?.let {
                    it.optString("code") == "model_not_found" ||
                        Regex("(?i)\\bmodel\\b.*(not exist|not found|does not)").containsMatchIn(it.optString("message"))
                } == true
                throw HttpFailure(url, response.code, message, modelMissing, detail)
            }
            // A 2xx body that is not a JSON object is reported as an unreadable format.
            if (json == null) throw IllegalStateException("接口返回的格式看不懂")
            businessError(json)?.let { throw IllegalStateException(it) }
            // The text path is honored only in template mode. Example: "output.0.text" on
            // {"output":[{"text":"hi"}]} gives "hi"; numeric segments index arrays. A missing step
            // or a non-string end fails, and the result is not trimmed.
            if (cfg.bodyTemplate.isNotBlank() && textPath.isNotBlank()) {
                var node: Any? = json
                for (part in textPath.split('.')) {
                    node = when (node) {
                        is JSONObject -> node.opt(part)
                        is JSONArray -> {
                            val index = part.toIntOrNull()
                            if (index != null) node.opt(index) else null
                        }
                        else -> null
                    }
                }
                return@use node as? String ?: throw IllegalStateException("响应中找不到指定的文字字段")
            }
            if (chatFallback) {
                // A null from chatText is a format error; an empty reply returns "".
                return@use (chatText(json) ?: throw IllegalStateException("接口返回的格式看不懂")).trim()
            }
            val text = extractText(0, json)
            // No text found but status "completed" returns "", treated as silence rather than an
            // error.
            if (text == null && json.optString("status") != "completed") {
                throw IllegalStateException("接口返回的格式看不懂")
            }
            (text ?: "").trim()
        }
    }

    /**
     * Used on both base URLs and full request URLs, so either the path fragment or the suffix is
     * enough.
     */
    internal fun isTokenHub(url: String) = url.contains("/asrproxy/") || url.endsWith("sync_transcribe")

    /**
     * 业务层错误：有些厂商 HTTP 200 里夹着错误 body（非 0/200 的 code、error 字段、
     * status=failed 或 Response.Error）。没有错误返回 null。
     */
    private fun businessError(body: JSONObject): String? {
        // Normalizes code to a string, so numeric 0 and "0" compare the same; a JSON null code
        // counts as absent.
        val code = body.opt("code")?.takeIf { it != JSONObject.NULL }?.toString()
        // Success needs all four checks. Example: {"code":1001,"message":"quota"} yields
        // "接口报错（1001）：quota".
        if ((code == null || code in setOf("0", "200")) &&
            (!body.has("error") || body.isNull("error")) &&
            body.optString("status") != "failed" &&
            body.optJSONObject("Response")?.has("Error") != true
        ) {
            return null
        }
        val label = "接口报错" + (code?.let { "（$it）" } ?: "")
        val detail = serverMessage(body, "")
        return if (detail != null) "$label：$detail" else label
    }

    /** 从 chat-completions 响应里取第一条回复的文字；content 为数组时拼接各段文字。 */
    internal fun chatText(body: JSONObject): String? {
        // With no choices or no message object, returns null, and post reports an unreadable
        // format.
        val message = body.optJSONArray("choices")?.optJSONObject(0)?.optJSONObject("message") ?: return null
        return when (val content = message.opt("content")) {
            is String -> content
            is JSONArray -> (0 until content.length()).mapNotNull { i ->
                val part = content.opt(i)
                // Keeps plain strings and objects with non-empty "text"; other parts are dropped.
                // [{"type":"text","text":"a"},"b"] gives "ab".
                part as? String ?: (part as? JSONObject)?.optString("text")?.takeIf { it.isNotEmpty() }
            }.joinToString("")
            // Null content counts as an empty reply; any other type returns null.
            JSONObject.NULL, null -> ""
            else -> null
        }
    }

    /**
     * Keeps the URL so transcribe can list both tried addresses, and the short server detail so it
     * can append it to its own message.
     */
    class HttpFailure(
        val url: String,
        val code: Int,
        message: String,
        val modelMissing: Boolean,
        val detail: String?,
    ) : IllegalStateException(message)

    /** 常见状态码给一句人话，有服务端原话就附在后面。 */
    internal fun httpError(code: Int, detail: String?): String {
        /**
         * 401 and 403 share one label that shows the actual code; any other code gets a generic
         * label.
         */
        val label = when (code) {
            400 -> "接口不认这个请求（400）"
            401, 403 -> "密钥不对或没有权限（$code）"
            404 -> "接口地址或模型名不对（404）"
            413 -> "这段录音太长（413）"
            429 -> "请求太多或余额不足（429）"
            else -> "接口返回 $code"
        }
        return if (detail != null) "$label：$detail" else label
    }

    /**
     * 在响应 JSON 里按常见字段递归找转写文字（最多 7 层）。
     * 数组各项拼接，两段相接处都是 ASCII 字母或数字时补一个空格。
     */
    internal fun extractText(depth: Int, node: Any?): String? {
        // Depth starts at 0 and stops above 6, so at most seven nested levels are searched. In
        // arrays, items that yield null are dropped and an all-null array gives null.
        // ["hello","world"] gives "hello world", while ["你好","world"] gives "你好world" because the
        // space is added only between ASCII letters or digits.
        if (depth > 6) return null
        return when (node) {
            is JSONArray -> (0 until node.length()).mapNotNull { i ->
                val item = node.opt(i)
                (item as? String ?: extractText(depth + 1, item))?.trim()
            }.ifEmpty { null }?.reduce { acc, s ->
                if (acc.isNotEmpty() && s.isNotEmpty() &&
                    acc.last().isLetterOrDigit() && acc.last() < '\u0080' &&
                    s.first().isLetterOrDigit() && s.first() < '\u0080'
                ) {
                    "$acc $s"
                } else {
                    acc + s
                }
            }
            is JSONObject -> TEXT_KEYS.firstNotNullOfOrNull { node.opt(it) as? String }
                ?: WRAPPER_KEYS.firstNotNullOfOrNull { extractText(depth + 1, node.opt(it)) }
                ?: node.opt("result") as? String
                ?: node.opt("Result") as? String
            else -> null
        }
    }

    /**
     * 抽出服务端自己说的错误原因。各家字段名不一，按常见形态逐个找；
     * 没有 JSON 时只在 body 像短的纯文本时才用，不把 HTML 甩给用户。
     */
    internal fun serverMessage(body: JSONObject?, raw: String): String? {
        // An error object gives its message, else msg; a plain string error is used directly.
        if (body != null) {
            val errObj = body.opt("error")
            val fromError = when (errObj) {
                is JSONObject -> errObj.optString("message").ifEmpty { errObj.optString("msg") }
                is String -> errObj
                else -> null
            }
            // The first non-blank candidate, in this order, is shortened and returned. A JSON body
            // with none of these fields gives null and never falls back to raw.
            val candidate = listOf(
                fromError,
                body.optString("message"),
                body.optString("msg"),
                body.optString("Message"),
                body.optString("error_msg"),
                body.optString("detail"),
                // PascalCase 风格的错误挂在 Response.Error 下
                body.optJSONObject("Response")?.optJSONObject("Error")?.optString("Message"),
            ).firstOrNull { !it.isNullOrBlank() }
            return candidate?.let { shorten(it) }
        }
        val t = raw.trim()
        // Raw text is used only when it is non-empty and has no '<', so HTML error pages yield
        // null.
        return if (t.isNotEmpty() && !t.contains('<')) shorten(t) else null
    }

    private fun shorten(s: String): String {
        val t = s.replace(Regex("\\s+"), " ").trim()
        // Whitespace runs collapse to single spaces first; an 80-character message becomes its
        // first 60 characters plus "…".
        return if (t.length > 60) t.take(60) + "…" else t
    }

    /** 把 16bit 单声道 16kHz PCM 加上 44 字节的 wav 头。 */
    internal fun wav(pcm: ByteArray): ByteArray {
        // For 32000 PCM bytes (one second), the RIFF size is 32036 and the data size 32000, with
        // PCM format 1, one channel, 16000 Hz, byte rate 32000, block align 2 and 16 bits, so the
        // output is 32044 bytes.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(pcm.size + 36)
            put("WAVE".toByteArray()); put("fmt ".toByteArray()); putInt(16)
            putShort(1); putShort(1); putInt(16000); putInt(16000 * 2); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(pcm.size)
        }
        return ByteArrayOutputStream(44 + pcm.size).apply { write(header.array()); write(pcm) }.toByteArray()
    }

    // 从用户粘贴的整段文字里剥出第一个 URL。
    private val URL_IN_TEXT = Regex("(?i)(?:https?|wss?)://[^\\s\u2022\u00b7\uff0c\u3002\u3001\uff1b;,\"'<>()\uff08\uff09]+")
    /**
     * These are checked before any wrapper, so {"text":"a","data":{"text":"b"}} yields "a".
     */
    private val TEXT_KEYS = listOf("text", "transcript", "Text", "Transcript")
    /**
     * Each wrapper value is searched recursively. A plain string under "result" yields null from
     * recursion, then is caught by the direct result/Result string checks that run after the
     * wrappers.
     */
    private val WRAPPER_KEYS = listOf(
        "data", "output", "result", "Result", "Data", "Response",
        "results", "sentences", "segments",
    )

    /** 剔除空白和零宽字符（ZWSP、ZWNJ、ZWJ、BOM），复制密钥时常夹带这些。 */
    internal fun cleanToken(raw: String): String =
        raw.filter { it.isWhitespace().not() && it !in "\u200b\u200c\u200d\ufeff" }

    /**
     * "…/v1/tools/ASR/" matches, since case and trailing slashes are ignored.
     */
    internal fun isDeepSeekAsr(raw: String): Boolean =
        raw.trim().trimEnd('/').lowercase().endsWith("/tools/asr")

    /** 由 base URL 推出实际请求地址：已是完整接口就原样用，否则按模型补 chat 或转写路径。 */
    internal fun endpoint(base: String, model: String): String {
        // AsrSupport builds its own address for these bases.
        if (AsrSupport.isVolcengine(base)) return AsrSupport.endpoint(base)
        var raw = base.trim().trimEnd('/')
        // A base that already names an endpoint is used as-is. Otherwise "…/v1" becomes
        // "…/v1/chat/completions" for a model like "qwen3-asr-flash", and
        // "…/v1/audio/transcriptions" for "whisper-1".
        if (!isTokenHub(raw) && !isDeepSeekAsr(raw) &&
            !raw.endsWith("/audio/transcriptions") && !raw.endsWith("/chat/completions")
        ) {
            raw += if (isChatAudio(raw, model)) "/chat/completions" else "/audio/transcriptions"
        }
        return raw
    }

    /** 走 chat-completions 音频输入还是转写接口：看地址和模型名。 */
    internal fun isChatAudio(base: String, model: String): Boolean {
        // Matching ignores case and trailing slashes. Either a URL check (chat suffix or the host
        // fragment below) or a model-name prefix is enough.
        val raw = base.trim().trimEnd('/').lowercase()
        val lower = model.trim().lowercase()
        return raw.endsWith("/chat/completions") || raw.contains("xiaomimimo.com") ||
            lower.startsWith("mimo-") || lower.startsWith("qwen3-asr") || lower.startsWith("qwen-audio-asr")
    }

}
