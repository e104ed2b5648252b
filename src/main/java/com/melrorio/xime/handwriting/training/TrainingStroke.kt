/*
 * One pen stroke of a training sample: its timed points and tool.
 */
package com.melrorio.xime.handwriting.training

data class TrainingStroke(
    /** 本笔逐点的坐标与时间。 */
    val points: List<TrainingPoint>,
    /** 落笔工具标识。 */
    val tool: String,
)
