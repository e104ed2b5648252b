/*
 * A single Function1 whose behaviour is selected by $r8$classId: case 0 filters (candidate, score)
 * pairs, and every other value collects ids from JSON lines. Both cases work on the HashSet f$0
 * handed to the constructor. Case 0 only reads the set, while the other case adds to it.
 */
package com.melrorio.xime.handwriting;

import com.melrorio.xime.handwriting.training.TrainingSampleStore;

import java.util.HashSet;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class HandwritingCandidatePolicy$$ExternalSyntheticLambda2 implements Function1 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ HashSet f$0;

    public /* synthetic */ HandwritingCandidatePolicy$$ExternalSyntheticLambda2(HashSet hashSet) {
        this.$r8$classId = 0;
        this.f$0 = hashSet;
    }

    public /* synthetic */ HandwritingCandidatePolicy$$ExternalSyntheticLambda2(TrainingSampleStore trainingSampleStore, HashSet hashSet) {
        this.$r8$classId = 1;
        this.f$0 = hashSet;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.$r8$classId) {
            case 0: {
                // 分数达标且尚未出现的候选
                Pair pair = (Pair) obj;
                // A pair passes when its score is at least 0.6 and its first element is not yet in
                // the set.
                return ((Number) pair.getSecond()).floatValue() >= 0.6F && !this.f$0.contains(pair.getFirst());
            }
            default: {
                // 收集每行 JSON 的非空 id
                String line = (String) obj;
                String str;
                try {
                    // A line that cannot be parsed as JSON is swallowed and treated as having no
                    // id, so one bad line does not stop the rest from being collected.
                    str = new JSONObject(line).optString("id");
                } catch (Throwable th) {
                    str = null;
                }
                if (str != null && str.length() > 0) {
                    this.f$0.add(str);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
