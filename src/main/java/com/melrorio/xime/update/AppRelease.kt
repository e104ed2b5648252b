/*
 * Release entry: parsed version, raw tag, page link, optional chosen APK asset.
 */
package com.melrorio.xime.update

data class AppRelease(
  val version: String,
  val tag: String,
  val pageUrl: String,
  val asset: AppReleaseAsset?,
)
