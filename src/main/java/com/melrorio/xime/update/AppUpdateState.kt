/*
 * Update flow states: idle, checking, up to date, release available, download progress in bytes,
 * downloaded file ready to install, or failure with an optional release.
 */
package com.melrorio.xime.update

import java.io.File

sealed interface AppUpdateState {
  data object Idle : AppUpdateState
  data object Checking : AppUpdateState
  data class UpToDate(val latest: String?) : AppUpdateState
  data class Available(val release: AppRelease) : AppUpdateState
  data class Downloading(val release: AppRelease, val downloaded: Long, val total: Long) : AppUpdateState
  data class ReadyToInstall(val release: AppRelease, val file: File) : AppUpdateState
  data class Failed(val message: String, val release: AppRelease?) : AppUpdateState
}
