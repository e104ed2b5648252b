/*
 * Bundles three deferred actions chosen by classId. Branch 0 forwards to
 * RimeEngine.syllableChoiceTask, branch 1 replays a drag edit on a RimeEngine, and branch 2 runs a
 * (String, Int) callback. Each public constructor fixes its own classId and takes typed
 * parameters, so the untyped fields hold exactly what that branch casts them to.
 */
package com.melrorio.xime.rime

import androidx.room3.`RoomDatabase$closeBarrier$1`
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.DragCode
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks

class RimeEngineLambda9 : () -> Any? {
    val subject: Any?
    val owner: Any?
    val text: String
    val extra: Any?
    val index: Int
    val classId: Int

    constructor(text: String, subject: PinyinSyllableChoices, extra: Array<String>, index: Int, owner: RimeEngine) : this(0, subject, owner, text, extra, index)

    constructor(subject: DragCode, owner: RimeEngine, text: String, extra: `RoomDatabase$closeBarrier$1`, index: Int) : this(1, subject, owner, text, extra, index)

    constructor(subject: KeyboardCallbacks, extra: CandidateState, owner: (String, Int) -> Any?, text: String, index: Int) : this(classId = 2, subject = subject, owner = owner, text = text, extra = extra, index = index)

    private constructor(classId: Int, subject: Any?, owner: Any?, text: String, extra: Any?, index: Int) {
        this.subject = subject
        this.owner = owner
        this.text = text
        this.extra = extra
        this.index = index
        this.classId = classId
    }

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                return RimeEngine.syllableChoiceTask(text,
                    subject as PinyinSyllableChoices, extra as Array<String>, index,
                    owner as RimeEngine)
            }
            1 -> {
                val drag = subject as DragCode
                val host = owner as RimeEngine
                val barrier = extra as `RoomDatabase$closeBarrier$1`
                // A revision of 0 skips the staleness check. Any other revision that the engine no
                // longer reports as current returns false without editing anything.
                if (drag.revision != 0L && !host.isCandidateRevisionCurrent(drag.revision)) {
                    return false
                }
                // t9 drags go to moveDeleteDragDigits with the expected text, the new text and the
                // schema. Other drags go to applyPinyinEdit, which also receives index. Both calls
                // get the same barrier.
                return if (drag.t9) {
                    host.moveDeleteDragDigits(drag.expected as String, text, drag.schema as String, barrier)
                } else {
                    host.applyPinyinEdit(drag.expected as String, text, index, schema = drag.schema as String, barrier = barrier)
                }
            }
            else -> {
                // The callback runs with text and index only while the keyboard still reports the
                // captured CandidateState as current. The check's result is cast to Boolean.
                if ((subject as KeyboardCallbacks).isCandidateSnapshotCurrent(extra as CandidateState) as Boolean) {
                    (owner as (String, Int) -> Any?)(text, index)
                }
                return Unit
            }
        }
    }
}
