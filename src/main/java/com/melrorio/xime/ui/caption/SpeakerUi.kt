/*
 * Holds one speaker as Compose state: a display name picked from id at construction, plus named
 * and ignored flags. Colour index, colour and role are derived on each read. Ids -1 and 999 both
 * get colour 7 but different roles; other ids get no role.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/** 一位说话人。 */
class SpeakerUi(val id: Int, val ordinal: Int) {
    /**
     * The id only picks the starting name; later names go through the name setter.
     */
    private val nameState = mutableStateOf(
        when (id) {
            -1 -> "我（写）"
            0 -> "说话的人"
            999 -> "我（拿手机的人）"
            else -> "第 $ordinal 个人"
        }
    )
    var named by mutableStateOf(false)

    /** 该说话人是否被忽略。 */
    var ignored by mutableStateOf(false)

    var name: String
        get() = nameState.value
        set(value) { nameState.value = value }

    /** 颜色序号：说话的人 → 1；我（写）/我（拿手机的人）→ 7；其他按序号在 0..6 循环。 */
    val colorIndex: Int get() = when (id) {
        -1, 999 -> 7
        // Other ids cycle on ordinal: 1 gives 0, 8 gives 0 again, and 0 gives 6, since mod never
        // goes negative.
        0 -> 1
        else -> (ordinal - 1).mod(7)
    }

    /** 颜色：按颜色序号取说话人色板。 */
    val color: Color get() = speakerColor(colorIndex)

    /** 拿手机的人自己（写的回复或说的话）是 owner_ 角色，其余说话人没有角色。 */
    val role: String? get() = when (id) {
        -1 -> "owner_written"
        999 -> "owner_voice"
        else -> null
    }
}

/** 说话人颜色：颜色序号对应 CaptionController.COLORS（0..6 给他人轮换，7 给自己）。 */
fun speakerColor(index: Int): Color = Color(CaptionController.COLORS[index.mod(CaptionController.COLORS.size)])
