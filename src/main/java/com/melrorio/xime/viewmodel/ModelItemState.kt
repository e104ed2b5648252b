/*
 * Immutable row state for one model: its info, whether it is downloaded, its disk size, its
 * download state and the installed version, if any.
 */
package com.melrorio.xime.viewmodel

import com.melrorio.xime.model.ModelDownloadState
import com.melrorio.xime.model.ModelInfo

data class ModelItemState(
    val model: ModelInfo,
    val isDownloaded: Boolean,
    val diskSize: Long,
    val downloadState: ModelDownloadState,
    val installedVersion: String?,
)
