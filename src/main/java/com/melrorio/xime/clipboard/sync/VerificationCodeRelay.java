package com.melrorio.xime.clipboard.sync;

import com.melrorio.xime.plugin.core.api.ClipboardProfile;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function5;
import kotlin.text.Charsets;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

import org.json.JSONException;
import org.json.JSONObject;

/** 验证码接力：把验证码投递到 Windows 对端。 */
public final class VerificationCodeRelay {

  public static Job job;
  public static final VerificationCodeRelay INSTANCE = new VerificationCodeRelay();
  public static final CoroutineScope scope;
  /** 经 WindowsSecureTransport.request 向对端发送请求。 */
  public static final Function5<WindowsPeer, String, JSONObject, Boolean, String, Pair<Integer, JSONObject>> sender;

  static {
    // With a supervisor job, one failed child coroutine cancels neither the scope nor its sibling
    // coroutines.
    scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    sender = WindowsSecureTransport.Companion::request;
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

  /**
   * Sends [code] to every saved computer, to be cleared there after three minutes; a newer code
   * replaces a relay still under way. Computers that can't be reached are skipped.
   */
  public static void relay(String code) {
    List<WindowsPeer> peers = WindowsDevices.INSTANCE.getSaved().getValue();
    if (job != null) job.cancel(null);
    job =
        BuildersKt.launch(
            scope,
            EmptyCoroutineContext.INSTANCE,
            CoroutineStart.DEFAULT,
            (coroutineScope, continuation) -> {
              for (WindowsPeer peer : peers) {
                if (!CoroutineScopeKt.isActive(coroutineScope)) break;
                try {
                  sender.invoke(peer, "/api/code", body(180_000L, code), true, null);
                } catch (Exception e) {
                  // unreachable or refused: the next computer still gets the code
                }
              }
              return Unit.INSTANCE;
            });
  }
}
