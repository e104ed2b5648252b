/*
 * Loads an encoder/decoder pair of ONNX Runtime sessions, a token vocabulary and a JSON parameter
 * set, then turns pen strokes into ranked candidate strings. recognize loads lazily through
 * ensureLoaded and featurizes the strokes via FormulaRecognizer. It then calls encode, which cuts
 * each stroke into segments, runs the encoder once and passes its memory to beamSearch through a
 * callback. beamSearch runs the decoder repeatedly and maps token ids back through vocab.
 * ensureLoaded sets the shared state; release clears only the sessions. recognize, ensureLoaded
 * and release all lock on the instance.
 */
package com.melrorio.xime.handwriting;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OnnxValue;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtSession;

import android.content.Context;
import android.util.Log;

import com.melrorio.xime.util.FileLogger;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.collections.EmptyList;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手写识别用的 seq2seq（encoder/decoder）ONNX 模型，{@link FormulaRecognizer} 使用。
 *
 * 模型文件优先取 {@code filesDir/models/<modelId>/}，不齐全时取
 * {@code externalFilesDir/<externalDir>/}；文件不全则不加载、不推理。
 */
public final class InkSeq2SeqModel {

    /** 从 formula_meta.json 读出的模型参数。 */
    public FormulaRecognizer$Meta meta;

    /**
     * 本模型的 id（即模型目录名 {@code filesDir/models/<modelId>}）。
     */
    public final String modelId;
    /**
     * externalFilesDir 下的模型子目录名。
     */
    public final String externalDir;
    /**
     * 错误日志里用的可读名，便于看是哪个模型挂了。
     */
    public final String name;
    /**
     * 该模型必须齐全的文件清单；缺任一文件整套不可用（不做部分加载）。
     */
    public static final List FILES =
            Arrays.asList("formula_encoder.onnx", "formula_decoder.onnx", "formula_vocab.json", "formula_meta.json");

    /**
     * Both sessions are non-null together only after a full successful load, and ensureLoaded uses
     * that pair as its loaded flag.
     */
    public OrtSession encoder;
    public OrtSession decoder;
    public OrtEnvironment env;
    /**
     * A list index is the token id emitted by the decoder; the list stays empty until the vocab
     * file is read.
     */
    public List vocab = EmptyList.INSTANCE;

    public InkSeq2SeqModel(String modelId, String externalDir, String name) {
        this.modelId = modelId;
        this.externalDir = externalDir;
        this.name = name;
    }

    /**
     * Example: a dir holding only the two .onnx files returns false at the third check, the vocab
     * file.
     */
    public static boolean complete(File dir) {
        for (String f : (List<String>) FILES) {
            if (!new File(dir, f).isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the internal copy only when it is complete; otherwise it returns the external
     * location without checking it, so callers still test it with complete, as isAvailable does.
     * If external storage is unavailable, the external subdirectory name is resolved under
     * filesDir instead.
     */
    public final File dir(Context context) {
        File filesDir = new File(new File(context.getFilesDir(), "models"), modelId);
        if (complete(filesDir)) {
            return filesDir;
        }
        File external = context.getExternalFilesDir(null);
        if (external == null) {
            external = context.getFilesDir();
        }
        return new File(external, externalDir);
    }

    public final boolean isAvailable(Context context) {
        return complete(dir(context));
    }

    /**
     * Returns true without touching disk once both sessions exist. A missing meta key makes
     * JSONObject throw, which reaches the catch, logs, and releases any session already opened,
     * such as an encoder created before the decoder failed.
     */
    public final synchronized boolean ensureLoaded(Context context) {
        if (encoder != null && decoder != null) {
            return true;
        }
        if (!isAvailable(context)) {
            return false;
        }
        try {
            File dir = dir(context);
            JSONObject j = new JSONObject(FilesKt.readText(new File(dir, "formula_meta.json"),
                    Charsets.UTF_8));
            meta = new FormulaRecognizer$Meta(
                    j.getInt("seg_len"), j.getInt("seg_feat"), j.getInt("max_points"),
                    j.getInt("max_tokens"), (float) j.getDouble("min_step"),
                    (float) j.getDouble("wide_ratio"), j.getInt("bos"), j.getInt("eos"));
            JSONArray arr = new JSONArray(FilesKt.readText(new File(dir, "formula_vocab.json"),
                    Charsets.UTF_8));
            List vocab = new ArrayList(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                vocab.add(arr.getString(i));
            }
            this.vocab = vocab;
            OrtEnvironment env = OrtEnvironment.getEnvironment();
            try (OrtSession.SessionOptions opts = new OrtSession.SessionOptions()) {
                // Two intra-op threads, with spinning disabled for both intra-op and inter-op
                // work, so idle worker threads do not busy-wait.
                opts.setIntraOpNumThreads(2);
                opts.addConfigEntry("session.intra_op.allow_spinning", "0");
                opts.addConfigEntry("session.inter_op.allow_spinning", "0");
                encoder = env.createSession(new File(dir, "formula_encoder.onnx").getPath(), opts);
                decoder = env.createSession(new File(dir, "formula_decoder.onnx").getPath(), opts);
            }
            // env is stored only after both sessions exist; recognize reads it after loading.
            this.env = env;
            return true;
        } catch (Throwable t) {
            Log.e("InkSeq2SeqModel", "load " + name + " model failed", t);
            FileLogger.INSTANCE.e("InkSeq2SeqModel", "load " + name + " model failed", t);
            release();
            return false;
        }
    }

    /**
     * Each close is attempted on its own, so a failing encoder close still lets the decoder close.
     * Both fields are nulled afterwards so the next ensureLoaded reloads from disk; meta, vocab
     * and env are left as they are.
     */
    public final synchronized void release() {
        try {
            OrtSession encoder = this.encoder;
            if (encoder != null) {
                encoder.close();
            }
        } catch (Throwable e) {
        }

        try {
            OrtSession decoder = this.decoder;
            if (decoder != null) {
                decoder.close();
            }
        } catch (Throwable e) {
        }

        encoder = null;
        decoder = null;
    }

    /**
     * 把各笔轨迹切段，构造 encoder 输入（点 P、点掩码 PM、段特征 C、段掩码 SM）并跑 encoder，
     * 再把编码器输出与段掩码交给 decode 回调，返回回调的结果；没有任何分段时返回 null。
     */
    public final Object encode(OrtEnvironment env, ArrayList strokes, FormulaRecognizer$Meta meta, Function2 decode) {
        try {
            InkSeq2SeqModel model = FormulaRecognizer.model;
            int segFeat = meta.segFeat;
            int segLen = meta.segLen;
            ArrayList segs = new ArrayList();
            int si = 0;

            for (Object stroke : strokes) {
                int strokeIdx = si++;
                if (strokeIdx < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }

                List raw = (List) stroke;
                // A stroke of 70 points with segLen 32 gives nSeg = ceil(70/32) = 3 and bounds
                // rint(0, 23.33, 46.67, 70) = 0, 23, 47, 70, so parts of 23, 24 and 23 points.
                // Since size/nSeg never exceeds segLen, no part is longer than segLen and each
                // fits its row in pdata. An empty stroke still gets nSeg = 1 with bounds 0,0; its
                // empty part is skipped below.
                int nSeg = Math.max(1, (int) Math.ceil((double) raw.size() / meta.segLen));
                int[] bounds = new int[nSeg + 1];

                for (int i = 0; i <= nSeg; ++i) {
                    bounds[i] = (int) Math.rint((double) i * (double) raw.size() / (double) nSeg);
                }

                for (int k = 0; k < nSeg; ++k) {
                    List<float[]> part = raw.subList(bounds[k], bounds[k + 1]);
                    if (!part.isEmpty()) {
                        Iterator<float[]> iterator = part.iterator();
                        if (!iterator.hasNext()) {
                            throw new NoSuchElementException();
                        }

                        // Bounding box of the part over entries 0 and 1 of each point; the hasNext
                        // checks cannot fire because the part is non-empty.
                        float minX = iterator.next()[0];
                        while (iterator.hasNext()) {
                            minX = Math.min(minX, iterator.next()[0]);
                        }

                        iterator = part.iterator();
                        if (!iterator.hasNext()) {
                            throw new NoSuchElementException();
                        }

                        float maxX = iterator.next()[0];
                        while (iterator.hasNext()) {
                            maxX = Math.max(maxX, iterator.next()[0]);
                        }

                        iterator = part.iterator();
                        if (!iterator.hasNext()) {
                            throw new NoSuchElementException();
                        }
                        float minY = iterator.next()[1];
                        while (iterator.hasNext()) {
                            minY = Math.min(minY, iterator.next()[1]);
                        }

                        iterator = part.iterator();
                        if (!iterator.hasNext()) {
                            throw new NoSuchElementException();
                        }

                        float maxY = iterator.next()[1];
                        while (iterator.hasNext()) {
                            maxY = Math.max(maxY, iterator.next()[1]);
                        }

                        // Points are re-centred on the box centre, each one copied so the caller's
                        // stroke arrays stay unchanged.
                        float cx = (minX + maxX) / 2.0f;
                        float cy = (minY + maxY) / 2.0f;
                        ArrayList points = new ArrayList(part.size());

                        for (float[] p : part) {
                            float[] a = Arrays.copyOf(p, p.length);
                            a[0] -= cx;
                            a[1] -= cy;
                            points.add(a);
                        }

                        // Entries 2 and 3 of a stroke's very first point are zeroed; first points
                        // of later segments in the same stroke keep theirs.
                        if (k == 0) {
                            float[] first = (float[]) points.get(0);
                            first[2] = 0.0F;
                            first[3] = 0.0F;
                        }

                        // Six base features are the centre, width, height and flags for the
                        // stroke's first and last segment. At most six are copied: a segFeat below
                        // 6 truncates them, and a larger one leaves the extra slots at zero unless
                        // filled below.
                        float startCap = k == 0 ? 1.0F : 0.0F;
                        float endCap = k == nSeg - 1 ? 1.0F : 0.0F;
                        float[] baseFeat = new float[]{cx, cy, maxX - minX, maxY - minY, startCap, endCap};
                        float[] feat = new float[segFeat];
                        System.arraycopy(baseFeat, 0, feat, 0, Math.min(6, segFeat));
                        // With 8 or more features, slot 6 gives the stroke's position in drawing
                        // order (3 strokes give 0, 0.5, 1; a single stroke gives 0 because the
                        // divisor is clamped to 1) and slot 7 is a constant 1.
                        if (segFeat >= 8) {
                            feat[6] = (float) strokeIdx / Math.max(strokes.size() - 1, 1);
                            feat[7] = 1.0F;
                        }

                        segs.add(new FormulaRecognizer$Seg(points, feat));
                    }
                }
            }

            // If every stroke was empty there are no segments; recognize turns this null into an
            // empty list.
            if (segs.isEmpty()) {
                return null;
            }

            long S = segs.size();
            // Flat row-major buffers for [S, segLen, 6] points and an [S, segLen] mask. Slots past
            // a segment's last point stay zero and false, so the mask marks which rows hold
            // points. Each point must hold at least 6 floats, or the arraycopy below throws.
            float[] pdata = new float[segs.size() * segLen * 6];
            boolean[] mdata = new boolean[segs.size() * segLen];
            float[] cdata = new float[segs.size() * segFeat];
            int idx = 0;

            for (Object o : segs) {
                int segIdx = idx++;
                if (segIdx < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }

                FormulaRecognizer$Seg seg = (FormulaRecognizer$Seg) o;
                int i = 0;

                for (Object point : seg.points) {
                    int p = i++;
                    if (p < 0) {
                        throw new ArithmeticException("Index overflow has happened.");
                    }

                    float[] pt = (float[]) point;
                    int abs = segIdx * segLen + p;
                    System.arraycopy(pt, 0, pdata, abs * 6, 6);
                    mdata[abs] = true;
                }

                System.arraycopy(seg.feat, 0, cdata, segIdx * segFeat, segFeat);
            }

            // Tensors open in the order P, PM, C, SM, and the nested finally blocks close them in
            // reverse. closeFinally attaches a close failure to the first error instead of
            // replacing it.
            OnnxTensor P = OnnxTensor.createTensor(env, FloatBuffer.wrap(pdata), new long[]{1L, S, (long) segLen, 6L});
            Throwable pCause = null;

            try {
                OnnxTensor tPM = boolTensor(env, mdata, new long[]{1L, S, (long) segLen});
                Throwable pmCause = null;

                try {
                    OnnxTensor tC = OnnxTensor.createTensor(env, FloatBuffer.wrap(cdata), new long[]{1L, S, (long) segFeat});
                    Throwable cCause = null;

                    try {
                        int xi = segs.size();
                        // Every segment holds points, so the segment mask is all true, shape [1,
                        // S].
                        boolean[] sdata = new boolean[xi];

                        for (int i = 0; i < xi; ++i) {
                            sdata[i] = true;
                        }

                        OnnxTensor tSM = boolTensor(env, sdata, new long[]{1L, S});
                        Throwable smCause = null;

                        try {
                            // The input names P, PM, C and SM must match the encoder graph.
                            OrtSession.Result res = encoder.run(Map.of("P", P, "PM", tPM, "C", tC, "SM", tSM));
                            Throwable resCause = null;

                            Object output;
                            // decode runs while res, mem and SM are still open, because each is
                            // closed as soon as it returns. The callback must finish reading them
                            // and must not return anything backed by these tensors.
                            try {
                                OnnxValue memV = res.get(0);
                                output = decode.invoke(((OnnxTensor) memV), tSM);
                            } catch (Throwable e) {
                                resCause = e;
                                throw e;
                            } finally {
                                closeFinally(res, resCause);
                            }

                            return output;
                        } catch (Throwable e) {
                            smCause = e;
                            throw e;
                        } finally {
                            closeFinally(tSM, smCause);
                        }
                    } catch (Throwable e) {
                        cCause = e;
                        throw e;
                    } finally {
                        closeFinally(tC, cCause);
                    }
                } catch (Throwable e) {
                    pmCause = e;
                    throw e;
                } finally {
                    closeFinally(tPM, pmCause);
                }
            } catch (Throwable e) {
                pCause = e;
                throw e;
            } finally {
                closeFinally(P, pCause);
            }
        } catch (Throwable t) {
            // Rethrows checked ONNX Runtime exceptions unchanged; recognize catches them.
            throw sneakyThrow(t);
        }
    }

    public final List recognize(Context context, List strokes, int topK, int beamWidth) {
        // Holding the instance lock for both loading and inference means release, which takes the
        // same lock, cannot close the sessions mid-run; ensureLoaded re-enters the same monitor.
        synchronized (this) {
            if (!this.ensureLoaded(context)) {
                return EmptyList.INSTANCE;
            }

            FormulaRecognizer$Meta m = meta;
            if (m == null) {
                return EmptyList.INSTANCE;
            }

            OrtEnvironment env = this.env;
            if (env == null) {
                return EmptyList.INSTANCE;
            }

            // A null from featurize returns an empty list without running the encoder.
            ArrayList features = FormulaRecognizer.featurize(strokes, m);
            if (features == null) {
                return EmptyList.INSTANCE;
            }

            List result;
            try {
                // The lambda closes over topK and beamWidth; encode passes it the encoder output
                // as memory, plus the segment-mask tensor.
                result = (List) this.encode(env, features, m,
                        (mem, sm) -> beamSearch(env, (OnnxTensor) mem, (OnnxTensor) sm, m, topK, beamWidth));
                if (result == null) {
                    result = EmptyList.INSTANCE;
                }
            } catch (Throwable e) {
                Log.e("InkSeq2SeqModel", name + " recognize failed", e);
                FileLogger.INSTANCE.e("InkSeq2SeqModel", name + " recognize failed", e);
                result = EmptyList.INSTANCE;
            }

            return result;
        }
    }

    /**
     * Rebuilds a flat mask as nested boolean arrays for createTensor. Only the rank of shape is
     * checked, and shape[0] is taken as 1. For shape [1, 2, 3], data of length 6 becomes rows
     * {0..2} and {3..5}. Data shorter than a*b throws IndexOutOfBoundsException; any other rank
     * throws IllegalArgumentException.
     */
    public static OnnxTensor boolTensor(OrtEnvironment env, boolean[] data, long[] shape) {
        try {
            if (shape.length == 2) {
                return OnnxTensor.createTensor(env, new boolean[][]{data});
            } else if (shape.length == 3) {
                int a = (int) shape[1];
                int b = (int) shape[2];
                boolean[][] two = new boolean[a][];

                for (int i = 0; i < a; ++i) {
                    if ((i + 1) * b > data.length) throw new IndexOutOfBoundsException("toIndex (" + (i + 1) * b + ") is greater than size (" + data.length + ").");
                                        two[i] = Arrays.copyOfRange(data, i * b, (i + 1) * b);
                }

                return OnnxTensor.createTensor(env, new boolean[][][]{two});
            } else {
                throw new IllegalArgumentException("unsupported bool shape");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Beam search over the decoder. Its inputs are "Y" (the token ids so far, int64 [1, L]), "M"
     * (the encoder memory) and "SM" (the segment mask); output 0 holds the logits [1, L, vocab],
     * whose last row scores the next token. Returns up to topK token strings, best first.
     */
    public final List beamSearch(OrtEnvironment env, OnnxTensor mem, OnnxTensor sm, FormulaRecognizer$Meta m, int topK, int beamWidth) {
        try {
            // Starts from one open hypothesis holding only bos, with log-probability 0.
            List<InkSeq2SeqModel$beamSearch$Hyp> beams = new ArrayList<>();
            beams.add(new InkSeq2SeqModel$beamSearch$Hyp(List.of(m.bos), 0.0, false));
            // At most maxTokens rounds; each round grows every open hypothesis by one token.
            for (int step = 0; step < m.maxTokens; step++) {
                List<InkSeq2SeqModel$beamSearch$Hyp> next = new ArrayList<>();
                boolean open = false;
                for (InkSeq2SeqModel$beamSearch$Hyp h : beams) {
                    // Finished hypotheses pass through unchanged and compete with the new ones.
                    if (h.done) { next.add(h); continue; }
                    open = true;
                    // The whole prefix is fed on every step, so each decoder run grows with
                    // sequence length.
                    long[] ids = new long[h.tokens.size()];
                    for (int i = 0; i < ids.length; i++) ids[i] = ((Integer) h.tokens.get(i)).longValue();
                    try (OnnxTensor y = OnnxTensor.createTensor(env, new long[][]{ids});
                         OrtSession.Result r = decoder.run(Map.of("Y", y, "M", mem, "SM", sm))) {
                        float[][][] logits = (float[][][]) r.get(0).getValue();
                        float[] last = logits[0][logits[0].length - 1];
                        // Log-softmax of the last row.
                        float max = Float.NEGATIVE_INFINITY;
                        for (float v : last) max = Math.max(max, v);
                        double sum = 0.0;
                        for (float v : last) sum += Math.exp(v - max);
                        // logSum is log(sum(exp(v))), computed as max + log(sum(exp(v - max))) so
                        // exp cannot overflow. For logits {2, 1, 0}: sum = 1 + e^-1 + e^-2 ≈
                        // 1.503, logSum ≈ 2.408, and token 0 adds 2 - 2.408 = -0.408.
                        double logSum = max + Math.log(sum);
                        Integer[] order = new Integer[last.length];
                        for (int i = 0; i < order.length; i++) order[i] = i;
                        // Token ids sorted by descending logit; only the top beamWidth become
                        // children of this hypothesis.
                        Arrays.sort(order, (a, b) -> Float.compare(last[b], last[a]));
                        for (int k = 0; k < Math.min(beamWidth, order.length); k++) {
                            int t = order[k];
                            ArrayList<Integer> tokens = new ArrayList<>(h.tokens);
                            tokens.add(t);
                            // A child ending in eos is marked done and is never expanded again.
                            next.add(new InkSeq2SeqModel$beamSearch$Hyp(tokens, h.logp + last[t] - logSum, t == m.eos));
                        }
                    }
                }
                // Stops early once every kept hypothesis is done.
                if (!open) break;
                // Candidates are ranked by raw summed log-probability and cut back to beamWidth.
                next.sort((a, b) -> Double.compare(b.logp, a.logp));
                beams = new ArrayList<>(next.subList(0, Math.min(beamWidth, next.size())));
            }
            ArrayList<String> out = new ArrayList<>();
            // Beams are already best first, so texts are built in rank order.
            for (InkSeq2SeqModel$beamSearch$Hyp h : beams) {
                StringBuilder text = new StringBuilder();
                for (Object o : h.tokens) {
                    int t = (Integer) o;
                    // bos, eos and ids outside vocab produce no text.
                    if (t == m.bos || t == m.eos || t < 0 || t >= vocab.size()) continue;
                    String token = (String) vocab.get(t);
                    // A control word like \alpha keeps a space before a following letter.
                    if (text.length() > 0 && Character.isLetter(token.charAt(0))
                            && text.toString().matches("(?s).*\\\\[A-Za-z]+")) text.append(' ');
                    text.append(token);
                }
                String latex = text.toString();
                // Empty and duplicate texts are dropped, so fewer than topK strings can come back.
                if (!latex.isEmpty() && !out.contains(latex)) out.add(latex);
                if (out.size() >= topK) break;
            }
            return out;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Closes {@code c}; a failure to close is kept under {@code cause} when there is one. */
    private static void closeFinally(AutoCloseable c, Throwable cause) throws Exception {
        if (c == null) return;
        if (cause == null) { c.close(); return; }
        try { c.close(); } catch (Throwable t) { cause.addSuppressed(t); }
    }

    /** 原样抛出（含 ONNX Runtime 的受检异常），无需在签名里声明。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is; the return type only
        // lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
