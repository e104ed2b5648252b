package com.melrorio.xime.clipboard.sync;

import coil.network.RealNetworkObserver;

import com.melrorio.xime.plugin.core.api.ClipboardProfile;

import kotlin.text.Charsets;
import kotlin.uuid.UuidKt;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.StandaloneCoroutine;
import kotlinx.coroutines.SupervisorJobImpl;
import kotlinx.coroutines.internal.ContextScope;
import kotlinx.coroutines.scheduling.DefaultIoScheduler;
import kotlinx.coroutines.scheduling.DefaultScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/** 验证码接力：把验证码投递到 Windows 对端。 */
public final class VerificationCodeRelay {

  public static StandaloneCoroutine job;
  public static final VerificationCodeRelay INSTANCE = new VerificationCodeRelay();
  public static final ContextScope scope;
  /** 经 WindowsSecureTransport.request 向对端发送请求。 */
  public static final RealNetworkObserver sender;

  static {
    // With a supervisor job, one failed child coroutine cancels neither the scope nor its sibling
    // coroutines.
    SupervisorJobImpl impl = JobKt.SupervisorJob$default();
    DefaultScheduler scheduler = Dispatchers.Default;
    scope = CoroutineScopeKt.CoroutineScope(UuidKt.plus(impl, DefaultIoScheduler.INSTANCE));
    // The descriptor string must match the real signature of request: a WindowsPeer, a String, a
    // JSONObject, a boolean and a String, returning a Pair.
    sender =
        new RealNetworkObserver(
            new RemoteTyping$sender$4(
                5,
                WindowsSecureTransport.Companion,
                WindowsSecureTransport$Companion.class,
                "request",
                "request(Lcom/melrorio/xime/clipboard/sync/WindowsPeer;Ljava/lang/String;Lorg/json/JSONObject;ZLjava/lang/String;)Lkotlin/Pair;",
                0,
                1));
  }

  private VerificationCodeRelay() {}

  /** 投递请求体：文本、其 UTF-8 字节的 SHA-256、字节数与有效期（毫秒）。 */
  public static JSONObject body(long ttl, String text) throws JSONException {
    // Hash and size both come from the same UTF-8 bytes. For example, "中" gives a size of 3 even
    // though its length() is 1.
    byte[] raw = text.getBytes(Charsets.UTF_8);
    return new JSONObject()
        .put("v", 2)
        .put("type", "code")
        .put("text", text)
        .put("hash", ClipboardProfile.Companion.sha256Hex(raw))
        .put("size", raw.length)
        .put("ttl_ms", ttl);
  }
}
