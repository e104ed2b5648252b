/*
 * Turns handwritten strokes into LaTeX candidates through one shared sequence-to-sequence model.
 * recognize loads the model, densifies the ink using the model's Meta, calls the model with that
 * ink and wraps every returned string in the delimiter's marks. densify and featurize both
 * normalize a whole drawing by one scale taken from its height or its width divided by wideRatio.
 * featurize then keeps key points by accumulated Manhattan distance and retries with coarser steps
 * until the total fits maxPoints.
 */
package com.melrorio.xime.handwriting;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import com.melrorio.xime.ui.keyboard.FormulaDelimiter;

/**
 * 数学公式手写识别器：笔迹密化与关键点特征前处理。
 */
public abstract class FormulaRecognizer {

    /**
     * One model instance shared by all callers; recognize reads its meta only after ensureLoaded
     * returns true.
     */
    public static final InkSeq2SeqModel model =
            new InkSeq2SeqModel("handwriting-formula", "handwriting_models/formula", "formula");

    public static boolean isAvailable(Context ctx) { return model.isAvailable(ctx); }

    /** LaTeX candidates for the ink, best first, each between the delimiter's marks; empty without the model. */
    public static List<String> recognize(Context context, List<List<Pair<Float, Float>>> strokes, FormulaDelimiter delimiter) {
        ArrayList<String> out = new ArrayList<>();
        // Both checks must pass before densify, which dereferences meta; if either fails, the
        // caller gets the empty list instead of an exception.
        if (!model.ensureLoaded(context) || model.meta == null) return out;
        for (Object latex : model.recognize(context, densify(strokes, model.meta), 5, 5)) {
            out.add(delimiter.getOpen() + latex + delimiter.getClose());
        }
        return out;
    }

    // ---------- 前处理：归一 → 关键点采样 → 点特征 ----------
    public static ArrayList<ArrayList<float[]>> featurize(List<List<Pair<Float, Float>>> strokes, FormulaRecognizer$Meta m) {
        // With minStep 0.01 the tried steps are 0.01, 0.0115, 0.0132 and so on up to about 0.035,
        // ten passes in all before the 4x bound stops the loop.
        float minStep = m.minStep;
        // 关键点总数超过 maxPoints 时，采样步长按 1.15 倍放大再试，直到 4 倍 minStep
        for (float scale = minStep; scale <= minStep * 4.0f; scale *= 1.15f) {
            // 归一：一次书写内全部点共用同一个 xMin/yMin 与缩放
            ArrayList<Pair<Float, Float>> allPts = new ArrayList<>();
            for (List<Pair<Float, Float>> s : strokes) allPts.addAll(s);
            // The point count cannot change between passes, so ink with fewer than two points
            // skips every pass and ends in null.
            if (allPts.size() < 2) continue;
            float xMin = allPts.get(0).getFirst(), xMax = xMin;
            float yMin = allPts.get(0).getSecond(), yMax = yMin;
            for (Pair<Float, Float> p : allPts) {
                xMin = Math.min(xMin, p.getFirst());
                xMax = Math.max(xMax, p.getFirst());
                yMin = Math.min(yMin, p.getSecond());
                yMax = Math.max(yMax, p.getSecond());
            }
            // Example: ink 300 wide and 100 tall with wideRatio 2 gives norm max(100, 150) = 150,
            // so y spans 0 to 0.67 and x spans 0 to 2. The 0.001 floor avoids division by zero
            // when every point is the same.
            float norm = Math.max(yMax - yMin, Math.max((xMax - xMin) / m.wideRatio, 0.001f));

            // 逐笔划取关键点；累加总点数 > maxPoints → 该步长无效，放大步长重试
            ArrayList<ArrayList<float[]>> segFeatList = new ArrayList<>();
            int totalPts = 0;
            for (List<Pair<Float, Float>> s : strokes) {
                // Empty strokes produce no segment, so the result can hold fewer lists than there
                // are strokes.
                if (s.isEmpty()) continue;
                int L = s.size();
                float[] xs = new float[L];
                float[] ys = new float[L];
                for (int i = 0; i < L; i++) {
                    xs[i] = (s.get(i).getFirst() - xMin) / norm;
                    ys[i] = (s.get(i).getSecond() - yMin) / norm;
                }

                ArrayList<Integer> keyList = new ArrayList<>(L);
                if (L > 2) {
                    // 累计曼哈顿距离每跨过一个步长取一个关键点，末点总是保留
                    double acc = 0.0; double lastKey = -1.0;
                    for (int i = 0; i < L; i++) {
                        if (i > 0) {
                            float dx = Math.abs(xs[i] - xs[i - 1]);
                            float dy = Math.abs(ys[i] - ys[i - 1]);
                            acc += dx + dy;
                        }
                        // k counts the whole steps covered so far, and a point is kept the first
                        // time k rises. The first point always qualifies because 0 > -1, and a
                        // jump across several steps still keeps only one point.
                        double k = Math.floor(acc / scale);
                        if (k > lastKey) { keyList.add(i); lastKey = k; }
                    }
                    // The boxed Integer is unboxed for this comparison, so it compares values
                    // rather than references.
                    if (keyList.get(keyList.size() - 1) != L - 1) keyList.add(L - 1);
                } else {
                    // Strokes of one or two points keep every point unsampled.
                    for (int i = 0; i < L; i++) keyList.add(i);
                }
                // 点特征 [x, y, dx, dy, isEnd, isStart]
                ArrayList<float[]> pts = new ArrayList<>(keyList.size());
                int j = 0;
                for (int ki : keyList) {
                    int i = ki;
                    // isEnd and isStart mark the last and first key points of this stroke; a
                    // one-point stroke has both set to 1.
                    pts.add(new float[]{
                        xs[i], ys[i],
                        0, 0,
                        (j == keyList.size() - 1) ? 1 : 0,
                        (j == 0) ? 1 : 0
                    });
                    j++;
                }
                segFeatList.add(pts); totalPts += pts.size();
            }
            // The cap is tested only after every stroke is sampled, so a failing pass throws away
            // all of its work and starts again with a larger step.
            if (totalPts > m.maxPoints) continue; // 点数过多 → 放大步长
            // 填充相对运动列 [2] dx / [3] dy（相对上一个关键点，含跨笔划；首点保持 0）
            float[] prev = null;
            // dx and dy run across stroke boundaries: a stroke's first point is measured from the
            // previous stroke's last key point, and only the very first point overall keeps 0, 0.
            for (ArrayList<float[]> pts : segFeatList) for (float[] p : pts) {
                if (prev != null) {
                    p[2] = p[0] - prev[0]; p[3] = p[1] - prev[1];
                }
                prev = p;
            }
            return segFeatList;
        }
        return null; // 始终超过 maxPoints 或点数不足
    }

    /** 密化：相邻点距 > 4*step 才插值补点；step 按笔迹尺度换算。 */
    public static List<List<Pair<Float, Float>>> densify(List<List<Pair<Float, Float>>> pen, FormulaRecognizer$Meta m) {
        ArrayList<Pair<Float, Float>> allPts = new ArrayList<>();
        for (List<Pair<Float, Float>> s : pen) allPts.addAll(s);
        // With fewer than two points in total, the input list itself is returned rather than a new
        // one.
        if (allPts.size() < 2) return pen;
        float xMin = allPts.get(0).getFirst(), xMax = xMin;
        float yMin = allPts.get(0).getSecond(), yMax = yMin;
        for (Pair<Float, Float> p : allPts) {
            xMin = Math.min(xMin, p.getFirst());
            xMax = Math.max(xMax, p.getFirst());
            yMin = Math.min(yMin, p.getSecond());
            yMax = Math.max(yMax, p.getSecond());
        }
        // Converts minStep from normalized units back to ink units: with a scale of 150 and
        // minStep 0.01, step is 1.5.
        float step = Math.max(yMax - yMin, Math.max((xMax - xMin) / m.wideRatio, 0.001f)) * m.minStep;

        ArrayList<List<Pair<Float, Float>>> out = new ArrayList<>(pen.size());
        for (List<Pair<Float, Float>> stroke : pen) {
            // Strokes with fewer than two points go into the output as the same list object.
            if (stroke.size() < 2) { out.add(stroke); continue; }
            ArrayList<Pair<Float, Float>> ns = new ArrayList<>(stroke.size());
            ns.add(stroke.get(0));
            for (int i = 1; i < stroke.size(); i++) {
                Pair<Float, Float> p0 = stroke.get(i - 1), p1 = stroke.get(i);
                float dx = p1.getFirst() - p0.getFirst(), dy = p1.getSecond() - p0.getSecond();
                float dist = Math.abs(dx) + Math.abs(dy);
                int steps = 1;
                // Gaps up to four steps are left as they are. A larger gap is cut into ceil(dist /
                // step) equal parts, so dist 10 with step 1.5 gives 7 parts and 6 inserted points.
                if (dist > 4.0f * step) steps = (int) Math.ceil(dist / step);
                if (steps > 1) for (int t = 1; t < steps; t++) {
                    ns.add(new Pair<>(p0.getFirst() + dx * t / steps, p0.getSecond() + dy * t / steps));
                }
                ns.add(stroke.get(i));
            }
            out.add(ns);
        }
        return out;
    }
}
