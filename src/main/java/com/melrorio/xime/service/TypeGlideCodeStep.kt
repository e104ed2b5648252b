/*
 * Runs one of several suspending steps chosen by kind, where glideSession and the four untyped
 * arguments are cast to whatever that kind expects. A wrong argument type therefore fails with a
 * ClassCastException at the cast. Kinds 0, 3, 4 and the fallback each check a session id or
 * revision and do nothing when it is stale. Kind 1 crops a bitmap and kind 2 performs a backspace,
 * and both hand values back through Ref holders as well as the return value.
 */
package com.melrorio.xime.service

import kotlin.math.roundToInt

/**
 * 按 kind 执行的若干协程步骤，first 到 fourth 的含义随 kind 而定。
 */
class TypeGlideCodeStep(
    private val kind: Int,
    private val glideSession: Long,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?
) {
    /**
     * Kinds 0, 3, 4 and the fallback yield Unit, kind 1 yields the cropped bitmap, and kind 2
     * yields the rejected-commit value, or null when the session has changed.
     */
    suspend fun run(): Any? = when (kind) {
        0 -> run {
            // 候选修订仍有效时显示行内拼音光标
            (second as ImeKeyRouter).let { router ->
                val reranked = first as com.melrorio.xime.rime.RimeProcessResult?
                if (reranked != null && router.service.rimeEngine.isCandidateRevisionCurrent(reranked.engineRevision)) {
                    router.service.showInlinePinyinCaret(third as Array<String>, glideSession, fourth as String)
                }
                Unit
            }
        }
        1 -> run {
                // 按当前缩放/平移把扫描框区域裁成白底位图，写入 fourth 并返回；
                // glideSession 高 32 位为视图宽、低 32 位为视图高。
                val full = first as android.graphics.Bitmap
                // For example, (1080L shl 32) or 1920L decodes to a width of 1080 and a height of
                // 1920.
                val viewWidth = (glideSession shr 32).toInt()
                val viewHeight = (glideSession and 0xFFFFFFFFL).toInt()
                val t = second as com.melrorio.xime.ocr.OcrImageTransform
                val f = third as com.melrorio.xime.ocr.OcrScanFrame
                val w = full.width; val h = full.height
                require(w > 0 && h > 0 && viewWidth > 0 && viewHeight > 0)
                // Fit-center scale, so a 2000x1000 bitmap in a 1000x1000 view gives min(0.5, 1.0)
                // = 0.5.
                val viewScale = minOf(viewWidth / w.toFloat(), viewHeight / h.toFloat())
                val displayScale = viewScale * t.zoom
                val dispW = w * displayScale; val dispH = h * displayScale
                // At zoom 1 in that example, dispW is 1000 and dispH is 500, which places the
                // image origin at (0, 250).
                val originX = (viewWidth - dispW) / 2f; val originY = (viewHeight - dispH) / 2f
                val cL = originX + t.panX; val cT = originY + t.panY
                // Frame edges are fractions of the view size and become view pixels here.
                val px = f.left * viewWidth; val py = f.top * viewHeight
                val pw = (f.right - f.left) * viewWidth; val ph = (f.bottom - f.top) * viewHeight
                // The output width is the frame width in bitmap pixels, capped at 1600. The height
                // uses the same outW/pw factor, so the frame's aspect ratio is kept.
                val outW = (pw / displayScale).roundToInt()
                    .coerceIn(1, 1600)
                val outH = (ph * (outW / pw)).roundToInt().coerceAtLeast(1)
                // k maps bitmap pixels to output pixels, and tx/ty move the frame's top-left
                // corner to the output origin. With pw = 500 and displayScale 0.5, outW is 1000,
                // the factor is 2 and k is 1.
                val k = (displayScale * (outW / pw))
                val tx = (cL - px) * (outW / pw); val ty = (cT - py) * (outW / pw)
                val out = android.graphics.Bitmap.createBitmap(
                    outW, outH, android.graphics.Bitmap.Config.ARGB_8888)
                val canvas = android.graphics.Canvas(out)
                // The white fill makes any part of the frame outside the bitmap come out white
                // instead of transparent.
                canvas.drawColor(0xFFFFFFFF.toInt())
                canvas.drawBitmap(full,
                    android.graphics.Matrix().apply { setScale(k, k); postTranslate(tx, ty) },
                    android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG or android.graphics.Paint.FILTER_BITMAP_FLAG))
                (fourth as kotlin.jvm.internal.Ref.ObjectRef<android.graphics.Bitmap?>).element = out
                out
            }
        2 -> run {
                // 会话未变时执行退格：记录删除恢复上下文与数字短语上下文，再发送删除键。
                val r = second as ImeKeyRouter
                val s = r.service
                val service = r.service
                // A changed session returns null before any delete is sent.
                if (glideSession != service.uiState.value.inputSessionId) return@run null
                val rejected = r.rejectedCommitBefore(false)
                val nextAfterEntryHolder = third as kotlin.jvm.internal.Ref.ObjectRef<Pair<String, String>?>
                nextAfterEntryHolder.element = service.run {
                    val state = uiState.value
                    // No recovery context is recorded when the setting is off or the editor is
                    // ASCII, non-Chinese, compact, internal or secret.
                    if (!getSharedPreferences("kime_settings", 0).getBoolean("delete_recovery_candidates", false) || state.isAsciiMode || !isChineseMode() || state.isCompact || state.inputTarget.isInternal || editorSecret) {
                        null
                    } else {
                        currentInputConnection?.let { ic ->
                            // 读取选区失败时按存在选区处理
                            val hasSelection = runCatching {
                                val selected = ic.getSelectedText(0)
                                !(selected == null || selected.length == 0)
                            }.getOrDefault(true)
                            if (!hasSelection) {
                                // Reads up to 27 characters before the cursor and stores the pair
                                // (removed last character, remaining text).
                                runCatching { ic.getTextBeforeCursor(27, 0)?.toString() }.getOrNull()?.takeIf { text -> text.isNotEmpty() }?.let { beforeCursor ->
                                    val rest = dropLastCharacter(beforeCursor)
                                    beforeCursor.substring(rest.length) to rest
                                }
                            } else {
                                null
                            }
                        }
                    }
                }
                // 数字短语候选列表时保存其上下文
                if ((fourth as CandidateState).isDigitPhraseList) {
                    (first as kotlin.jvm.internal.Ref.ObjectRef<Any?>).element = r.digitPhraseContext()
                }
                r.numberRun.previous = null
                // The DEL key is sent unless paired symbols are enabled, the editor is not a
                // terminal, and deleteEmptyPairAroundCursor returns true. That function is only
                // called when the first two conditions hold.
                if (!s.getSharedPreferences("kime_settings", 0).getBoolean("paired_symbols", false) || s.isTerminalEditor || !s.deleteEmptyPairAroundCursor()) {
                    s.sendDownUpKeyEvents(android.view.KeyEvent.KEYCODE_DEL)
                }
                rejected
            }
        3 -> run {
            // 仍处于活动状态且候选修订未变时回调音节选项
            val sel = first as com.melrorio.xime.service.ImePinyinSyllableSelector
            // The activity check is evaluated first, then the current candidate revision must
            // equal glideSession.
            if ((second as () -> Boolean).invoke() &&
                    sel.service.candidateState.value.engineRevision == glideSession) {
                (third as (com.melrorio.xime.rime.PinyinSyllableChoices) -> Unit)
                    .invoke(fourth as com.melrorio.xime.rime.PinyinSyllableChoices)
            }
        }
        4 -> run {
            // 方案刷新修订未变时更新当前方案名称、标识与列表
            val controller = first as ImeSessionController
            // A newer schema refresh changes the revision, so this older update is skipped.
            if (glideSession == controller.schemaRefreshRevision.get()) {
                val newSchemaId = second as String
                controller.service.uiState.run {
                    value = value.copy(
                        currentSchemaName = third as String? ?: newSchemaId,
                        currentSchemaId = newSchemaId,
                        schemaBar = fourth as java.util.ArrayList<com.melrorio.xime.rime.RimeSchemaBarCandidate>
                    )
                }
                // Called after the state copy, so the switches see the new schema.
                controller.refreshSchemaSwitches()
            }
            Unit
        }
        else -> run {
            val s = first as XimeInputMethodService
            // Session id, schema id and candidate revision must all still match before the UI is
            // updated.
            if (s.uiState.value.inputSessionId == glideSession &&
                    s.uiState.value.currentSchemaId == second as String &&
                    s.rimeEngine.isCandidateRevisionCurrent((third as com.melrorio.xime.rime.RimeProcessResult).engineRevision)) {
                val result = third as com.melrorio.xime.rime.RimeProcessResult
                val tr = fourth as com.melrorio.xime.service.CandidateTransformResult?
                val sc = s.sessionController
                val displayResult = tr?.let { result.copy(candidates = it.candidates.toTypedArray()) } ?: result
                val actions = tr?.actions ?: emptyList()
                sc.updateUIWithResult(displayResult, actions, false)
            }
            Unit
        }
    }
}
