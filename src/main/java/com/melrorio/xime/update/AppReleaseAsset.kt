/*
 * Downloadable APK: file name, primary URL, byte size, optional lowercase SHA-256, fallback URLs.
 */
package com.melrorio.xime.update

data class AppReleaseAsset(
  val name: String,
  val url: String,
  val sizeBytes: Long,
  val sha256: String?,
  val mirrors: List<String>,
)
